package at.softwisdom.math.simstable;

import java.math.BigInteger;

/**
 * Walks permutations of 0..n-1 listed in lexicographic order.
 */
public class ListCycle implements Cycle {

	private static final long serialVersionUID = 1L;

	private final int k;
	private final int[] p;
	private final BigInteger total;
	private BigInteger done;

	private ListCycle(int n, int k, BigInteger total){
		this.k = k;
		this.total = total;
		p = new int[n];
		done = BigInteger.ZERO;
	}

	/**
	 * The n!/k! cosets of S_n/S_k: the first k positions form a set, written ascending, and the
	 * other n-k positions are ordered.
	 */
	public static ListCycle createNmodPinLexOrder(int n, int k){
		BigInteger total = BigInteger.ONE;
		for (int i=k+1; i <= n; i++){
			total = total.multiply(BigInteger.valueOf(i));
		}
		return new ListCycle(n, k, total);
	}

	@Override
	public boolean hasNext(){
		return done.compareTo(total) < 0;
	}

	@Override
	public Permutation next(){
		if (done.signum() == 0){
			for (int i=0; i < p.length; i++){
				p[i] = i;
			}
		}else if (!nextOrder(k)){
			nextSet();
		}
		done = done.add(BigInteger.ONE);
		return new Permutation(p);
	}

	/**
	 * Next lexicographic order of the positions from start on; false if they are descending.
	 */
	private boolean nextOrder(int start){
		int i = p.length-2;
		while (i >= start && p[i] > p[i+1]){
			i--;
		}
		if (i < start){
			return false;
		}
		int j = p.length-1;
		while (p[j] < p[i]){
			j--;
		}
		swap(i, j);
		for (int a=i+1, b=p.length-1; a < b; a++, b--){
			swap(a, b);
		}
		return true;
	}

	/**
	 * Next k-set in lexicographic order, followed by the remaining values ascending.
	 */
	private void nextSet(){
		int n = p.length;
		int i = k-1;
		while (i >= 0 && p[i] == n-k+i){
			i--;
		}
		if (i < 0){
			return;
		}
		p[i]++;
		for (int j=i+1; j < k; j++){
			p[j] = p[j-1]+1;
		}
		boolean[] inSet = new boolean[n];
		for (int j=0; j < k; j++){
			inSet[p[j]] = true;
		}
		int pos = k;
		for (int v=0; v < n; v++){
			if (!inSet[v]){
				p[pos++] = v;
			}
		}
	}

	@Override
	public BigInteger numberDone(){
		return done;
	}

	@Override
	public BigInteger totalNumber(){
		return total;
	}

	private void swap(int i, int j){
		int tmp = p[i];
		p[i] = p[j];
		p[j] = tmp;
	}
}
