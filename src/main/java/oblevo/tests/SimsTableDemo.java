/*
 * Prints comparisons between the dispersion of permutations taken from a SimsTable and that of
 * uniformly shuffled random permutations. The table is built with n and p, then initialised, and
 * getDispersion is compared with Permutation.disp over a list from randomPermutationList. The same
 * n and p go to both sides, so each pair of numbers is measured over the same parameters. Other
 * demos print tables, iterate their elements, or sweep init values and sample lengths.
 */
package oblevo.tests;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oblevo.math.sims.Conf;
import oblevo.math.sims.Permutation;
import oblevo.math.sims.SimsTable;

public class SimsTableDemo {

	/**
	 * At least one integer digit and exactly four decimals, so 0.5 prints as "0.5000".
	 */
	public static final DecimalFormat df = new DecimalFormat("#0.0000");

	public static void main(String[] args) {
		// Sets the shared Conf.rnd to a fresh, unseeded Random before any SimsTable is built, so
		// results differ from run to run.
		Conf.rnd = new Random();

		// Each label's second number is n!/p! for the call's n and p, for example 10!/5! =
		// 10*9*8*7*6 = 30240 and 8!/5! = 336.
		System.out.println("15 of 700*10^6:\t"
				+ simsVsSampling(14, 5, 15, 6));
		System.out.println("100 of 30240:\t"
				+ simsVsSampling(10, 5, 100, 6));
		System.out.println("6 of 6:\t\t"
				+ simsVsSampling(6, 5, 6, 6));
		// Sample sizes grow in steps of about a tenth of 336, for example (int)33.6 = 33 for i = 1
		// and (int)67.2 = 67 for i = 2.
		for(int i = 1; i <= 10; i++){
		System.out.println((int)(i * 33.6)+" of 336:\t"
				+ simsVsSampling(8, 5, (int)(i * 33.6), 6));}
		System.out.println("3024 of 30240:\t"
				+ simsVsSampling(10, 5, 3024, 6));
	}

	public static void creationDemo() {
		SimsTable st = new SimsTable(5, 3, false, false);
		System.out.println("This is an unrandomized Sims table for S_5/S_3");
		st.print();
		st.init();
		System.out.println("A scattered list of "
				+ "representatives of cosets of S_5/S_3 (Dispersion "
				+ st.getDispersion() + "):");
		while (st.hasNext()) {
			System.out.println((st.next()).toString(3) + "\tcounter value: "
					+ st.counterString());
		}
		// Re-initialises the same table with 0L and 1L and walks it a second time with hasNext and
		// next.
		st.init(0L, 1L);
		System.out.println("\nAn inorder list of "
				+ "representatives of cosets of S_5/S_3 (Dispersion "
				+ st.getDispersion() + "):");
		while (st.hasNext()) {
			System.out.println((st.next()).toString(3) + "\tcounter value: "
					+ st.counterString());
		}
	}
	
	public static void dispersionDemo() {
		for (int i = 2; i < 15; i++) {
			// Both tables are rebuilt on every pass and differ only in the fourth constructor
			// argument.
			SimsTable stNonRand = new SimsTable(14,5,false,false);
			SimsTable stRand = new SimsTable(14,5,false,true);
			stNonRand.init(i);
			stRand.init(i);
			ArrayList<Permutation> randomSample = randomPermutationList(i,14);
			System.out.println(i+" Perms: DispNonRand: "+ df.format(stNonRand.getDispersion(i)) + "\tDispRand: "
				+ df.format(stRand.getDispersion(i)) + "\tDispSample: "
				+ df.format(Permutation.disp(randomSample,5)));
		}
	}

	/**
	 * Fills 0..length-1, shuffles it with Collections.shuffle's own random source rather than
	 * Conf.rnd, and copies it into an int array; length 3 might give [2, 0, 1], and length 0 gives
	 * an empty permutation.
	 */
	public static Permutation randomPermutation(int length) {
		List<Integer> list = new ArrayList<Integer>(length);
		for (int i = 0; i < length; i++) {
			list.add(new Integer(i));
		}
		Collections.shuffle(list);
		int[] intar = new int[length];
		for (int i = 0; i < length; i++) {
			intar[i] = (list.get(i)).intValue();
		}
		return new Permutation(intar);
	}

	public static ArrayList<Permutation> randomPermutationList(int listLen, int permLen) {
		ArrayList<Permutation> randomSample = new ArrayList<Permutation>(
				listLen);
		for (int i = 0; i < listLen; i++)
			randomSample.add(randomPermutation(permLen));
		return randomSample;
	}

	public static void dispersionDemo2(int n,int p) {
		// Prints 17 init values times 28 dispersion lengths, 476 lines in all.
		for (int i = 3; i < 20; i++) {
			SimsTable stNonRand = new SimsTable(n,p,false,false);
			stNonRand.init(i);
			for(int j = 2; j < 30; j++)
			System.out.println("init: "+i+", displen: "+j+", dispersion: "+stNonRand.getDispersion(j));
		}
	}
	
	/**
	 * The table is initialised with simsInit but measured over nrOfPerms, the same count as the
	 * random sample, so both figures cover equal numbers of permutations.
	 */
	public static String simsVsSampling(int n, int p, int nrOfPerms, int simsInit){
		SimsTable st = new SimsTable(n, p, false, false);
		st.init(simsInit);

		ArrayList<Permutation> randomSample = randomPermutationList(nrOfPerms,n);
		return "simsDisp: "+df.format(st.getDispersion(nrOfPerms))+
		", sampleDisp: " + df.format(Permutation.disp(randomSample,p));
	}
	
}
