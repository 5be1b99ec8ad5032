package oblevo.schnapsen;

import java.util.Comparator;

/**
 * Comparator for ascending order. Trump comes last, others in deck order.
 */
 class AscTrumpLast implements Comparator<Card> {
	/**
	 * Only the suit of this card is used.
	 */
	Card turnup;
	/**
	 * construct with turnup card for trumpcolor 
	 * @param turnup
	 */
	public AscTrumpLast(Card turnup) {
		this.turnup = turnup;
	}
	
	/**
	 * A trump is always greater than a non-trump. Two trumps are compared by value alone.
	 * Non-trumps are compared by value, then by suit.
	 */
	public int compare(Card c1, Card c2) {
		// trump colors are greater
		if (c1.sameColor(turnup)) {
			if (c2.sameColor(turnup)) {
				// both are trump, decide on value
				if (c1.nval > c2.nval) return 1; else return -1;
			}
			else {
				return 1;
			}
		}
		else {
			// otherwise decide by value, then by color
			if (c2.sameColor(turnup)) return -1;
			if (c1.nval > c2.nval) return 1;
			else if (c1.nval < c2.nval) return -1;
			else
				if ((c1.col != 'T') && (c2.col != 'P') && ((c1.col != 'K') || (c2.col != 'H'))) 
					return 1;
				else
					// same value different colors, color order is T, K, H, P
					return -1;
		}
	}
}
