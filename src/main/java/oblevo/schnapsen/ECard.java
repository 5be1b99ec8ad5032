package oblevo.schnapsen;

/**
 * This class represents an open card with its suit and rank.
 */
// first letter suit, second letter rank
// Playing cards use the encoding of German card suits
public enum ECard
{
    /**
     * Declaration order matches Deck.card.
     */
    PA('P','A',11), PZ('P','Z',10), PK('P','K',4), PD('P','D',3), PB('P','B',2),
    HA('H','A',11), HZ('H','Z',10), HK('H','K',4), HD('H','D',3), HB('H','B',2),
    KA('K','A',11), KZ('K','Z',10), KK('K','K',4), KD('K','D',3), KB('K','B',2),
    TA('T','A',11), TZ('T','Z',10), TK('T','K',4), TD('T','D',3), TB('T','B',2);

    public final char   col;  //Col: P(ique), H(erz), K (reuz), T(refle)
    public final char   val;  //Card value: B, D, K, Z, A
    /**
     * Points also give the rank order: B 2, D 3, K 4, Z 10, A 11.
     */
    public final int    nval; // Natural number value: B=2, ..., A=11

    ECard(char col, char val, int nval)
    {
        this.col=col;
        this.val=val;
        this.nval=nval;
    }

    public boolean sameColor(ECard c) {return col==c.col;}
    public boolean isTrumpJack(ECard anytrump)
    {
        // True for the B of the argument's suit; any card of that suit may be passed.
        return (val=='B' && col==anytrump.col);
    }
}
