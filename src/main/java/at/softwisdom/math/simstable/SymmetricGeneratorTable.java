package at.softwisdom.math.simstable;

import java.math.BigInteger;

/**
 * A table of generators of the symmetric group that represents a set of permutations, together
 * with the counter that walks them; PermutationCycle drives it.
 */
public interface SymmetricGeneratorTable {

	public BigInteger numberOfItemsRepresented();

	/**
	 * Restarts the walk at index start, stepping by incr; see oblevo.math.sims.Counter#init.
	 */
	public void init(long start, long incr);

	/**
	 * Mean pairwise distance of the first length items of the walk given by start and incr.
	 */
	public double getDispersion(long start, long incr, int length);

	public boolean hasNext();

	public oblevo.math.sims.Permutation next();

	public long numberDone();
}
