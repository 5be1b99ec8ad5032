package at.softwisdom.math.simstable;

import java.math.BigInteger;

import oblevo.math.sims.Conf;

/**
 * Sims table for S_n/S_k: every item is a permutation of 0..n-1 whose first k positions count as a
 * set and whose other positions count in order, so there are n!/k! items (C(n,k) in combination
 * mode, where the rest counts as a set too).
 */
public class SimsTable extends oblevo.math.sims.SimsTable implements SymmetricGeneratorTable {

	private static final long serialVersionUID = 1L;

	SimsTable(int n, int k, boolean combinations, boolean randomized){
		super(n, k, combinations, randomized);
	}

	public static Builder builder(int n, int k){
		return new Builder(n, k);
	}

	@Override
	public BigInteger numberOfItemsRepresented(){
		return BigInteger.valueOf(nrOfPermutations());
	}

	public static class Builder {

		private final int n;
		private final int k;
		private boolean identityFirstInSet = false;
		private boolean transpositionsOnly = true;
		private boolean randomOrderInSet = false;

		private Builder(int n, int k){
			this.n = n;
			this.k = k;
		}

		/**
		 * With randomOrderInSet, keeps the identity as the first entry of each set.
		 */
		public Builder identityFirstInSet(boolean identityFirstInSet){
			this.identityFirstInSet = identityFirstInSet;
			return this;
		}

		/**
		 * If false, each entry also rearranges the positions below the one it swaps at random.
		 */
		public Builder transpositionsOnly(boolean transpositionsOnly){
			this.transpositionsOnly = transpositionsOnly;
			return this;
		}

		/**
		 * Shuffles the entries of each set.
		 */
		public Builder randomOrderInSet(boolean randomOrderInSet){
			this.randomOrderInSet = randomOrderInSet;
			return this;
		}

		public SimsTable build(){
			SimsTable ret = new SimsTable(n, k, false, !transpositionsOnly);
			if (randomOrderInSet){
				int first = identityFirstInSet ? 1 : 0;
				for (oblevo.math.sims.Permutation[] set : ret.table){
					for (int i=set.length-1; i > first; i--){
						int j = first + Conf.rnd.nextInt(i-first+1);
						oblevo.math.sims.Permutation tmp = set[i];
						set[i] = set[j];
						set[j] = tmp;
					}
				}
			}
			return ret;
		}
	}
}
