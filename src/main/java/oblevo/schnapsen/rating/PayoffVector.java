/*
 * Holds a mutable sequence of small signed payoffs, -3 to 3, in which the sentinel UNREACHABLE
 * (-9) marks positions left out of every statistic. Pointwise combinations and the static list
 * aggregators first require equal lengths and throw UnequalLengthException otherwise. Most writers
 * pass values through getInstance so that entries are the shared constants, while add(Byte) stores
 * its argument unchanged. The natural order compares averages, and toLaTeXString renders the
 * vector as a column matrix.
 */
package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.util.LaTeXable;
import oblevo.schnapsen.util.MyFormatter;
import oblevo.schnapsen.util.NullArgumentListException;
import oblevo.schnapsen.util.UnequalLengthException;

public class PayoffVector implements Comparable<PayoffVector>, LaTeXable {

	public static final Byte MINUS_THREE = -3;
	public static final Byte MINUS_TWO = -2;
	public static final Byte MINUS_ONE = -1;

	public static final Byte NULL = 0;

	public static final Byte ONE = 1;
	public static final Byte TWO = 2;
	public static final Byte THREE = 3;

	/**
	 * Sentinel for an excluded position; NOT_A_RESULT serves as the start value of the search in
	 * minimalGainOnError.
	 */
	public static final Byte UNREACHABLE = -9;
	public static final Byte NOT_A_RESULT = 9;

	public static final double IMPOSSIBLE_AVG = -100.;

	private ArrayList<Byte> payoffs;

	public PayoffVector() {
		payoffs = new ArrayList<Byte>();
	}

	/**
	 * Copies element by element into a new list, so later set or add calls on either vector leave
	 * the other unchanged.
	 */
	public PayoffVector(PayoffVector payoffVector) {
		payoffs = new ArrayList<Byte>();
		for (Byte b : payoffVector.payoffs)
			payoffs.add(b);
	}

	public PayoffVector(List<Byte> listOfPayoffs) {
		payoffs = new ArrayList<Byte>();
		for (Byte b : listOfPayoffs)
			payoffs.add(b);
	}


	public Byte get(int i) {
		return payoffs.get(i); 
	}

	/**
	 * Maps a byte to the matching shared constant; any value outside -9 and -3 through 3,
	 * including NOT_A_RESULT, yields null.
	 */
	public Byte getInstance(byte value) { 
		switch (value) {
		case -9:
			return UNREACHABLE;
		case -3:
			return MINUS_THREE;
		case -2:
			return MINUS_TWO;
		case -1:
			return MINUS_ONE;
		case 0:
			return NULL;
		case 1:
			return ONE;
		case 2:
			return TWO;
		case 3:
			return THREE;
		default:
			return null;
		}
	}

	public void set(int i, byte v) { payoffs.set(i, getInstance(v)); }

	/**
	 * Narrows r to byte before the lookup and returns this for chaining, e.g. new
	 * PayoffVector().add(1).add(-2).
	 */
	public PayoffVector add(int r) {
		payoffs.add(getInstance((byte)r));
		return this;
	}

	public void add(byte r) { payoffs.add(getInstance(r)); }
	public void add(Byte r) { payoffs.add(r); }

	public int size() {
		return payoffs.size();
	}

	/**
	 * UNREACHABLE counts as -9 here, so a bound above -9 also overwrites sentinel entries with the
	 * bound.
	 */
	public void lowerBound(byte bound) {
		for (int i = 0; i < payoffs.size(); i++) {
			if ( payoffs.get(i) < bound ) {
				payoffs.set(i, getInstance(bound) );
			}				
		}

	}

	public void upperBound(byte bound) {
		for (int i = 0; i < payoffs.size(); i++) {
			if ( payoffs.get(i) > bound )
				payoffs.set(i, getInstance(bound) );				
		}

	}


	/**
	 * Unnormalised sum of prob times payoff over reachable entries. Example: payoffs [2, -9, -1]
	 * with prob [0.5, 0.3, 0.2] give 1.0 - 0.2 = 0.8, and the 0.3 is simply dropped.
	 */
	public double getWeightedAverage(ArrayList<Double> prob) throws UnequalLengthException {
		if (prob.size() < payoffs.size() ) { 
			throw new UnequalLengthException("Probability vector is too short!");
		}
		if (payoffs.size() < prob.size() ) { 
			throw new UnequalLengthException("Probability vector is too long!");
		}

		double sum = 0.0;
		for (int i = 0; i < payoffs.size(); i++) {
			if ( payoffs.get(i) != UNREACHABLE )
				sum += ( ( prob.get(i) * payoffs.get(i) ) );
		}
		return sum;
	}

	/**
	 * Returns 0 when the vector is empty or holds only UNREACHABLE.
	 */
	public double average() {
		double sum = 0.0;
		int j = 0;
		for ( Byte i : payoffs ) { 
			if ( i != UNREACHABLE ) {
				sum += i;
				j++;
			}
		}
		if (j==0) return 0;
		return sum/j;
	}

	/**
	 * Divides by upto+1, the number of positions scanned, including skipped UNREACHABLE ones: [1,
	 * -9, 3] with upto 2 gives 4/3. An upto outside the list yields 0.
	 */
	public double average(int upto) {
		double sum = 0.0;
		int j;
		if (upto >= 0 && payoffs.size() > upto ) {
			for ( j = 0; j <= upto;  j++ ) {
				Byte i = payoffs.get(j);
				if ( i != UNREACHABLE ) 
					sum += i;
			}
			return sum/j;
		}
		return 0;
	}

	/**
	 * Sample deviation around average(), dividing by count minus one; with no reachable entries it
	 * returns positive infinity.
	 */
	public double rootMeanSquare() {
		double ret = 0.0;
		int j = 0;

		double av = average();
		for ( Byte i : payoffs ) { 
			if ( i != UNREACHABLE ) {
				ret += Math.pow((i - av),2);
				j++;
			}
		}
		if (j < 1) return Double.POSITIVE_INFINITY;
		ret = ret / (j-1);
		return Math.sqrt(ret);
	}


	/**
	 * Share of reachable probability mass whose payoff is at least val. Example: payoffs [2, -9,
	 * -1], prob [0.5, 0.3, 0.2], val 1 give 0.5/0.7, about 0.714; zero mass returns 0.
	 */
	public double getWeightedQuantile(ArrayList<Double> prob, int val) throws UnequalLengthException  {
		if (prob.size() < payoffs.size() ) 
			throw new UnequalLengthException("Probability vector is too short!");
		if (payoffs.size() < prob.size() ) 
			throw new UnequalLengthException("Probability vector is too long!");

		double j = 0.0, nr = 0.0;
		for (int i = 0; i < payoffs.size(); i++) {
			if ( payoffs.get(i) != UNREACHABLE ) {
				nr += prob.get(i);
				if (payoffs.get(i) >= val) { 
					j += prob.get(i); 
				}
			}
		}
		if (nr <= 0) return 0.0;
		return j/nr;
	}

	/**
	 * returns the percentage of times a certain outcome "val" is reached
	 * @param val the considered outcome
	 * @return the relative frequency
	 */
	public double relativeFrequency(int val) {
		// UNREACHABLE entries count in neither numerator nor denominator; an empty or all-sentinel
		// vector gives 0.
		int j = 0, nr = 0;
		for ( Byte i : payoffs ) { 
			if ( i != UNREACHABLE ) {
				nr++;
				if (i == val) j++;
			}
		}
		if (nr == 0) return 0.0;
		return ((double)j)/((double)nr);
	}

	public int nrOfRatings() {
		int ret = 0;
		for (Byte i : payoffs)
			if ( i != UNREACHABLE )
				ret++;

		return ret;
	}

	/**
	 * When nothing is reachable it falls back to the overall minimum, which throws
	 * NoSuchElementException on an empty vector.
	 */
	public Byte minimum() {
		Byte ret = null;
		for (Byte b : payoffs)
			if (b != UNREACHABLE && (ret == null || b < ret))
				ret = b;
		if (ret == null)
			return Collections.min(payoffs);
		return ret;
	}

	/**
	 * Sentinels are included, but -9 lies below every payoff, so it is returned only when nothing
	 * larger exists; an empty vector throws NoSuchElementException.
	 */
	public Byte maximum() {
		return Collections.max(payoffs);
	}

	/**
	 * this PayoffVector is modified such that it takes the minimal (pointwise) value of
	 * this vector and the other vector;
	 * This means: for the ith and the jth hand of the other player we take the MIN(i,j)
	 * the idea is that if they play a suboptimal move on average this move shall not 
	 * have a better payoff
	 */
	public void pointwiseMin(PayoffVector other) throws UnequalLengthException {
		if (other.size() < payoffs.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too short!");

		if (payoffs.size() < other.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too long!");

		// Where other is UNREACHABLE this entry is kept, where only this is UNREACHABLE other's
		// entry is adopted, otherwise the smaller value is stored.
		for (int i=0; i < payoffs.size(); i++) {
			if ( other.get(i) != UNREACHABLE ) {
				if (payoffs.get(i) == UNREACHABLE)
					payoffs.set(i, other.get(i));
				else
					set(i,(byte)Math.min(payoffs.get(i),other.get(i)));
			}
		}
	}

	/**
	 * take maximum average! 
	 */
	public void averageMax(PayoffVector other) throws UnequalLengthException {
		if (other.size() < payoffs.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too short!");

		if (payoffs.size() < other.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too long!");

		// The list itself is taken over, so afterwards both vectors share one list and a change
		// through either shows in the other.
		if ( other.average() > this.average() )
			payoffs = other.payoffs;
	}

	/**
	 * each component of the payoff vector is reduced to the 
	 * minimum of the given argument and the current value of the payoff
	 * @param max the maximum expected value of a rating
	 */
	public void reduceTo(Byte max) {
		for (int i=0; i < payoffs.size(); i++) {
			set(i,(byte)Math.min(payoffs.get(i),max));
		}
	}


	public boolean pointwiseLeq(PayoffVector other) throws UnequalLengthException {
		if (other.size() < payoffs.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too short!");

		if (payoffs.size() < other.size() ) 
			throw new UnequalLengthException("PayoffVector given as argument is too long!");

		// An UNREACHABLE entry in other accepts any value here; an UNREACHABLE entry here is
		// accepted only against UNREACHABLE in other.
		for (int i=0; i < payoffs.size(); i++) {
			if ( payoffs.get(i) == UNREACHABLE && other.get(i) != UNREACHABLE )
				return false;
			if ( payoffs.get(i) == UNREACHABLE || other.get(i) != UNREACHABLE ) 
				if ( payoffs.get(i) > other.get(i) )
					return false;
		}
		return true;
	}

	/**
	 * returns the difference between the minimal payoff and the next to minimal payoff,
	 * as an example:
	 * 	if the matrix contains $\begin{pmatrix} -1 \\ 3 \\ 2 \end{pmatrix}$
	 * 	the function returns 3, 
	 * UNREACHABLEs are ignored
	 * 
	 * @return the minimal gain for the best action,
	 */
	public byte minimalGainOnError() {

		// Only strictly larger values replace the runner-up, so duplicates count once: [1, 1, -9]
		// leaves the runner-up at 9 and the method returns 0.
		Byte minimalValue = NOT_A_RESULT;
		Byte nextToMinimalValue = NOT_A_RESULT;
		for (Byte val : payoffs ) {
			if ( val > UNREACHABLE ) {
				if ( val < minimalValue ) {
					nextToMinimalValue = minimalValue;
					minimalValue = val;
				} else if ( val < nextToMinimalValue && val > minimalValue ) 
					nextToMinimalValue = val;
			}
		}
		if (nextToMinimalValue < NOT_A_RESULT) 
			return (byte) (nextToMinimalValue - minimalValue);
		return 0;
	}

	public int compareAverage(PayoffVector other) throws UnequalLengthException {
		double myav = this.average();
		double herav = other.average();
		if ( myav < herav )
			return -1;
		if ( myav > herav )
			return +1;
		return 0;
	}

	/**
	 * the default ordering of PayoffVector is provided by
	 * ordering by the average payoff
	 */
	@Override
	public int compareTo(PayoffVector other) {

		// A length error is logged through Conf.lg and the vectors are then treated as equal.
		try {
			return compareAverage(other);
		} catch (UnequalLengthException e) {
			Conf.lg.printlnErr(e);
			e.printStackTrace();
		} 

		return 0;
	}

	public String toString() {
		return payoffs.toString();
	}

	@Override
	public String toLaTeXString() {
		StringBuilder ret = new StringBuilder();
		ret.append("$\\begin{pmatrix}");				
		for (Iterator<Byte> iterator = payoffs.iterator(); iterator.hasNext();) {
			Byte b = iterator.next();
			// Sentinels and nulls print as \bot, and rows are separated by LaTeX line breaks.
			if (b == null || b == UNREACHABLE)
				ret.append("\\bot");
			else	
				ret.append(MyFormatter.ratingformat(b));
			if (iterator.hasNext())
				ret.append("\\\\");
		}
		ret.append("\\end{pmatrix}$");
		return ret.toString();	
	}



	/**
	 * Needs a non-empty list of vectors all as long as the first; only a strictly larger average
	 * replaces the candidate, so ties keep the earlier vector, and a copy is returned.
	 */
	public static PayoffVector maxAvg(ArrayList<PayoffVector> list) throws NullArgumentListException, UnequalLengthException {
		if (list.size() == 0) throw new NullArgumentListException();
		double bestAvg = IMPOSSIBLE_AVG;
		PayoffVector bpv = list.get(0);
		int len = bpv.size();
		for (PayoffVector p : list) {
			if (p.size() != len) {
				throw new UnequalLengthException();
			}
			if (p.average() > bestAvg) {
				bpv = p;
				bestAvg = p.average();
			}
		}
		return new PayoffVector(bpv);
	}


	/**
	 * Each position holds the largest entry across all vectors, starting from UNREACHABLE, so it
	 * stays UNREACHABLE only if no vector exceeds -9 there: entries 1 and -9 give 1.
	 */
	public static PayoffVector minPointwise(ArrayList<PayoffVector> list) throws NullArgumentListException, UnequalLengthException {
		if (list.size() == 0) throw new NullArgumentListException();
		int len = list.get(0).size();
		for (PayoffVector p : list) {
			if (p.size() != len) {
				throw new UnequalLengthException();
			}
		}

		PayoffVector ret = new PayoffVector();
		for (int i = 0; i < len; i++) {
			Byte val = UNREACHABLE;
			for (PayoffVector p : list) {
				if (p.get(i) > val)
					val = p.get(i);
			}
			ret.add(val);
		}
		return ret;		
	}

}
