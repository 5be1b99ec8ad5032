/*
 * Keeps win and total counts of finished Bummerls per day in a TreeMap keyed by the day as a
 * yyyyMMdd integer, so iteration runs in date order. addBummerlResult counts only terminal states
 * and treats a Max win as won. Both gnuplot methods write one line per point as index, day and
 * WonOfTotal.toGnuplotString, either per day or summed over a sliding window of days.
 * zerofilledFromStartDate creates zero entries first, so days without games still appear as
 * points.
 */
package oblevo.schnapsen.util.bummerlstats;

import at.softwisdom.util.FixedLengthWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import oblevo.schnapsen.Conf;

public class DrsStatsAgainstHumans {
	
	/**
	 * Produces the eight-digit day strings that are parsed into the integer map keys.
	 */
	public static final SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	
	private final TreeMap<Integer, WonOfTotal> dailyStats;

	private DrsStatsAgainstHumans(TreeMap<Integer, WonOfTotal> dailyStats) {
		this.dailyStats = dailyStats;
	}
	public DrsStatsAgainstHumans() {
		this.dailyStats = new TreeMap<Integer, WonOfTotal>();
	}
	

	/**
	 * Steps one day at a time from startDate, keeping its time of day, while that instant is still
	 * before the current time, and puts an empty count for each day.
	 */
	public static DrsStatsAgainstHumans zerofilledFromStartDate(Date startDate) {
		TreeMap<Integer, WonOfTotal> zeroFilled = new TreeMap<Integer, WonOfTotal>();
		Date today = new Date();
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(startDate);
		while (gregorianCalendar.getTime().before(today)) {
			zeroFilled.put(new Integer(dateformat.format(gregorianCalendar.getTime())),WonOfTotal.zeroZero());
			gregorianCalendar.add(GregorianCalendar.DAY_OF_YEAR, 1);
		}
		
		return new DrsStatsAgainstHumans(zeroFilled);
	}

	/**
	 * The day must use the same yyyyMMdd integer form as the map keys, or it lands in a separate
	 * entry. Non-terminal states are ignored, and each result puts a new WonOfTotal back into the
	 * map.
	 */
	public void addBummerlResult(Integer day, BummerlState bs) {
		if (bs.isTerminal()) {
			WonOfTotal wonOfTotal = dailyStats.get(day);
			if (bs.isMaxWin()) {
				if (wonOfTotal == null) dailyStats.put(day, WonOfTotal.oneOne());
				else                    dailyStats.put(day, WonOfTotal.incrementWon(wonOfTotal));
			} else {
				if (wonOfTotal == null) dailyStats.put(day, WonOfTotal.zeroOne());
				else                    dailyStats.put(day, WonOfTotal.incrementLost(wonOfTotal));
			}
		}
	}
	
	/**
	 * With windowLength 7 the stats window holds 7 days and the date window 4, so the printed date
	 * is the 4th of those 7, the middle day. Lines start only once 7 days have been seen, and i
	 * starts at 3, the same index toDailyGnuplotString gives that middle day. The counts of the 7
	 * days are combined by WonOfTotal.fromList.
	 */
	public String toDailyGnuplotStringRunningAverage(int windowLength) {
		// the date window is half as long, so its oldest entry is the middle day of the stats window
		FixedLengthWindow<Integer> dateWindow = new FixedLengthWindow<Integer>((int) Math.ceil(windowLength/2.));
		FixedLengthWindow<WonOfTotal> statsWindow = new FixedLengthWindow<WonOfTotal>(windowLength);
		StringBuilder stringBuilder = new StringBuilder();

		int i = (int) Math.floor(windowLength/2.);
		for (Map.Entry<Integer, WonOfTotal> entry: dailyStats.entrySet()) {
			dateWindow.add(entry.getKey());
			statsWindow.add(entry.getValue());

			if (statsWindow.isFilled()) {
				stringBuilder.append(i++);
				stringBuilder.append(" ");
				stringBuilder.append(dateWindow.getOldest());
				stringBuilder.append(" ");
				stringBuilder.append(WonOfTotal.fromList(statsWindow.getValueList()).toGnuplotString());
				stringBuilder.append("\n");
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * The index counts days from 0 in key order, so gaps between dates are not visible in it.
	 */
	public String toDailyGnuplotString() {
		StringBuilder stringBuilder = new StringBuilder();

		int i = 0;
		for (Map.Entry<Integer, WonOfTotal> entry: dailyStats.entrySet()) {
			stringBuilder.append(i++);
			stringBuilder.append(" ");
			stringBuilder.append(entry.getKey());
			stringBuilder.append(" ");
			stringBuilder.append(entry.getValue().toGnuplotString());
			stringBuilder.append("\n");
		}
		return stringBuilder.toString();
	}
	
	/**
	 * One line per day as day:won/total=percent%, the fraction scaled by 100 before formatting.
	 */
	@Override
	public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        
        for (Map.Entry<Integer, WonOfTotal> entry: dailyStats.entrySet()) {
        	stringBuilder.append(entry.getKey());
        	stringBuilder.append(":");
        	WonOfTotal wonOfTotal = entry.getValue();
        	stringBuilder.append(wonOfTotal.won);
        	stringBuilder.append("/");
        	stringBuilder.append(wonOfTotal.total);
        	stringBuilder.append("=");
        	stringBuilder.append(Conf.mpercf.format(wonOfTotal.fractionWon() * 100.));
        	stringBuilder.append('%');
        	stringBuilder.append("\n");
        }
        
        return stringBuilder.toString();
	}
}
