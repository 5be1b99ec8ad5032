/*
 * JUnit 4 tests that step a PermutationCounter and a CombinationCounter through their whole
 * sequence and check digits at chosen steps. A fresh pair of counters is built before each test,
 * and each test calls init(0, 1) before looping on hasNext() and next().
 */
package oblevo.math.junit;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import oblevo.math.sims.CombinationCounter;
import oblevo.math.sims.Counter;
import oblevo.math.sims.PermutationCounter;

public class TestCounter
{
	private Counter pc, cc;
	
	public TestCounter()
	{
	}
	
	@Before
	public void setUp() throws Exception { 
		int[] apc = new int[2];
		// Radices 3 and 4 give 3 * 4 = 12 values, and the test expects digit 0 to run fastest, so
		// step 6 holds value 5 = 1 * 3 + 2.
		apc[0] = 3; apc[1] = 4;
		pc = new PermutationCounter(apc);
		cc = new CombinationCounter(3, 2); // 3-over-2
	}
	
	@Test
	public void testPermutationCounter()
	{
		pc.init(0, 1);
		int i = 0;
		while (pc.hasNext()) {
			i++;
			pc.next();
			if (i == 1) {
				Assert.assertEquals(0, pc.getDigit(1));
				Assert.assertEquals(0, pc.getDigit(0));
			}
			if (i == 6) {
				Assert.assertEquals(1, pc.getDigit(1));
				Assert.assertEquals(2, pc.getDigit(0));
			}
			if (i == 12) {
				Assert.assertEquals(3, pc.getDigit(1));
				Assert.assertEquals(2, pc.getDigit(0));
			}
		}
		Assert.assertEquals(12, i);
	}
	
	@Test
	public void testCombinationCounter2()
	{
		cc.init(0, 1);
		int i = 0;
		while (cc.hasNext()) {
			cc.next();
			// The combination counter is expected to start at its top value, "22", and count down
			// to 0,0 by its sixth step.
			if (i == 0) {
				Assert.assertEquals("22", cc.toString());
			}
			else if (i == 1) {
				Assert.assertEquals("21", cc.toString());
			}
			i++;
		}
	}
	
	@Test
	public void testCombinationCounter()
	{
		cc.init(0, 1);
		int i = 0;
		while (cc.hasNext()) {
			cc.next();
			if (i == 0) {
				Assert.assertEquals(2, cc.getDigit(1));
				Assert.assertEquals(2, cc.getDigit(0));
			}
			if (i == 3) {
				Assert.assertEquals(1, cc.getDigit(1));
				Assert.assertEquals(1, cc.getDigit(0));
			}
			if (i == 5) {
				Assert.assertEquals(0, cc.getDigit(1));
				Assert.assertEquals(0, cc.getDigit(0));
			}
			i++;
		}
		Assert.assertEquals(6, i);
	}
}
