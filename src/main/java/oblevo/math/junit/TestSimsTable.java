/*
 * Runs SimsTable over 4 points, with 2 and with 4 as the second argument, printing each
 * permutation, its counter string and numberDone() for inspection; nothing is asserted.
 */
package oblevo.math.junit;

import org.junit.Before;
import org.junit.Test;

import oblevo.math.sims.Permutation;
import oblevo.math.sims.SimsTable;

public class TestSimsTable
{
	private SimsTable s4mods2, s4mods4;
	public TestSimsTable() 
	{
	}
	
	@Before
	public void setUp() throws Exception {
		s4mods2 = new SimsTable(4, 2, false, false);
		s4mods4 = new SimsTable(4, 4, false, false);
	}
	
	@Test	
	public void testInOrder4mod2()
	{
		System.out.println("Number of Perms: "+s4mods2.nrOfPermutations());
		int i=0;
		s4mods2.init(0, 1);
		while (s4mods2.hasNext()) {
			Permutation p = s4mods2.next();
			// Read after next() here but before next() in testInOrder4mod4, so the two listings
			// pair each permutation with a counter string taken at different moments.
			String s = s4mods2.counterString();
			System.out.println(p.toString(2)+"\t"+s+"\t"+s4mods2.numberDone());
			i++;
		}
		System.out.println("Number of Outputlines: "+i);
	}

	@Test	
	public void testInOrder4mod4()
	{
		System.out.println("Number of Perms: "+s4mods4.nrOfPermutations());
		int i=0;
		s4mods4.init(0, 1);
		while (s4mods4.hasNext()) {
			String s = s4mods4.counterString();
			System.out.println(s4mods4.next().toString(2)+"\t"+s+"\t"+s4mods4.numberDone());
			i++;
		}
		System.out.println("Number of Outputlines: "+i);
	}
}
