/*
 * Orders cards for sorting so that every card of the turnup's suit comes after all other cards.
 * Within each group, higher nval comes first; non-trump cards of equal nval are ordered by a fixed
 * suit rule.
 */
package oblevo.schnapsen;

import java.util.Comparator;

class DescTrumpLast implements Comparator<Card> {
    /**
     * Only the suit of this card is consulted when comparing.
     */
    Card turnup;
// -------------------------------------------------------------------------
    public DescTrumpLast(Card turnup) {
        this.turnup=turnup;
    }
// -------------------------------------------------------------------------
    @Override
    public int compare(Card c1, Card c2) {
    // return negative if c1 is to be ordered before c2,
    // positive otherwise; trumps are ordered last
        if (c1.sameColor(turnup)) {
            if (c2.sameColor(turnup)) {
                if (c1.nval>c2.nval) return -1; else return 1;
            } else {
                return 1;
            }
        } else if (c2.sameColor(turnup)) {
        	return -1;
        } else {
            // Example tie: c1 in 'P' and c2 in 'H' with equal nval gives -1, so the 'P' card sorts
            // first.
            if (c1.nval>c2.nval) return -1;
            else if (c1.nval<c2.nval) return 1;
            else if ((c1.col!='T'&&c2.col!='P')&&!(c1.col=='K'&&c2.col=='H'))
            	return -1;
            else return 1;
        }
    }
}
//-------------------------------------------------------------------------------
