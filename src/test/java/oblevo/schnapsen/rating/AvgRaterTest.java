package oblevo.schnapsen.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyLogger;

/** The average rater rates every action in every distribution of the opponent's unknown cards. */
public class AvgRaterTest {

	@Test
	public void ratesEachActionInEveryWorld() {
		// I lead with 5 cards, 3 cards lie on the open stock: the 8 unseen cards give 8!/5! = 336
		// worlds for the open actions and C(8,5) = 56 for the closing ones.
		Situation sit = Situation.fromString("HA|HZ|KA|PA|TA,21,0,21;0,0,0;HB|KZ|KB|PZ|PB|TZ|TK|TD,;TB,O,3;;I,I");
		AvgRater rater = new AvgRater(new MyLogger(), 2, 1, 60000);
		try {
			rater.init(sit);
			PayoffActionList pal = rater.makePayoffActionList(0);
			assertEquals(336, pal.getOpenLength());
			assertEquals(56, pal.getClosedLength());
			for (int i = 0; i < pal.getLength(); i++) {
				PayoffVector pv = pal.getPV(i);
				assertEquals(pal.getPA(i).close() ? 56 : 336, pv.size());
				for (int w = 0; w < pv.size(); w++) {
					assertTrue(pv.get(w) >= -3 && pv.get(w) <= 3);
				}
			}
		} finally {
			rater.end();
		}
	}
}
