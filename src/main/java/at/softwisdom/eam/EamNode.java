package at.softwisdom.eam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a two player game tree, searched by plain alpha-beta or by the error allowing
 * minimax (EAM). Values are seen from the maximizing player. A subclass wraps a game state and
 * hands out its children: initChildrenCycle must run before hasNextChild, nextChild and
 * nrOfChildren.
 *
 * The EAM lets the minimizing player err: a min node's value is the lowest payoff of its children,
 * the relative frequency of children that miss it (a child at the lowest payoff counting with its
 * own frequency) and the minimal gain such an error brings. Max nodes take the greatest child in
 * the EamValue order, so of two moves with equal payoff the one leaving the opponent more chances
 * to err is preferred. The hybrid searches run the EAM near the root only and plain alpha-beta
 * below.
 */
public abstract class EamNode {

	/** At most how many plies are left until the game is over. */
	public abstract int maxPlyLeft();

	/** A description of the state, for output. */
	public abstract String getStatus();

	public abstract boolean terminal();

	/** True if the maximizing player moves next. */
	public abstract boolean isMax();

	/** The payoff of a terminal node; elsewhere taken as the node's estimate when depth runs out. */
	public abstract int getValue();

	public abstract void initChildrenCycle();

	public abstract boolean hasNextChild();

	public abstract EamNode nextChild();

	public abstract int nrOfChildren();

	/**
	 * Plain minimax with alpha-beta pruning, searching depth plies at most. The result is exact
	 * when it lies strictly inside the window; at or below alpha it only says the value is not
	 * above alpha, at or above beta that it is not below beta.
	 */
	public int minimaxAlphabeta(int alpha, int beta, int depth) {
		if (terminal() || depth == 0) return getValue();
		initChildrenCycle();
		if (isMax()) {
			while (hasNextChild()) {
				alpha = Math.max(alpha, nextChild().minimaxAlphabeta(alpha, beta, depth - 1));
				if (beta <= alpha) break;
			}
			return alpha;
		} else {
			while (hasNextChild()) {
				beta = Math.min(beta, nextChild().minimaxAlphabeta(alpha, beta, depth - 1));
				if (beta <= alpha) break;
			}
			return beta;
		}
	}

	/**
	 * EAM for the first eamDepth plies, plain alpha-beta below (its values with frequency and gain
	 * 0). A negative eamDepth runs the EAM to the end. The window [alpha, beta] bounds the payoffs
	 * that matter: payoffs are taken as clamped to it, so errors that lift a payoff below alpha up
	 * to alpha or above still count, and gains count up to beta only.
	 */
	public EamValue errorAllowingAlphabetaHybrid(int alpha, int beta, int eamDepth, int depth) {
		return errorAllowingAlphabeta(alpha, beta, alpha, eamDepth, depth, false);
	}

	/**
	 * Like errorAllowingAlphabetaHybrid, but the EAM runs until the minimizing player has made
	 * minDecisions decisions, counting only min nodes with more than one child.
	 */
	public EamValue errorAllowingAlphabetaHybridByMinDecisions(int alpha, int beta, int minDecisions, int depth) {
		return errorAllowingAlphabeta(alpha, beta, alpha, minDecisions, depth, true);
	}

	/**
	 * lo and hi are the window of the search, alpha the best payoff a max node above already has.
	 * The values are fail-soft: a max node returns its best child, even below alpha, so a min
	 * parent can tell a line it may drop from one at alpha's payoff, where frequencies still
	 * count. A min node stops at the first child below alpha (the max player above has a better
	 * line) and returns that child; it searches every other child for the gain on error. A max
	 * node stops at hi, which no value can exceed.
	 */
	private EamValue errorAllowingAlphabeta(int lo, int hi, int alpha, int eamBudget, int depth, boolean byMinDecisions) {
		if (terminal() || depth == 0) return EamValue.fromValues(clamp(getValue(), lo, hi), 0, 0);
		if (eamBudget == 0) {
			// The window is widened by one below alpha, so a result equal to alpha is exact and
			// one below alpha makes the min parent stop.
			return EamValue.fromValues(clamp(minimaxAlphabeta(alpha == Integer.MIN_VALUE ? alpha : alpha - 1, hi, depth), lo, hi), 0, 0);
		}
		initChildrenCycle();
		if (isMax()) {
			int childBudget = byMinDecisions ? eamBudget : eamBudget - 1;
			EamValue best = null;
			while (hasNextChild()) {
				EamValue sval = nextChild().errorAllowingAlphabeta(lo, hi, alpha, childBudget, depth - 1, byMinDecisions);
				if (best == null || best.compareTo(sval) < 0) best = sval;
				alpha = Math.max(alpha, sval.getPayoff());
				if (hi <= alpha) break;
			}
			return best;
		} else {
			int nrOfChildren = nrOfChildren();
			int childBudget = byMinDecisions && nrOfChildren < 2 ? eamBudget : eamBudget - 1;
			int lowestPayoff = 0;
			boolean first = true;
			List<Integer> aHat = new ArrayList<Integer>();
			double fsum = 0;
			while (hasNextChild()) {
				EamValue sval = nextChild().errorAllowingAlphabeta(lo, hi, alpha, childBudget, depth - 1, byMinDecisions);
				int val = sval.getPayoff();
				if (val < alpha) return sval;
				if (first || val < lowestPayoff) {
					// Children that held the previous lowest payoff now count entirely as errors,
					// with their gain over the new lowest; so do all higher ones, whose gains are
					// larger still and may be dropped.
					fsum = 1 - sval.getRelFreqOfError();
					aHat = new ArrayList<Integer>();
					if (!first) aHat.add(lowestPayoff - val);
					if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
					lowestPayoff = val;
					first = false;
				} else if (val == lowestPayoff) {
					// A lowest-payoff child adds its own minimal gain only when it is positive,
					// since 0 means it had no error branch.
					if (sval.getMinGainOnError() > 0) aHat.add(sval.getMinGainOnError());
					fsum += 1 - sval.getRelFreqOfError();
				} else aHat.add(val - lowestPayoff);
			}
			int mgoe = 0;
			if (!aHat.isEmpty()) mgoe = Collections.min(aHat);

			// Example: 4 children, two at -1 with no errors of their own and two at 1, give fsum 2
			// and frequency 1 - 2/4 = 0.5; the minimal gain is 1 - (-1) = 2.
			return EamValue.fromValues(lowestPayoff, 1 - fsum / nrOfChildren, mgoe);
		}
	}

	private static int clamp(int value, int lo, int hi) {
		return Math.max(lo, Math.min(hi, value));
	}
}
