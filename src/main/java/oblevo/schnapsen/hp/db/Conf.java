/*
 * Shared constants: number and date formats used when rendering pages, plus score helpers that
 * scale a fraction to a percentage-style number. The date formats are shared statics, so their
 * format and parse calls are serialised. Without that, concurrent calls would corrupt the mutable
 * calendar state that SimpleDateFormat keeps.
 */
package oblevo.schnapsen.hp.db;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Conf {

	public final static String base_url = "http://cardgame.example";
	
	public final static DecimalFormat bummerlFormat 		= new DecimalFormat("######0.#");
	public final static DecimalFormat percentFormat 		= new DecimalFormat("###0.#%");
	public final static DecimalFormat percentLongFormat 	= new DecimalFormat("###0.##%");
	public final static DecimalFormat scoreFormat 			= new DecimalFormat("#0.0000");
	public final static DecimalFormat score100Format 		= new DecimalFormat("###0.#");
	public final static DecimalFormat score100LongFormat 	= new DecimalFormat("###0.##");
	public final static DecimalFormat longScoreFormat 		= new DecimalFormat("#0.000000");
	public final static DateFormat dateTimeFormat 			= new SynchronizedDateFormat("dd.MM.yyyy', 'HH:mm:ss");
	public final static DateFormat dateFormat 				= new SynchronizedDateFormat("dd.MM.yyyy");

	/**
	 * Only these two overloads are locked, because the other format and parse methods of
	 * DateFormat delegate to them.
	 */
	private static class SynchronizedDateFormat extends SimpleDateFormat {
		SynchronizedDateFormat(String pattern) {
			super(pattern);
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	}

	
	/**
	 * Scales by 100 and clamps negatives to 0 before formatting: 0.1234 gives 12.34, printed as
	 * "12.3", and -0.2 gives "0".
	 */
	public static String formatScore(double score) {
		double s = score * 100;
		return score100Format.format(Math.max(s, 0));
	}

	public static String formatLongScore(double score) {
		double s = score * 100;
		return score100LongFormat.format(Math.max(s, 0));
	}

}
