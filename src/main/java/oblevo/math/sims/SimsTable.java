/*
 * Generates permutations of n points by composing one entry from each table row, with a Counter
 * choosing the entry index for each row. Row i holds the n-i permutations that getSimsSet builds
 * for position n-1-i, down to position p. init sets the counter's start and step, either as given
 * or as the random candidate with the largest dispersion, and next() yields one permutation per
 * call.
 */
package oblevo.math.sims;

import java.math.BigInteger;
import java.util.ArrayList;

public class SimsTable implements java.io.Serializable{

	protected Permutation[][] table;
	protected Counter counter;
	protected int n;
	protected int p;

	/**
	 * If p is negative or not below n, the table falls back to a single row holding the identity,
	 * with a one-value counter.
	 */
	public SimsTable(int n, int p, boolean combinations, boolean randomized){
		if (n>p && p>=0){
			table = new Permutation[n-p][];
			for (int i=0; i < table.length; i++){
				table[i] = getSimsSet(n,p,n-1-i,randomized);
			}
			if (combinations){
				// Combination mode gives n-p digits of radix p+1, which index only the first p+1
				// entries of each row.
				counter = new CombinationCounter(p+1,n-p);
			}else{
				int[] radix = new int[n-p];
				for (int i=0; i < radix.length; i++){
					radix[i] = table[i].length;
				}
				counter = new PermutationCounter(radix);
			}
		}else{
			table = new Permutation[1][];
			table[0] = getSimsSet(n,n,0,randomized);
			counter = new PermutationCounter();
		}
		this.n = n;
		this.p = p;
	}

	public void init(long start, long incr){
		counter.init(start,incr);
	}

	/**
	 * Tries random starts with random increments coprime to nrof and keeps the pair whose first
	 * nrOfPerms outputs disperse most; nrof = 10^12 gives max(25, 36) = 36 tries. If no try beats
	 * zero, start 0 and step 1 are used.
	 */
	public void init(int nrOfPerms){
		long nrof = counter.totalNumber();
		int tries;
		if (nrof<4){
			tries = 1;
		}else{
			tries = Math.max(25,3*(int)Math.log10(nrof));
		}
		BigInteger nrofbi = new BigInteger(Long.toString(nrof));
		long s;
		long i = 1;
		long lstart = 0;
		long lincr = 1;
		double ldispersion = 0;
		for (int j=0; j < tries; j++){
			s = Math.abs(Conf.rnd.nextLong()) % nrof;
			i = Math.abs(Conf.rnd.nextLong()) % nrof;
			while (nrofbi.gcd(new BigInteger(Long.toString(i))).longValue()>1){
				i = Math.abs(Conf.rnd.nextLong()) % nrof;
			}
			double dispersion = getDispersion(s, i, nrOfPerms);
			if (dispersion > ldispersion){
				lstart = s;
				lincr = i;
				ldispersion = dispersion;
			}
		}
		counter.init(lstart, lincr);
	}

	public void init(){
		init(6);
	}

	public double getDispersion(){
		return getDispersion(6);
	}

	public double getDispersion(int nrOfPerms){
		return getDispersion(counter.getStart(), counter.getIncrement(), nrOfPerms);
	}

	/**
	 * Runs a clone of the counter from the candidate start and step and then restores the
	 * original, so the live position is untouched. m = p makes the first p positions count as a
	 * set.
	 */
	public double getDispersion(long start, long incr, int length){
		Counter o = counter;
		Counter c = counter.clone();
		c.init(start, incr);
		counter = c;
		ArrayList<Permutation> alp = new ArrayList<Permutation>(length);
		for (int i=0; i < length && hasNext(); i++){
			alp.add(next());
		}
		counter = o;
		return Permutation.disp(alp,p);
	}

	/**
	 * Composes the rows in index order onto a length-1 identity, which prepend widens to n.
	 */
	public Permutation next(){
		Permutation ret = new Permutation(1);
		counter.next();
		for (int i=0; i < table.length; i++){
			ret.prepend(table[i][counter.getDigit(i)]);
		}
		return ret;
	}

	/**
	 * Missing, negative or too large entries select entry 0, the identity. Rows are prepended from
	 * the last to the first.
	 */
	public Permutation getPermutation(int[] cval){
		Permutation ret = new Permutation(1);
		for (int i=table.length-1; i >= 0; i--){
			int n;
			if (i>=cval.length) n = 0;
			else{
				if (cval[i]>=table[i].length) n = 0;
				else{
					if (cval[i]<0) n = 0;
					else n = cval[i];
				}
			}
			ret.prepend(table[i][n]);
		}
		return ret;
	}

	public boolean hasNext(){
		return counter.hasNext();
	}

	public double getPercentDone(){
		return counter.percentDone();
	}

	public long nrOfPermutations(){
		return counter.totalNumber();
	}

	public long numberDone(){
		return counter.numberDone();
	}

	public String counterString(){
		return counter.toString();
	}
	
	public long counterDecimalValue(){
		return counter.getCurrentDecimalValue();
	}

	/**
	 * Swaps positions dest and src and fixes positions below fixed and above src. The remaining
	 * positions stay in place or, when randomized, are shuffled among the same values held in aux.
	 * For length 4, fixed 0, src 3 and dest 1, unrandomized, the result is (0,3,2,1).
	 */
	public static Permutation getSimsPermutation(int length,int fixed,int src,int dest,boolean randomized){
		int[] aux;
		int auxl;
		if (dest<fixed){
			aux = new int[src-fixed];
			auxl = aux.length;
			for (int i=0; i < aux.length; i++){
				aux[i] = i+fixed;
			}
		}else{
			aux = new int[src-fixed-1];
			auxl = aux.length;
			for (int i=0; i < aux.length; i++){
				if (i+fixed<dest){
					aux[i] = i+fixed;
				}else{
					aux[i] = i+fixed+1;
				}
			}
		}
		int c;
		int[] ret = new int[length];
		for (int i=0; i < ret.length; i++){
			if (i<fixed && i!=dest){
				ret[i]=i;
			}else{
				if (i==dest){
					ret[i]=src;
				}else{
					if (i==src){
						ret[i]=dest;
					}else{
						if (i>src){
							ret[i]=i;
						}else{
							if (!randomized){
								ret[i]=i;
							}else{
								c = Conf.rnd.nextInt(auxl);
								ret[i]=aux[c];
								for (int j=c; j<auxl-1; j++){
									aux[j] = aux[j+1];
								}
								auxl--;
							}
						}
					}
				}
			}
		}
		return new Permutation(ret);
	}

	/**
	 * Entry 0 is the identity and entry i swaps k with k-i, with length widened to k+1 if needed.
	 */
	public static Permutation[] getSimsSet(int length,int fixed,int k,boolean randomized){
		if (k>=length) length = k+1;
		Permutation[] sims = new Permutation[k+1];
		sims[0] = new Permutation(length);
		for (int i=1; i < k+1; i++){
			sims[i] = getSimsPermutation(length,fixed,k,k-i,randomized);
		}
		return sims;
	}

	public void print(){
		for (int i=0; i < table.length; i++){
			System.out.println("Table " + i + ":");
			for (int j=0; j < table[i].length; j++){
				System.out.println(j + ": " + table[i][j]);
			}
			System.out.println();
		}
	}
	
	public String toString(){
		StringBuilder ret = new StringBuilder();
		ret.append('{');
		for (int i=0; i < table.length; i++){
			ret.append('{');
			for (int j=0; j < table[i].length; j++){
				ret.append(table[i][j]);
				if (j+1 < table[i].length)
					ret.append(", ");
			}
			if (i+1 < table.length)
				ret.append("}, ");
			else
				ret.append('}');
		}
		ret.append('}');
		return ret.toString();
	}

}
