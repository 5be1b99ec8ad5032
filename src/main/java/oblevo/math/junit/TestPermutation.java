/*
 * JUnit 4 tests for SimsTable.getSimsPermutation and Permutation.dist, each result both asserted
 * and printed.
 */
package oblevo.math.junit;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import oblevo.math.sims.Permutation;
import oblevo.math.sims.SimsTable;

public class TestPermutation
{
	Permutation p1, p2;
	SimsTable s7mods2, s14mods5, s3mods1;
	
	public TestPermutation() 
	{
	}
	
	@Before
	public void setUp() throws Exception {
	}
	
	@Test
	public void testGetSimsTablePermutation()
	{
		Permutation p1 = SimsTable.getSimsPermutation(9, 2, 3, 5, false);
		// The expected result is the identity on nine points with positions 3 and 5 exchanged, and
		// the next case exchanges 1 and 7.
		Assert.assertEquals("(0,1,2,5,4,3,6,7,8)", p1.toString());
		System.out.println(p1);
		p1 = SimsTable.getSimsPermutation(9, 0, 1, 7, false);
		Assert.assertEquals("(0,7,2,3,4,5,6,1,8)", p1.toString());
	}
	
	@Test	
	public void testDistance()
	{
		Permutation p1 = new Permutation("01234");
		Permutation p2 = new Permutation("10342");
		Assert.assertEquals(0.3333, p1.dist(p2, 2, 2.0), 0.0001);
		System.out.println("dist("+p1+", "+p2+"): "+p1.dist(p2, 2, 2.0));
	}
}
