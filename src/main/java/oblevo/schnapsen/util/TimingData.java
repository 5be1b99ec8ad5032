package oblevo.schnapsen.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Class holding and printing timing data of situation analysis.
 *
 */
public class TimingData {
	private static DecimalFormat totalSeconds = new DecimalFormat("0.0");
	private static DecimalFormat perSeconds = new DecimalFormat("0.000");
	private List<DataSet> list;
	/**
	 * Constructor, initializing the data set list.
	 */
	public TimingData() {
		this.list = new ArrayList<>();
		// Index 0 is the total row. addTiming feeds every sample into it, and toString prints it
		// last.
		list.add(new DataSet(-1, false, false)); // total values
		list.add(new DataSet(0, true, true)); // leading, closed
		list.add(new DataSet(0, false, true)); // responsive, closed
		// i = 1, 3, 5, 7 gives all four leading/closed combinations. Deck count 0 has only closed
		// rows, and 9 has no leading-closed row.
		for (int i = 1; i < 9; i+=2) {
			list.add(new DataSet(i, true, true)); // leading, closed
			list.add(new DataSet(i, false, true)); // responsive, closed
			list.add(new DataSet(i, true, false)); // leading, open
			list.add(new DataSet(i, false, false)); // responsive, open
		}
		list.add(new DataSet(9, false, true)); // responsive, closed
		list.add(new DataSet(9, true, false)); // leading, open
		list.add(new DataSet(9, false, false)); // responsive, open
	}
	
	/**
	 * add timing data to list
	 * @param nrOnDeck
	 * @param leading
	 * @param closed
	 * @param worlds
	 * @param milliSeconds
	 */
	public void addTiming(int nrOnDeck, boolean leading, boolean closed, int worlds, double milliSeconds) {
		// A sample goes to its matching category and to the total. A combination without a row,
		// such as nrOnDeck 2 or 0 with open, shows only in the total.
		for (DataSet dataSet:list) {
			if ((dataSet.nrOnDeck == nrOnDeck && dataSet.leading == leading && dataSet.closed == closed) || dataSet.nrOnDeck == -1) {
				dataSet.addTiming(worlds, milliSeconds);
			}
		}
	}

	/**
	 * pad input number with leading spaces to specified length
	 * @param number
	 * @param length
	 * @return
	 */
	public static String padTo(Number number,int length){
	    StringBuilder stringBuilder=new StringBuilder();
	    stringBuilder.append(String.valueOf(number));
	    while (stringBuilder.length()<length){
	    	stringBuilder.insert(0,  " ");
	    }
	    return stringBuilder.toString();
	}
	/**
	 * pad input number with leading spaces to specified length
	 * @param number
	 * @param length
	 * @return
	 */
	public static String padTo(String number,int length){
	    StringBuilder stringBuilder=new StringBuilder();
	    stringBuilder.append(String.valueOf(number));
	    while (stringBuilder.length()<length){
	    	stringBuilder.insert(0, " ");
	    }
	    return stringBuilder.toString();
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		Iterator<DataSet> it = list.iterator();
		// Skips the total row so it can be appended after the categories.
		it.next();
		while (it.hasNext()) {
			ret.append(it.next()+"\n");
		}
		ret.append(list.get(0).toString());
		return ret.toString();
	}
	
	/**
	 * Class holding timing data of one "nrOnDeck, leading/responsive, closed/open" category.
	 *
	 */
	public class DataSet {
		private final int nrOnDeck;
		private final boolean leading;
		private final boolean closed;
		private int decisions;
		private int worlds;
		private double milliSeconds;
		
		public DataSet(int nrOnDeck, boolean leading, boolean closed) {
			this.nrOnDeck = nrOnDeck;
			this.leading = leading;
			this.closed = closed;
			decisions = 0;
			worlds = 0;
			milliSeconds = 0;
		}
		
		public void addTiming (int worlds, double milliSeconds) {
			decisions++;
			this.worlds += worlds;
			this.milliSeconds += milliSeconds;
		}
		
		@Override
		public String toString() {
			StringBuilder ret = new StringBuilder();
			if (nrOnDeck == -1) {
				ret.append("TOT");
			} else {
				ret.append(nrOnDeck);
				if (leading) {
					ret.append("L");
				} else {
					ret.append("R");
				}
				if (closed) {
					ret.append("X");
				} else {
					ret.append("-");
				}
			}
			// Columns are decisions, worlds, total seconds, ms per decision and ms per world. For
			// example, 2500 ms over 10 decisions prints "2.5" and "250.0". A zero count yields NaN
			// or infinity, not an exception.
			ret.append(" "+padTo(decisions, 4));
			ret.append(" "+padTo(worlds, 7));
			ret.append(" "+padTo(totalSeconds.format(milliSeconds/1000.), 7));
			ret.append(" "+padTo(totalSeconds.format(milliSeconds/decisions), 7));
			ret.append(" "+padTo(totalSeconds.format(milliSeconds/worlds), 6));
			return ret.toString();
		}
	}
}
