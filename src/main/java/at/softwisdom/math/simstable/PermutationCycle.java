package at.softwisdom.math.simstable;

import java.math.BigInteger;

import oblevo.math.sims.Conf;

/**
 * Walks every item of a SymmetricGeneratorTable once, from a start index in steps coprime to the
 * number of items. The cycle drives the table's own counter, so a table serves one cycle.
 */
public class PermutationCycle implements Cycle {

	private static final long serialVersionUID = 1L;

	private final SymmetricGeneratorTable table;

	PermutationCycle(SymmetricGeneratorTable table, long start, long incr){
		this.table = table;
		table.init(start, incr);
	}

	/**
	 * In table order, identity first.
	 */
	public static PermutationCycle standardCycle(SymmetricGeneratorTable table){
		return new PermutationCycle(table, 0, 1);
	}

	/**
	 * Random start and random step.
	 */
	public static PermutationCycle randomlyInitializedCycle(SymmetricGeneratorTable table){
		return new PermutationCycle(table, -1, -1);
	}

	/**
	 * start is taken modulo the number of items; incr must be coprime to it.
	 */
	public static PermutationCycle manuallyInitializedCycle(SymmetricGeneratorTable table, long start, long incr){
		return new PermutationCycle(table, start, incr);
	}

	/**
	 * Of tries random starts and steps, takes the one whose first nrOfPerms items lie farthest
	 * apart; start 0 and step 1 if none has a positive dispersion.
	 */
	public static PermutationCycle maxDispersionCycle(SymmetricGeneratorTable table, int nrOfPerms, int tries){
		long nrof = table.numberOfItemsRepresented().longValue();
		BigInteger nrofbi = BigInteger.valueOf(nrof);
		long start = 0;
		long incr = 1;
		double dispersion = 0;
		for (int j=0; j < tries; j++){
			long s = Math.abs(Conf.rnd.nextLong()) % nrof;
			long i;
			do {
				i = Math.abs(Conf.rnd.nextLong()) % nrof;
			} while (nrofbi.gcd(BigInteger.valueOf(i)).longValue() > 1);
			double d = table.getDispersion(s, i, nrOfPerms);
			if (d > dispersion){
				start = s;
				incr = i;
				dispersion = d;
			}
		}
		return new PermutationCycle(table, start, incr);
	}

	@Override
	public boolean hasNext(){
		return table.hasNext();
	}

	@Override
	public Permutation next(){
		return new Permutation(table.next().deepArrayCopy());
	}

	@Override
	public BigInteger numberDone(){
		return BigInteger.valueOf(table.numberDone());
	}

	@Override
	public BigInteger totalNumber(){
		return table.numberOfItemsRepresented();
	}
}
