package oblevo.schnapsen.rating.pieamc;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import at.softwisdom.eam.EamValue;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.misc.TestSchnapsen;

/**
 * The two deals of TestSchnapsen, rated as its main does and as the consumers do (window of the
 * needs 7 and 7, capped): player 0 loses 2 points with s1 and 3 with s2.
 */
public class EamNodeFiSchnapsenTest {

	private static FiSchnapsen deal(String name) throws Exception {
		TestSchnapsen testSchnapsen = new TestSchnapsen();
		testSchnapsen.setUp();
		Field field = TestSchnapsen.class.getDeclaredField(name);
		field.setAccessible(true);
		return (FiSchnapsen) field.get(testSchnapsen);
	}

	@Test
	public void testSchnapsenDeals() throws Exception {
		assertEquals(-2, new EamNodeFiSchnapsen(deal("s1")).minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
		assertEquals(-2, new EamNodeFiSchnapsen(deal("s1")).errorAllowingAlphabetaHybrid(-7, 7, 1, Integer.MAX_VALUE).capLimits(-7, 7).getPayoff());
		assertEquals(-3, new EamNodeFiSchnapsen(deal("s2")).minimaxAlphabeta(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
		// as a search without pruning finds: 60% of the opponent's replies to the best lead miss
		// the -3, by 1 point at least
		EamValue v = new EamNodeFiSchnapsen(deal("s2")).errorAllowingAlphabetaHybrid(-7, 7, 2, Integer.MAX_VALUE).capLimits(-7, 7);
		assertEquals(-3, v.getPayoff());
		assertEquals(0.6, v.getRelFreqOfError(), 1e-9);
		assertEquals(1, v.getMinGainOnError());
	}
}
