/*
 * Runs the JUnit classes of the main source tree through JUnitCore and requires every test to
 * pass.
 */
package oblevo.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import oblevo.math.junit.TestCounter;
import oblevo.math.junit.TestMixedRadixNumber;
import oblevo.math.junit.TestPermutation;
import oblevo.math.junit.TestSimsTable;
import oblevo.schnapsen.misc.JUnitTests;
import oblevo.schnapsen.misc.TestSchnapsen;

/** The JUnit classes kept in src/main, run as JUnitCore runs them. */
public class JUnitClassesInMainTest {

	@Test
	public void allPass() {
		Result r = JUnitCore.runClasses(TestCounter.class, TestMixedRadixNumber.class,
				TestPermutation.class, TestSimsTable.class, TestGUI.class, JUnitTests.class,
				TestSchnapsen.class);
		assertTrue(r.getFailures().toString(), r.wasSuccessful());
		// 13 is the total number of tests in the seven classes; adding or removing one there
		// changes this number.
		assertEquals(13, r.getRunCount());
	}
}
