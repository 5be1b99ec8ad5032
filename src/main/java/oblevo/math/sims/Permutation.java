/*
 * Stores a permutation as an array mapping position i to p[i]. prepend composes another
 * permutation into this one and grows it with identity entries as needed. dist compares two
 * permutations, treating the first m positions as an unordered set and the rest as a
 * front-weighted sequence, and disp averages dist over a list.
 */
package oblevo.math.sims;

import java.util.ArrayList;

public class Permutation implements java.io.Serializable{

	protected int[] p;

	public Permutation(){
		this(1);
	}

	public Permutation(int n){
		p = new int[n];
		for (int i=0; i < p.length; i++){
			p[i] = i;
		}
	}

	public Permutation(int[] p){
		this.p = new int[p.length];
		System.arraycopy(p, 0, this.p, 0, p.length);
	}
	
	public Permutation(String ps){
		p = new int[ps.length()];
		for (int i=0; i < p.length; i++){
			p[i] = Character.getNumericValue(ps.charAt(i));
		}
	}

	public int length(){
		return p.length;
	}

	public int indexOf(int j){
		for (int i=0; i < p.length; i++){
			if (p[i]==j) return i;
		}
		return -1;
	}

	public int[] deepArrayCopy(){
		int[] n = new int[p.length];
		System.arraycopy(p, 0, n, 0, p.length);
		return n;
	}

	/**
	 * Afterwards p[i] is the old p[a[i]], and a acts as identity past its length; for example p
	 * (1,0,2) with a (0,2,1) gives (1,2,0).
	 */
	public void prepend(Permutation a){
		if (a.p.length > p.length){
			int[] tmp;
			tmp = new int[a.p.length];
			System.arraycopy(p, 0, tmp, 0, p.length);
			for (int i=p.length; i < tmp.length; i++){
				tmp[i] = i;
			}
			p = tmp;
		}
		int[] tmp = new int[p.length];
		System.arraycopy(p, 0, tmp, 0, p.length);
		for (int i=0; i < p.length; i++){
			if (i < a.p.length){
				tmp[i] = p[a.p[i]];
			}else{
				tmp[i] = p[i];
			}
		}
		p = tmp;
	}

	public int getValue(int i){
		if (i >= p.length || i < 0) return -1;
		return p[i];
	}

	public String toString(){
		StringBuilder r = new StringBuilder();
		r.append("(");
		for (int i=0; i < p.length-1; i++){
			r.append(p[i] + ",");
		}
		r.append(p[p.length-1] + ")");
		return r.toString();
	}
	
	/**
	 * Braces the first m values and parenthesizes the rest, so (0,1,2,3) with m 2 gives {0, 1} (2,
	 * 3).
	 */
	public String toString(int m){
		StringBuilder r = new StringBuilder();
		r.append("{");
		int i;
		for (i=0; i < p.length-1; i++){
			if (i == m-1){
				r.append(p[i] + "} (");
			}else{
				r.append(p[i] + ", ");
			}
		}
		if (i <= m-1){
			r.append(p[i] + "}");
		}else{
			r.append(p[i] + ")");
		}
		return r.toString();
	}

	/**
	 * A mismatch at position i weighs 2^ceil((end-1-i)/2), so earlier positions count more. For an
	 * odd range length the divisor equals the total weight, e.g. 2+2+1 = 5 for length 3.
	 */
	public double partialPermutationDistance(Permutation q, int start, int end){
		double ret = 0.0d;
		for (int i=start; i < end; i++){
			if (p[i] != q.getValue(i))
				ret += Math.pow(2.0d,Math.ceil((double)(end-1-i)/2.0d))/(4.0d * Math.pow(2.0d,(double)(end-start-1)/2.0d)-3.0d);
		}
		return ret;
	}

	/**
	 * Returns the share of values in p's range that are missing from q's same range.
	 */
	public double partialCombinationDistance(Permutation q, int start, int end){
		int dv = end-start;
		for (int i=start; i < end; i++){
			for (int j=start; j < end; j++){
				if (p[i]==q.getValue(j)) {
					dv--;
					break;
				}
			}
		}
		return (double)dv/(double)((end - start));
	}

	public double dist(Permutation q, int m, double w){
		if (m>p.length || p.length!=q.length()) return 0.0d;
		return partialCombinationDistance(q,0,m)*(w/(w+1)) +
			   partialPermutationDistance(q,m,p.length)*(1.0d/(w+1));
	}

	/**
	 * Compares each unordered pair once, by offset i, with w = 2, and divides the sum by the
	 * n(n-1)/2 pairs.
	 */
	public static double disp(ArrayList<Permutation> perms, int m){
		double ret = 0.0d;
		for (int i=1; i < perms.size(); i++){
			for (int j=0; j+i < perms.size(); j++){
				ret += perms.get(j).dist(perms.get(j+i),m,2.0d);
			}
		}
		ret *= 2.0d/(double)(perms.size() * (perms.size()-1));
		return ret;
	}

}
