/*
 * Runs the math programs through their mains or Stat's static method and compares what they print
 * or return with fixed numbers. Console.run is given the stdin text and returns the printed
 * output, and Jvm.run is given a working folder and a class name with its arguments.
 */
package oblevo.math.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oblevo.testutil.Console;
import oblevo.testutil.Jvm;

public class MathProgramsTest {

	@Test
	public void gnuplotReadyAgrestiCoull98ReadsStdin() throws Exception {
		String out = Console.run("5 10\n", () -> GnuplotReadyAgrestiCoull98.main(new String[0]));
		assertTrue(out, out.startsWith("50.0 20.37141911696"));
	}

	@Test
	public void testsComparesIntervalsFromStdin() throws Exception {
		String out = Console.run("30 100\n", () -> Tests.main(new String[0]));
		assertTrue(out, out.contains("AC95: (0.2186500259225218"));
		assertTrue(out, out.contains("WI95: (0.2189475386622811"));
	}

	@Test
	public void agrestiCoullTripleHoldsTheEstimate() {
		double[] r = Stat.agrestiCoullTriple(30, 100, Stat.Type.TWO_SIDED_0_95);
		assertArrayEquals(new double[] { 0.21865002592252183, 0.3, 0.396147897067879 }, r, 1e-12);
	}

	@Test
	public void statPrintsTheIntervals() throws Exception {
		// The expected standard interval is symmetric around 30/100 = 0.3, at 0.3 ± 0.0898,
		// printed to four places.
		assertEquals("(0.2102,0.3898)\n", Jvm.run(new java.io.File("."), "", "oblevo.math.misc.Stat", "standardCI", "30", "100", "TWO_SIDED_0_95"));
		assertEquals("(0.2187,0.3961)\n", Jvm.run(new java.io.File("."), "", "oblevo.math.misc.Stat", "agrestiCoullCI", "30", "100"));
	}

	@Test
	public void perfectDieStaysWithinItsSides() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Each roll is random, so it runs 20 times; with argument 3 every result must be 0, 1
			// or 2.
			int v = Integer.parseInt(Console.run("", () -> PerfectDie.main(new String[] { "3" })).trim());
			assertTrue(v >= 0 && v < 3);
		}
	}

	@Test
	public void arrowsTheoremFindsBrokenIndependence() throws Exception {
		String out = Console.run("", () -> ArrowsTheorem.main(new String[0]));
		assertTrue(out, out.contains("Independence of irrelevant alternatives"));
		// Splitting with limit -1 keeps a trailing empty part, so parts minus one counts
		// occurrences, e.g. "aDone!bDone!" gives three parts, two occurrences.
		assertEquals(2, out.split("Done!", -1).length - 1);
	}
}
