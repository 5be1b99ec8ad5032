/*
 * Adds one bummerl result on each of four days and checks the running average over a three-day
 * window.
 */
package oblevo.schnapsen.util.bummerlstats;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The running average covers the last days only: the window drops its oldest day. */
public class DrsStatsAgainstHumansTest {

	@Test
	public void runningAverageDropsTheOldestDay() {
		DrsStatsAgainstHumans stats = new DrsStatsAgainstHumans();
		BummerlState won = BummerlState.fromValues(0, 3);
		BummerlState lost = BummerlState.fromValues(2, 0);
		stats.addBummerlResult(20200101, won);
		stats.addBummerlResult(20200102, lost);
		stats.addBummerlResult(20200103, lost);
		stats.addBummerlResult(20200104, lost);
		String firstWindow = WonOfTotal.fromList(Arrays.asList(WonOfTotal.oneOne(), WonOfTotal.zeroOne(),
				WonOfTotal.zeroOne())).toGnuplotString();
		String secondWindow = WonOfTotal.fromList(Arrays.asList(WonOfTotal.zeroOne(), WonOfTotal.zeroOne(),
				WonOfTotal.zeroOne())).toGnuplotString();
		// A three-day window over four days gives two lines, each numbered and dated with its
		// middle day. The first covers the win and two losses; the second covers three losses.
		assertEquals("1 20200102 " + firstWindow + "\n2 20200103 " + secondWindow + "\n",
				stats.toDailyGnuplotStringRunningAverage(3));
	}
}
