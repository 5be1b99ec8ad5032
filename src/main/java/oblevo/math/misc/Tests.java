/*
 * Console driver holding separate static experiments over the sims package and the Stat,
 * ExperimentalProbability and NoiseGenerator helpers; main runs only agrestiCoulls, and the other
 * methods run only if that call is changed. The SimsTable methods follow one pattern: build a
 * table, call init (with no arguments or with two ints) before iterating, then loop hasNext/next
 * and print each permutation beside counter state. The interval methods read lines of two
 * space-separated integers from standard input until end of stream and print bounds computed by
 * Stat. No state is shared between methods; each builds its own objects.
 */
package oblevo.math.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import oblevo.math.sims.CombinationCounter;
import oblevo.math.sims.Counter;
import oblevo.math.sims.LongMath;
import oblevo.math.sims.Permutation;
import oblevo.math.sims.PermutationCounter;
import oblevo.math.sims.SimsTable;

public class Tests {

	/**
	 * Any IOException from reading standard input is not caught here and ends the program.
	 */
	public static void main(String[] args) throws IOException {
		agrestiCoulls();
	}

	public static void thesisS5modS2disp() {
		SimsTable simsTable = new SimsTable(5, 2, false, false);
		simsTable.init(57, 17);
		System.out.println("SimsTable S_5/S_2:" + simsTable + "\ninit 14, incr 17:");
		while(simsTable.hasNext()) {
			// The counter text and decimal value are captured before next(), so each printed line
			// pairs p with the counter state that stood before the call returning it.
			String counterB4Incr = simsTable.counterString() + ", " + simsTable.counterDecimalValue();
			Permutation p = simsTable.next();
			System.out.println(p.toString(2)+", "+counterB4Incr);
		}

	}

	public static void simsTestTompaBug() {
		SimsTable simsTable = new SimsTable(14, 5, true, true);
		simsTable.init();
		while (simsTable.hasNext())
			System.out.println(simsTable.next());
	}

	public static void coinFlip() {

		ExperimentalProbability coinProbability = new ExperimentalProbability();

		// A hundred million trials per run; the printed result comes from the object's toString.
		coinProbability.runCoinFlip(100000000);

		System.out.println(coinProbability);

		ExperimentalProbability schnapsenProbability = new ExperimentalProbability();
		schnapsenProbability.runSchnapsenFlip(100000000);

		System.out.println(schnapsenProbability);

	}

	public static void noiseToStdout() {
		NoiseGenerator noiseGenerator = new NoiseGenerator();

		// nextInt(400) yields 0 to 399, so the first argument falls between 600 and 999 and
		// changes from run to run.
		noiseGenerator.redNoiseToStdout(new Random().nextInt(400) + 600, 1000, 10);
	}

	public static void gnuplotReadyIJCAI15AgrestiCoull98() throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));

		String line;

		// readLine returns null only at end of stream, so the loop keeps reading until standard
		// input is closed.
		while ((line = bufferedReader.readLine()) != null) {
			// Splits on a single space, so "7 20" gives ["7","20"]; a doubled or leading space
			// yields an empty token and parseInt throws NumberFormatException, fewer than two
			// tokens throws ArrayIndexOutOfBoundsException, and extra tokens are ignored.
			String[] part = line.split(" ");
			int k = Integer.parseInt(part[0]);
			int n = Integer.parseInt(part[1]);

			double[] ac98 = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_98);

			// Everything is scaled to percent for plotting: "7 20" prints 35.0 followed by both
			// bounds times 100. The double cast avoids integer division, which would give 0 for
			// 7/20; n of 0 gives Infinity, or NaN when k is also 0.
			System.out.println((k / (double) n) * 100.0 + " " + ac98[0] * 100.0 + " " + ac98[1] * 100.0);

		}

	}

	public static void agrestiCoull98() throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));

		String line;

		while ((line = bufferedReader.readLine()) != null) {
			String[] part = line.split(" ");
			int k = Integer.parseInt(part[0]);
			int n = Integer.parseInt(part[1]);

			double[] ac98 = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_98);

			// Same reading as above, but the bounds and the ratio k/n stay as fractions and are
			// labelled.
			System.out.println("k: " + k + ", n: " + n + ", AC98: (" + ac98[0] + "," + ac98[1] + ") " + (k / (double) n));

		}
	}

	public static void agrestiCoull95() throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));

		String line;

		while ((line = bufferedReader.readLine()) != null) {
			String[] part = line.split(" ");
			int k = Integer.parseInt(part[0]);
			int n = Integer.parseInt(part[1]);

			double[] ac95 = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_95);

			System.out.println("k: " + k + ", n: " + n + ", AC95: (" + ac95[0] + "," + ac95[1] + ") " + (k / (double) n));

		}
	}

	public static void agrestiCoulls() throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));

		String line;

		while ((line = bufferedReader.readLine()) != null) {
			String[] part = line.split(" ");
			int k = Integer.parseInt(part[0]);
			int n = Integer.parseInt(part[1]);

			// One array reference is reused; each later Stat call replaces it, so every value must
			// be printed before the next call.
			double[] ac = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_98);

			System.out.println("k: " + k + ", n: " + n + ", AC98: (" + ac[0] + "," + ac[1] + ") " + (k / (double) n));

			ac = Stat.agrestiCoullCI(k, n, Stat.Type.TWO_SIDED_0_95);
			System.out.println("k: " + k + ", n: " + n + ", AC95: (" + ac[0] + "," + ac[1] + ") " + (k / (double) n));

			// Printed between the two Agresti-Coull lines and the Wilson line, always with the
			// fixed third argument 41.78.
			System.out.println("minToBeat: " + Stat.minWonToLead(k, n, 41.78, Stat.Type.TWO_SIDED_0_95));

			ac = Stat.wilsonCI(k, n, Stat.Type.TWO_SIDED_0_95);
			System.out.println("k: " + k + ", n: " + n + ", WI95: (" + ac[0] + "," + ac[1] + ") " + (k / (double) n));

			// Each input line thus produces five output lines, in the order AC98, AC95, minToBeat,
			// WI95, ST95.
			ac = Stat.standardCI(k, n, Stat.Type.TWO_SIDED_0_95);
			System.out.println("k: " + k + ", n: " + n + ", ST95: (" + ac[0] + "," + ac[1] + ") " + (k / (double) n));

		}
	}

	public static void testMeanAndRMS() {

		// Twenty fixed samples.
		double[] a = new double[] { 7101, 7069, 7100, 7050, 7025, 7001, 7010,
				7045, 7077, 7000, 6939, 6934, 6969, 6800,
				5632, 6900, 6327, 6999, 6929, 6912 };

		double[] amr = Stat.meanAndRMS(a);

		// The third value is the first sample's distance from the mean in units of the second
		// result: (7101 - mu) / sigma.
		System.out.println("mu: " + amr[0] + ", sigma: " + amr[1] + ", 0-value: " + (a[0] - amr[0]) / amr[1]);
	}

	public static void printSimsTable(int s, int t) {
		// Clamps t to s, so a call with (3, 5) builds the table as (3, 3).
		if (t>s) t=s;//sanity

		SimsTable st = new SimsTable(s, t, false, false);
		st.print();

		System.out.println("SimsTable(" + s + ", " + t + ")");
		System.out.println("Number of Permutations: " + st.nrOfPermutations());

		int i = 0;

		st.init(0, 1);

		while (st.hasNext()) {
			Permutation p = st.next();
			String f = st.counterString();
			// The counter string and numberDone are read after next(), so they show the state
			// after the advance that produced p.
			System.out.println(p.toString() + "\t" + f + "\t" + st.numberDone());

			i++;
		}
		// i counts the printed permutations, so it can be compared by eye with the
		// nrOfPermutations line above.
		System.out.println("Number of Outputlines: " + i);
	}

	public static void testPermutationsAndCombinations() {
		SimsTable s5mods2 = new SimsTable(5, 2, false, false);
		System.out.println("Sims table: " + s5mods2);
		System.out.println("Number of Perms: " + s5mods2.nrOfPermutations());

		s5mods2.init(0, 1);
		while (s5mods2.hasNext()) {
			Permutation p = s5mods2.next();
			// The counter string is reversed character by character before printing, and
			// numberDone is shown minus one.
			System.out.println(new StringBuilder(s5mods2.counterString()).reverse() + "\t" + p.toString(2) + "\t"
					+ (s5mods2.numberDone() - 1));
		}
		System.out.println("Not in order:");
		// The same table is re-initialised for a second pass, with 7 in place of 1 as the second
		// init argument.
		s5mods2.init(0, 7);
		while (s5mods2.hasNext()) {
			Permutation p = s5mods2.next();
			System.out.println(new StringBuilder(s5mods2.counterString()).reverse() + "\t" + p.toString(2) + "\t"
					+ (s5mods2.numberDone() - 1));
		}

		// Rebuilt with the third constructor flag set, then run through the same two passes.
		s5mods2 = new SimsTable(5, 2, true, false);
		System.out.println("Sims table: " + s5mods2);
		System.out.println("Number of Perms: " + s5mods2.nrOfPermutations());

		s5mods2.init(0, 1);
		while (s5mods2.hasNext()) {
			Permutation p = s5mods2.next();
			System.out.println(new StringBuilder(s5mods2.counterString()).reverse() + "\t" + p.toString(2) + "\t"
					+ (s5mods2.numberDone() - 1));
		}
		System.out.println("Not in order:");
		s5mods2.init(0, 7);
		while (s5mods2.hasNext()) {
			Permutation p = s5mods2.next();
			System.out.println(new StringBuilder(s5mods2.counterString()).reverse() + "\t" + p.toString(2) + "\t"
					+ (s5mods2.numberDone() - 1));
		}
	}

	public static void testPermutationPrepend() {
		int a1[] = { 0, 1, 3, 2 };
		int a2[] = { 0, 2, 1, 3 };
		Permutation p1 = new Permutation(a1);
		Permutation p2 = new Permutation(a2);
		System.out.println("p1: " + p1 + ", p2: " + p2);
		// Any return value is ignored; p1 itself is printed again next to a literal expected
		// string for comparison by eye.
		p1.prepend(p2);
		System.out.println("p1.p2: " + p1 + ", expected: (0,3,1,2)");

		int b1[] = { 4, 1, 2, 3, 0 };
		int b2[] = { 3, 1, 2, 0, 4 };
		int b3[] = { 0, 2, 1, 3, 4 };
		Permutation q1 = new Permutation(b1);
		Permutation q2 = new Permutation(b2);
		Permutation q3 = new Permutation(b3);
		System.out.println("q1: " + q1 + ", q2: " + q2 + ", q3: " + q3);
		// The two prepends run in this order, q2 before q3, and the result is checked by eye
		// against the literal string.
		q1.prepend(q2);
		q1.prepend(q3);
		System.out.println("q1.q2.q3: " + q1 + ", expected: (3,2,1,4,0)");

	}

	public static void testGetSimsSet() {

		Permutation[] pss = SimsTable.getSimsSet(5, 2, 4, false);

		for (Permutation p : pss) {
			System.out.println(p);
		}

	}

	public static void testPermutation() {
		// Built from a digit string rather than an int array.
		Permutation a = new Permutation("250143");
		Permutation b = new Permutation("543210");
		System.out.println(a.toString() + " " + b.toString());
		b.prepend(a);
		System.out.println(b);
	}

	public static void testRandomPermutation() {
		Permutation[] a = SimsTable.getSimsSet(9, 0, 3, true);
		for (int i = 0; i < a.length; i++)
			System.out.println(a[i].toString());
	}

	public static void testSimsTable() {
		int p = 7;
		int q = 3;
		// Taken before construction, so the overall time also covers building the table, init and
		// all printing, in milliseconds.
		long time = System.currentTimeMillis();
		SimsTable spmodsq = new SimsTable(p, q, false, false);
		System.out.println("Sims table: " + spmodsq);
		System.out.println("Number of Perms: " + spmodsq.nrOfPermutations());
		int i = 0;

		// Init is timed on its own so its cost can be told apart from the iteration.
		long timei = System.currentTimeMillis();
		spmodsq.init();
		System.out.println("Dispersion: " + spmodsq.getDispersion());
		System.out.println("Init Time: " + (System.currentTimeMillis() - timei));

		while (spmodsq.hasNext()) {
			System.out.println(spmodsq.next().toString(q) + ", " + spmodsq.counterString() + ", "
					+ (spmodsq.numberDone() - 1));
			i++;
		}
		System.out.print("Overall Time: " + (System.currentTimeMillis() - time));
		System.out.println(", Number of Outputlines: " + i);
	}

	public static void testSimsTableInOrder() {
		SimsTable s5mods2 = new SimsTable(5, 2, false, false);
		System.out.println("Sims table: " + s5mods2);
		System.out.println("Number of Perms: " + s5mods2.nrOfPermutations());
		int i = 0;

		s5mods2.init(0, 1);
		while (s5mods2.hasNext()) {
			Permutation p = s5mods2.next();
			System.out.println(new StringBuilder(s5mods2.counterString()).reverse() + "\t" + p.toString(2) + "\t"
					+ (s5mods2.numberDone() - 1));
			i++;
		}
		System.out.print("Overall Time: ");
		System.out.println(", Number of Outputlines: " + i);

	}

	public static void testBinomial() {
		int a = 45;
		int b = 6;
		System.out.println("bin(a/b)=" + LongMath.binomial(a, b) + ", a=" + a + ", b=" + b);
	}

	public static void testCombinationCounter() {
		Counter c = new CombinationCounter(3, 4);
		// next() runs before each print, so every line shows the counter after it has advanced,
		// and no line shows the state left by init(14, 14).
		c.init(14, 14);
		while (c.hasNext()) {
			c.next();
			System.out.println(c);
		}
	}

	public static void testPermutationCounter() {
		// Two positions with radix 5 and 4.
		int radix[] = new int[2];
		radix[0] = 5;
		radix[1] = 4;
		Counter c = new PermutationCounter(radix);
		c.init(0, 1);
		while (c.hasNext()) {
			c.next();
			System.out.println(c);
		}
	}

	public static void testDistance() {
		int b1[] = { 0, 1, 2, 3, 4, 5, 6 };
		int b2[] = { 5, 4, 6, 0, 3, 1, 2 };
		int b3[] = { 1, 5, 0, 2, 3, 4, 6 };
		int b4[] = { 3, 4, 5, 6, 0, 1, 2 };
		Permutation q1 = new Permutation(b1);
		Permutation q2 = new Permutation(b2);
		Permutation q3 = new Permutation(b3);
		Permutation q4 = new Permutation(b4);

		// q1 is the identity on seven points; every call passes 2 and 2.0 as the last two
		// arguments.
		System.out.println("dist(" + q1 + ", " + q4 + ", 2) = " + q1.dist(q4, 2, 2.0));
		System.out.println("dist(" + q1 + ", " + q2 + ", 2) = " + q1.dist(q2, 2, 2.0));
		System.out.println("dist(" + q1 + ", " + q3 + ", 2) = " + q1.dist(q3, 2, 2.0));

		int a1[] = { 0, 1, 2, 3 };
		int a2[] = { 1, 0, 2, 3 };
		int a3[] = { 2, 1, 0, 3 };
		int a4[] = { 0, 1, 2, 3, 4, 5 };
		int a5[] = { 1, 0, 3, 2 };
		Permutation p1 = new Permutation(a1);
		Permutation p2 = new Permutation(a2);
		Permutation p3 = new Permutation(a3);
		Permutation p4 = new Permutation(a4);
		Permutation p5 = new Permutation(a5);

		System.out.println("dist(" + p1 + ", " + p5 + ", 2) = " + p1.dist(p5, 2, 2.0));
		System.out.println("dist(" + p1 + ", " + p3 + ", 2) = " + p1.dist(p3, 2, 2.0));
		System.out.println("dist(" + p1 + ", " + p2 + ", 2) = " + p1.dist(p2, 2, 2.0));
		// p4 has six entries against p1's four, so this line compares permutations of different
		// sizes.
		System.out.println("dist(" + p1 + ", " + p4 + ", 2) = " + p1.dist(p4, 2, 2.0));

		System.out.println("dist(" + p2 + ", " + p3 + ", 2) = " + p2.dist(p3, 2, 2.0));
	}

	public static void testDispersion() {
		int a1[] = { 0, 1, 2, 3, 4 };
		int a2[] = { 0, 2, 1, 3, 4 };
		int a3[] = { 2, 1, 0, 3, 4 };
		int a4[] = { 0, 1, 3, 2, 4 };

		ArrayList<Permutation> ps = new ArrayList<Permutation>();

		ps.add(new Permutation(a1));
		ps.add(new Permutation(a2));
		ps.add(new Permutation(a3));
		ps.add(new Permutation(a4));

		// The literal value in the message is printed only for comparison by eye; nothing is
		// asserted.
		System.out.println("Dispersion: " + Permutation.disp(ps, 2) + " expected to be ~0.47778");

	}

	public static void testDispCounters() {
		int p = 5;
		int q = 2;
		long time = System.currentTimeMillis();
		SimsTable spmodsq = new SimsTable(p, q, false, false);
		System.out.println("Sims table: " + spmodsq);
		System.out.println("Number of Perms: " + spmodsq.nrOfPermutations());
		int i = 0;

		long timei = System.currentTimeMillis();
		// The first pass uses the no-argument init; the combination pass below uses init(0, 0).
		spmodsq.init();
		System.out.println("Dispersion: " + spmodsq.getDispersion());
		System.out.println("Init Time: " + (System.currentTimeMillis() - timei));

		while (spmodsq.hasNext()) {
			System.out.println(spmodsq.next().toString(q) + ", " + spmodsq.counterString());
			i++;
		}
		System.out.print("Overall Time: " + (System.currentTimeMillis() - time));
		System.out.println(", Number of Outputlines: " + i);

		System.out.println("\nCombinations:");
		spmodsq = new SimsTable(p, q, true, false);
		System.out.println("Sims table: " + spmodsq);
		System.out.println("Number of Perms: " + spmodsq.nrOfPermutations());
		i = 0;

		timei = System.currentTimeMillis();
		spmodsq.init(0, 0);
		System.out.println("Dispersion: " + spmodsq.getDispersion());
		System.out.println("Init Time: " + (System.currentTimeMillis() - timei));

		while (spmodsq.hasNext()) {
			System.out.println(spmodsq.next().toString(q) + ", " + spmodsq.counterString() + ", "
					+ (spmodsq.numberDone() - 1));
			i++;
		}
		// time is not reset between the passes, so this second overall figure includes the first
		// pass as well.
		System.out.print("Overall Time: " + (System.currentTimeMillis() - time));
		System.out.println(", Number of Outputlines: " + i);
	}

}
