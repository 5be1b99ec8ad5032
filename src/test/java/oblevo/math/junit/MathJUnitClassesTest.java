package oblevo.math.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The JUnit classes kept in src/main, run as JUnitCore runs them. */
public class MathJUnitClassesTest {

	@Test
	public void allPass() {
		Result r = JUnitCore.runClasses(TestCounter.class, TestMixedRadixNumber.class,
				TestPermutation.class, TestSimsTable.class);
		assertTrue(r.getFailures().toString(), r.wasSuccessful());
		assertEquals(9, r.getRunCount());
	}
}
