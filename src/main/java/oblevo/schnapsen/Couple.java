/*
 * Static helpers for K and D pairs of one colour: they test a pair, score it 40 in the trump
 * colour and 20 otherwise, and find a card's partner in FiDeck.card.
 */
package oblevo.schnapsen;

public class Couple {
	public static boolean isCouple( Card c1, Card c2 ) {
		return c1.col == c2.col &&  ( (c1.val=='K' && c2.val=='D') || (c1.val=='D' && c2.val=='K') ); 
	}
	
	public static int getValue( Card single, Card trump ) {		// Single
		if ( trump.col == single.col )
			return 40;
		else
			return 20;
	}
	
	/**
	 * Finds koq by reference and relies on FiDeck.card holding each D right after its K; a card
	 * not found, or neither K nor D, gives null.
	 */
	public static Card getPartner( Card koq ) {
		for ( int i=0; i<20; i++ )
		if ( koq == FiDeck.card[i] )
			if ( koq.val == 'K' )
				return FiDeck.card[i+1];
			else
			if ( koq.val == 'D' )
				return FiDeck.card[i-1];
		return null;
	}
	
	public static int getCoupleValue( Card c1, Card c2, Card trump ) { // Couple
		if ( c1.col != c2.col )
			return 0;
		if ( (c1.val=='K' && c2.val=='D') || (c1.val=='D' && c2.val=='K') )
			if ( c1.col == trump.col )
				return 40;
			else
				return 20;
		else
			return 0;
	}
}
