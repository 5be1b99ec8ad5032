package at.softwisdom.eam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The searches of EamNode on small hand-made trees. Expected EamValues are worked out by hand:
 * a min node gives its lowest payoff, the share of children missing it (a lowest child counting
 * with its own frequency) and the smallest gain of such a miss.
 */
public class EamNodeTest {

	/** A node of a fixed tree; it counts the children it hands out. */
	private static final class Node extends EamNode {
		private final boolean max;
		private final boolean term;
		private final int value;
		private final Node[] children;
		private int next;
		int visits;

		private Node(boolean max, boolean term, int value, Node... children) {
			this.max = max;
			this.term = term;
			this.value = value;
			this.children = children;
		}

		public int maxPlyLeft() { return 0; }
		public String getStatus() { return ""; }
		public boolean terminal() { return term; }
		public boolean isMax() { return max; }
		public int getValue() { return value; }
		public void initChildrenCycle() { next = 0; }
		public boolean hasNextChild() { return next < children.length; }
		public EamNode nextChild() { children[next].visits++; return children[next++]; }
		public int nrOfChildren() { return children.length; }
	}

	private static Node leaf(int value) { return new Node(false, true, value); }
	private static Node max(Node... children) { return new Node(true, false, -99, children); }
	private static Node min(Node... children) { return new Node(false, false, -99, children); }

	private static final int MIN = Integer.MIN_VALUE, MAX = Integer.MAX_VALUE;

	private static void assertEam(int payoff, double relFreqOfError, int minGainOnError, EamValue v) {
		assertEquals("payoff of " + v, payoff, v.getPayoff());
		assertEquals("frequency of " + v, relFreqOfError, v.getRelFreqOfError(), 1e-9);
		assertEquals("gain of " + v, minGainOnError, v.getMinGainOnError());
	}

	@Test
	public void errorAllowingPrefersTheMoveWhereTheOpponentCanErrWherePlainAlphabetaSeesATie() {
		// B leaves the opponent two moves out of three that give away 2 or 3 points.
		Node root = max(min(leaf(0), leaf(0)), min(leaf(0), leaf(2), leaf(3)));
		assertEquals(0, root.minimaxAlphabeta(MIN, MAX, MAX));
		assertEam(0, 2.0 / 3, 2, root.errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
		// with an EAM depth of 0 the whole tree is searched plainly
		assertEam(0, 0, 0, root.errorAllowingAlphabetaHybrid(MIN, MAX, 0, MAX));
	}

	@Test
	public void lowestChildsOwnErrorsCount() {
		// The first child reaches the lowest payoff 0 only with frequency 0.5 (else 2), the second
		// always: frequency 1 - (0.5 + 1) / 2 = 0.25, gain 2. The lower third child then makes
		// both errors with gain 1.
		assertEam(0, 0.25, 2, max(min(max(min(leaf(0), leaf(2))), leaf(0))).errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
		assertEam(-1, 2.0 / 3, 1, min(max(min(leaf(0), leaf(2))), leaf(0), leaf(-1)).errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
	}

	@Test
	public void branchesBelowAlphaAreCutAndDoNotRaiseTheValue() {
		Node cut = leaf(5);
		// Plain: once the second min node sees 2 below 3, its last child is not searched.
		assertEquals(3, max(min(leaf(3), leaf(4)), min(leaf(2), cut)).minimaxAlphabeta(MIN, MAX, MAX));
		assertEquals(0, cut.visits);
		// EAM the same, as the 2 already puts the second move below (3, 0.5, 1).
		assertEam(3, 0.5, 1, max(min(leaf(3), leaf(4)), min(leaf(2), cut)).errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
		assertEquals(0, cut.visits);
		// Below the second move the opponent can reach -1 < 0. Were that line passed up as 0, the
		// second move would seem better than the first (0, 0.5, 1), with (0, 2/3, 2).
		assertEam(0, 0.5, 1, max(min(leaf(0), leaf(1)), min(max(min(leaf(-1), leaf(5))), leaf(2), leaf(3))).errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
		// the same where that line lies below the EAM depth and is searched plainly
		assertEam(0, 0.5, 1, max(min(leaf(0), leaf(1)), min(max(min(leaf(-1), leaf(5))), leaf(2), leaf(3))).errorAllowingAlphabetaHybrid(MIN, MAX, 2, MAX));
	}

	@Test
	public void searchWithinTheNeedsWindowCapsLikeAFullSearch() {
		// As the raters do: search in [-opNeed, iNeed] = [-2, 2], then capLimits.
		Node unneeded = leaf(9);
		Node root = max(min(leaf(3), leaf(4)), min(leaf(5), unneeded));
		assertEam(2, 0, 0, root.errorAllowingAlphabetaHybrid(-2, 2, -1, MAX).capLimits(-2, 2));
		assertEquals(0, unneeded.visits);
		assertEam(2, 0, 0, root.errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX).capLimits(-2, 2));
		// Payoffs count as clamped to the window: gains up to 2 only, and a -3 is a -2 the
		// opponent's error still lifts by 3.
		assertEam(1, 0.5, 1, max(min(leaf(1), leaf(4))).errorAllowingAlphabetaHybrid(-2, 2, -1, MAX).capLimits(-2, 2));
		assertEam(-2, 0.5, 3, min(leaf(-3), leaf(1)).errorAllowingAlphabetaHybrid(-2, 2, -1, MAX).capLimits(-2, 2));
		assertEam(-2, 0, 0, min(leaf(-3), leaf(-2)).errorAllowingAlphabetaHybrid(-2, 2, -1, MAX).capLimits(-2, 2));
	}

	@Test
	public void terminalNodesAreNotExpanded() {
		Node child = leaf(7);
		Node checkout = new Node(true, true, -1, child);
		assertEquals(-1, max(checkout).minimaxAlphabeta(MIN, MAX, MAX));
		assertEam(-1, 0, 0, min(checkout, leaf(-1)).errorAllowingAlphabetaHybrid(MIN, MAX, -1, MAX));
		assertEquals(0, child.visits);
	}

	@Test
	public void depthLimits() {
		// Plain: at depth 0 the inner node's own value is taken.
		Node inner = new Node(false, false, 1, leaf(5));
		assertEquals(1, max(inner).minimaxAlphabeta(MIN, MAX, 1));
		assertEquals(5, max(inner).minimaxAlphabeta(MIN, MAX, 2));
		// EAM depth 2 sees the errors of the first min nodes only, depth 4 those below too.
		Node root = max(min(leaf(0), leaf(0), leaf(2)), min(max(min(leaf(0), leaf(1))), max(min(leaf(0), leaf(1)))));
		assertEam(0, 1.0 / 3, 2, root.errorAllowingAlphabetaHybrid(MIN, MAX, 2, MAX));
		assertEam(0, 0.5, 1, root.errorAllowingAlphabetaHybrid(MIN, MAX, 4, MAX));
		// By decisions: the forced min node (one child) does not use up the one decision.
		Node forced = min(max(min(leaf(0), leaf(2))));
		assertEam(0, 0, 0, forced.errorAllowingAlphabetaHybrid(MIN, MAX, 1, MAX));
		assertEam(0, 0.5, 2, forced.errorAllowingAlphabetaHybridByMinDecisions(MIN, MAX, 1, MAX));
		assertEam(0, 0, 0, min(leaf(0), max(min(leaf(0), leaf(2)))).errorAllowingAlphabetaHybridByMinDecisions(MIN, MAX, 1, MAX));
	}
}
