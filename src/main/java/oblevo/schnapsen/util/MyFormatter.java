/*
 * Static helpers that turn numbers into short, fixed-width strings for progress and result lines.
 * The DecimalFormat fields are shared by all calls. percentDone and intTo3Digits squeeze large
 * counts into about three characters using k, M and G suffixes, and the two calculatedTree methods
 * build on calculatedLine to add search details.
 */
package oblevo.schnapsen.util;

import java.text.DecimalFormat;

import oblevo.schnapsen.Conf;

public class MyFormatter {

	private static final DecimalFormat avgf = new DecimalFormat("0.00");
	private static final DecimalFormat rmsf = new DecimalFormat("0.0");
	private static final DecimalFormat d2 = new DecimalFormat("00");
	private static final DecimalFormat rating = new DecimalFormat("0.##");

	public static String avgformat(double d) {
		return avgf.format(d).toString();
	}

	public static String rmsformat(double d) {
		return rmsf.format(d).toString();
	}

	public static String ratingformat(double d) {
		return rating.format(d).toString();
	}

	/**
	 * Above 1, the value is shown as a percentage; at or below 1, the counter is shown instead in
	 * a three-character slot. For example 5 gives "  5", 2500 gives " 2k", 450000 gives ".4M" and
	 * 3000000 gives " 3M". Only a value of exactly 100 prints "all".
	 */
	public static String percentDone(double val, long counter) {
		StringBuilder retval = new StringBuilder();
		if (val == 100) {
			retval.append("all");
		} else if (val > 99) {
			retval.append("99+");
		} else if (val > 1) {
			// d2 rounds to a whole number with at least two digits, so 42.3 gives "42%" and 5.0
			// gives "05%".
			retval.append(d2.format(val) + "%");
		} else {
			if (counter < 1000) {
				if (counter < 10) {
					retval.append("  " + counter);
				} else if (counter < 100) {
					retval.append(" " + counter);
				} else {
					retval.append(counter);
				}
			} else if (counter < 100000) {
				counter = counter / 1000;
				if (counter < 10) {
					retval.append(" " + counter + "k");
				} else {
					retval.append(counter + "k");
				}
			} else if (counter < 1000000) {
				retval.append("." + (counter / 100000) + "M");
			} else {
				counter = counter / 1000000;
				if (counter < 10) {
					retval.append(" " + counter + "M");
				} else {
					retval.append(counter + "M");
				}
			}
		}
		return retval.toString();
	}

	/**
	 * Uses the same scale as percentDone's counter branch, extended to G. For example 45000 gives
	 * "45k" and 750000000 gives ".7G". Values below 10, negatives included, only get two leading
	 * spaces.
	 */
	public static String intTo3Digits(long i) {
		StringBuilder ret = new StringBuilder();
		if (i < 10) {
			ret.append("  " + i);
		} else if (i < 100) {
			ret.append(" " + i);
		} else if (i < 1000) {
			ret.append(i);
		} else if (i < 10000) {
			ret.append(" " + (i / 1000) + "k");
		} else if (i < 100000) {
			ret.append((i / 1000) + "k");
		} else if (i < 1000000) {
			ret.append("." + (i / 100000) + "M");
		} else if (i < 10000000) {
			ret.append(" " + (i / 1000000) + "M");
		} else if (i < 100000000) {
			ret.append((i / 1000000) + "M");
		} else if (i < 1000000000) {
			ret.append("." + (i / 100000000) + "G");
		} else if (i < 10000000000L) {
			ret.append(" " + (i / 1000000000) + "G");
		} else {
			ret.append((i / 1000000000) + "G");
		}
		return ret.toString();
	}

	/**
	 * Appends 40 spaces and cuts the result to exactly n characters, so longer strings are
	 * truncated. An n larger than s.length() + 40 makes substring throw.
	 */
	public static String padTo(String s, int n) {
		StringBuilder ret = new StringBuilder();
		ret.append(s);
		ret.append("                                        ");
		return ret.substring(0, n);
	}

	/**
	 * Shows c out of of as a percentage using Conf.lpercf. The division is done in double, so an
	 * of of 0 does not throw.
	 */
	public static String calculatedLine(long c, long of) {
		StringBuilder sbp = new StringBuilder();
		sbp.append("Calculated: (");
		sbp.append(c);
		sbp.append('/');
		sbp.append(of);
		sbp.append('=');
		sbp.append(Conf.lpercf.format(c * 100.0 / of));
		sbp.append("%)");
		return sbp.toString();
	}

	public static String calculatedTreeDepthLine(long c, long of, int depth) {
		StringBuilder ret = new StringBuilder();
		ret.append(calculatedLine(c, of));
		ret.append(", treeDepth: ");
		ret.append(depth);
		return ret.toString();
	}

	/**
	 * Writes X when closed is true and O otherwise, then the depth limit, the depth reached and
	 * the tree node count.
	 */
	public static String calculatedTreeDepthNodesLine(long c, long of, boolean closed,
			int depthLimit, int realDepth, int treeNodes) {
		StringBuilder ret = new StringBuilder();
		ret.append(calculatedLine(c, of));
		ret.append(", ");
		if (closed) {
			ret.append("X");
		} else {
			ret.append("O");
		}
		ret.append(", depthLimit: ");
		ret.append(depthLimit);
		ret.append(", depth: ");
		ret.append(realDepth);
		ret.append(", treeNodes: ");
		ret.append(treeNodes);
		return ret.toString();
	}
}
