/*
 * JUnit 4 tests for MixedRadixNumber, expecting the value range to be the product of the radices,
 * toString to list digits most significant first, and increment and add to wrap modulo that range.
 */
package oblevo.math.junit;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import oblevo.math.sims.MixedRadixNumber;

public class TestMixedRadixNumber
{
	private MixedRadixNumber mrn1, mrn2;
	
	public TestMixedRadixNumber()
	{
	}
	
	@Before
	public void setUp() throws Exception {
		int[] radix = new int[3];
		// Radix 1 at index 0 keeps that digit at 0, which is why 59 = 4 * 12 + 11 prints as
		// "4,11,0" and 140 added to 0 wraps to 140 mod 60 = 20.
		radix[0] = 1; radix[1] = 12; radix[2] = 5; // 60 Zahlen
		mrn1 = new MixedRadixNumber(radix);
		mrn2 = new MixedRadixNumber("3456"); // 360 Zahlen
	}
	
	@Test
	public void testMrn1()
	{
		Assert.assertEquals(60, mrn1.getMaxValue());
		Assert.assertEquals(0, mrn1.getValue());
		Assert.assertEquals("0,0,0", mrn1.toString());
		mrn1.increment();
		Assert.assertEquals("0,1,0", mrn1.toString());
		Assert.assertEquals(1, mrn1.getValue());
		mrn1.setValue(43);
		Assert.assertEquals(43, mrn1.getValue());
		mrn1.setValue(59);
		Assert.assertEquals("4,11,0", mrn1.toString());
		Assert.assertEquals(59, mrn1.getValue());
		mrn1.increment();
		Assert.assertEquals(0, mrn1.getValue());
		mrn1.add(140);
		Assert.assertEquals(20, mrn1.getValue());
	}
	
	@Test
	public void testMrn2()
	{
		Assert.assertEquals(360, mrn2.getMaxValue());
		Assert.assertEquals("0000", mrn2.toString());
		Assert.assertEquals(0, mrn2.getValue());
		mrn2.increment();
		Assert.assertEquals(1, mrn2.getValue());
		Assert.assertEquals("0001", mrn2.toString());
		mrn2.setValue(1);
		Assert.assertEquals(1, mrn2.getValue());
		Assert.assertEquals("0001", mrn2.toString());
		// 1 + 542 = 543 wraps to 183 = ((1 * 4 + 2) * 5 + 0) * 6 + 3, hence "1203".
		mrn2.add(542);
		Assert.assertEquals(183, mrn2.getValue());
		Assert.assertEquals("1203", mrn2.toString());
		// Each digit d becomes radix - 1 - d, so 1203 turns into 1142, whose value is 176.
		mrn2.invertPerDigit();
		Assert.assertEquals("1142", mrn2.toString());
		Assert.assertEquals(176, mrn2.getValue());
	}
}
