package at.softwisdom.eam;

import java.text.DecimalFormat;

/**
 * The value of a position under the error allowing minimax (EAM), seen from the maximizing
 * player, with three components:
 *
 * payoff             the usual minimax value (game points won by the maximizing player)
 * relFreqOfError     the relative frequency of the minimizing player's moves that miss the payoff
 * minGainOnError     the minimum gain over the payoff when such an error is made
 *
 * Two EamValues are compared (differences of relFreqOfError up to INDIFFERENCE_TRESHOLD counting
 * as 0)
 * - first by payoff
 * - then by relFreqOfError, a higher frequency ranking higher
 * - then by minGainOnError
 */
public class EamValue implements Comparable<EamValue> {

	/** Two frequencies are counted to be the same if they differ only by INDIFFERENCE_TRESHOLD */
	public static final double INDIFFERENCE_TRESHOLD = 1e-10;

	private final int payoff;
	private final double relFreqOfError;
	private final int minGainOnError;

	protected EamValue(int payoff, double relFreqOfError, int minGainOnError) {
		this.payoff = payoff;
		this.relFreqOfError = relFreqOfError;
		this.minGainOnError = minGainOnError;
	}

	/**
	 * Factory method, which checks for validity: the frequency lies in [0, 1] (up to
	 * INDIFFERENCE_TRESHOLD) and the gain is not negative.
	 */
	public static EamValue fromValues(int payoff, double relFreqOfError, int minGainOnError) {
		checkValues(relFreqOfError, minGainOnError);
		return new EamValue(payoff, relFreqOfError, minGainOnError);
	}

	static void checkValues(double relFreqOfError, int minGainOnError) {
		if (!(relFreqOfError >= -INDIFFERENCE_TRESHOLD && relFreqOfError <= 1 + INDIFFERENCE_TRESHOLD && minGainOnError >= 0)) {
			throw new IllegalStateException("EamValue is not allowed to take the values (" + relFreqOfError + ", " + minGainOnError + ")");
		}
	}

	public int getPayoff() {
		return payoff;
	}

	public double getRelFreqOfError() {
		return relFreqOfError;
	}

	public int getMinGainOnError() {
		return minGainOnError;
	}

	/**
	 * Caps this value to the limits lo and hi of a search window, e.g. the points the two players
	 * still need in a Bummerl. The payoff is clamped to [lo, hi] and the gain on error to what
	 * remains up to hi; an error that gains nothing within the limits is no error, so frequency
	 * and gain become 0. For example (1, 0.5, 2) capped to [-2, 2] gives (1, 0.5, 1), and (3,
	 * 0.5, 1) gives (2, 0, 0).
	 */
	public EamValue capLimits(int lo, int hi) {
		int p = Math.max(lo, Math.min(hi, payoff));
		// long, so payoffs near Integer.MIN_VALUE or MAX_VALUE do not overflow
		long gain = Math.min(hi, (long) payoff + minGainOnError) - p;
		if (gain <= 0) {
			return new EamValue(p, 0, 0);
		}
		return new EamValue(p, relFreqOfError, (int) gain);
	}

	/**
	 * implements the ordering of the EamValues.
	 */
	@Override
	public int compareTo(EamValue eamValue) {
		// greatest payoff is good
		if (payoff != eamValue.payoff) return payoff < eamValue.payoff ? -1 : 1;
		// a higher relative frequency of error ranks higher
		if (relFreqOfError - eamValue.relFreqOfError > INDIFFERENCE_TRESHOLD) return 1;
		if (eamValue.relFreqOfError - relFreqOfError > INDIFFERENCE_TRESHOLD) return -1;
		// if frequencies are equal a higher minimum gain on error ranks higher
		return Integer.compare(minGainOnError, eamValue.minGainOnError);
	}

	/**
	 * string for debug output, "payoff,relFreqOfError,minGainOnError".
	 */
	@Override
	public String toString() {
		// A new format per call, because consumer threads log their ratings at the same time and
		// DecimalFormat is not thread safe. Up to 10 digits, so 1/3 prints as 0.3333333333.
		return payoff + "," + new DecimalFormat("0.##########").format(relFreqOfError) + "," + minGainOnError;
	}
}
