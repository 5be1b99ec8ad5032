/*
 * Accumulates game results as a histogram over -3, -2, -1, 1, 2, 3, plus a total count and summed
 * CPU nanoseconds. merge adds a single result or another Rating's counts, and the average, sample
 * deviation and ordering are all derived from these counts.
 */
package oblevo.schnapsen.rating;

public class Rating implements Comparable<Rating>{
	private int nrofratings;
	private int[] nrof;
	private long cputime; // [ns]
	public static final int MINUS_THREE_INDEX=0;
	public static final int MINUS_TWO_INDEX=1;
	public static final int MINUS_ONE_INDEX=2;
	public static final int PLUS_ONE_INDEX=3;
	public static final int PLUS_TWO_INDEX=4;
	public static final int PLUS_THREE_INDEX=5;
	
	
	public Rating() {
		nrofratings = 0;
		nrof = new int[6];
		for (int i=0; i < this.nrof.length; i++) {
			nrof[i] = 0;
		}
		cputime = 0;
	}
	
	public int getSum() {
		return nrof[MINUS_THREE_INDEX]*(-3) + nrof[MINUS_TWO_INDEX]*(-2)
				+ nrof[MINUS_ONE_INDEX]*(-1) + nrof[PLUS_ONE_INDEX]*(1) 
				+ nrof[PLUS_TWO_INDEX]*(2) + nrof[PLUS_THREE_INDEX]*(3);
	}
	
	public double getAverage() {
		// -4 lies below any possible average and marks an empty rating.
		if (nrofratings == 0) return -4;
		return ((double)getSum())/(double)nrofratings;
	}
	
	public int getNrofratings() {
		return nrofratings;
	}
	
	public double getRMS() {
		// With fewer than two results a fixed 6.5 is returned instead of a deviation.
		if (nrofratings < 2) return 6.5; // MAX_RMS=6.5
		double var = 0.0d;
		double av = this.getAverage();
		if (av == -4) 
			return 0;
		var += Math.pow(-3 - av, 2) * nrof[MINUS_THREE_INDEX];
		var += Math.pow(-2 - av, 2) * nrof[MINUS_TWO_INDEX];
		var += Math.pow(-1 - av, 2) * nrof[MINUS_ONE_INDEX];
		var += Math.pow( 1 - av, 2) * nrof[PLUS_ONE_INDEX];
		var += Math.pow( 2 - av, 2) * nrof[PLUS_TWO_INDEX];
		var += Math.pow( 3 - av, 2) * nrof[PLUS_THREE_INDEX];
		// Sample variance over n-1. Example: one -1 and one 3 give average 1, variance (4+4)/1 =
		// 8, deviation about 2.83.
		var /= (nrofratings-1); 
		var = Math.sqrt(var);
		return var;
	}
	
	public String getNrofString() {
		return new String("(" + nrof[MINUS_THREE_INDEX] + "," + nrof[MINUS_TWO_INDEX] + "," + nrof[MINUS_ONE_INDEX] + "," + nrof[PLUS_ONE_INDEX] + "," + nrof[PLUS_TWO_INDEX] + "," + nrof[PLUS_THREE_INDEX] + ")");
	}

	@Override
	public int compareTo(Rating rhs) {
		Rating other = rhs;
		// An empty rating sorts below any non-empty one, whatever the averages.
		if ( nrofratings == 0 ) {
			if (other.nrofratings == 0) 
				return 0;  
			else return -1;
		} else if (other.nrofratings == 0) return 1;
		double myav = getAverage();
		double compav = other.getAverage();
		if (myav > compav) { return 1; }
		if (myav < compav) { return -1; }
		if (myav == compav) {return 0; }
		return 0;
	}
	
	public void merge (Rating other) {
		Rating add = other;
		for (int i=0; i < this.nrof.length; i++) {
			nrof[i] += add.nrof[i];
		}
		// CPU time is not combined here.
		nrofratings += add.nrofratings;
	}
	
	public void merge (int value) {
		// Values outside the six classes, such as 0, only raise the total, so they pull the
		// average toward zero.
		if (value == -3) nrof[0]++;
		else if (value == -2) nrof[1]++;
		else if (value == -1) nrof[2]++;
		else if (value ==  1) nrof[3]++;
		else if (value ==  2) nrof[4]++;
		else if (value ==  3) nrof[5]++;
		nrofratings++;
	}
	
	public void addCpuTime(long cputime) {
		this.cputime += cputime;
	}
	
	public long getCpuTime() {
		return this.cputime;
	}
	
	public double getAvgCpuTime() {
		return ((double)cputime) / ((double)nrofratings);
	}
	
	public String toString() {
		return new String(Double.toString(getAverage()));
	}
	
	public void init(int value) {
		merge(value);
	}
	
	public String get9digitNrofratingsString() {
		StringBuilder ret = new StringBuilder();
		// Left-pads with nine spaces and keeps the last nine characters: 1234 becomes five spaces
		// then 1234, and longer counts lose leading digits.
		ret.append("         " + nrofratings);
		return ret.substring(ret.length()-9);
	}
	
	public String getAvgCpuTimeString() {
		StringBuilder ret=new StringBuilder();
		ret.append(getAvgCpuTime() + "       ");
		// The appended spaces guarantee at least six characters; the first six are kept, e.g.
		// 12345.678 becomes "12345.".
		return ret.substring(0,6);
	}
}
