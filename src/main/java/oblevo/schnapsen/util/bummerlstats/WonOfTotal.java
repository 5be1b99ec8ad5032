/*
 * Immutable won/total counter for win rates; the increment methods return new instances, and
 * fromList sums any number of them.
 */
package oblevo.schnapsen.util.bummerlstats;

import java.util.List;

import oblevo.math.misc.Stat;

public class WonOfTotal {
	final int won;
	final int total;
	
	private WonOfTotal(int won, int total) {
		this.won = won;
		this.total = total;
	}
	
	public static WonOfTotal zeroZero() {
		return new WonOfTotal(0, 0);
	}
	
	public static WonOfTotal oneOne() {
		return new WonOfTotal(1, 1);
	}
	
	public static WonOfTotal zeroOne() {
		return new WonOfTotal(0, 1);
	}
	
	public static WonOfTotal incrementWon(WonOfTotal wonOfTotal) {
		// A win counts toward both won and total, a loss only toward total.
		return new WonOfTotal(wonOfTotal.won+1, wonOfTotal.total+1);
	}
	
	public static WonOfTotal incrementLost(WonOfTotal wonOfTotal) {
		return new WonOfTotal(wonOfTotal.won, wonOfTotal.total+1);
	}
	
	public static WonOfTotal fromList(List<WonOfTotal> wonOfTotalList) {
		int won = 0;
		int total = 0;
		for(WonOfTotal wonOfTotal: wonOfTotalList) {
			won += wonOfTotal.won;
			total += wonOfTotal.total;
		}
		return new WonOfTotal(won, total);
	}
	
	public double fractionWon() {
		// With total 0, as from zeroZero, this gives NaN rather than throwing.
		return (double)won / total;
	}
	
	public String toGnuplotString() {
		// Writes the two-sided 95% Agresti-Coull triple as element 1, then 0, then 2, separated by
		// spaces.
		double agrestiCoullTriple[] = Stat.agrestiCoullTriple(won, total, Stat.Type.TWO_SIDED_0_95);
		return agrestiCoullTriple[1] + " " + agrestiCoullTriple[0] + " " + agrestiCoullTriple[2];
	}
}
