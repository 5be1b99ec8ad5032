package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import oblevo.schnapsen.util.MyReader;

/**
 * This class is the model of the deck of cards.
 */
public class Deck implements Serializable {
	/**
	 * Changing this makes previously serialized Decks unreadable.
	 */
	private static final long serialVersionUID = 104L;
	public static final char separator = ',';
	/**
	 * A regular expression, because it is passed to String.split; an unescaped pipe would match
	 * the empty string and split between every character.
	 */
	public static final String cardListSeparator = "\\|";
	/**
	 * The closed variable can assume the following values:
	 * 0: closed by player 0
	 * 1: closed by player 1
	 * 2: closed automatically (when nrOnDeck == 0)
	 * -1: not closed, still in play
	 */
	public static final int NOT_CLOSED = -1, CLOSED_BY_P0 = 0, CLOSED_BY_P1 = 1, AUTO_CLOSED = 2;
/**
 * This variable contains all card objects
 */
public static final Card[] card ={new Card('P','A',11), new Card('P','Z',10), new Card('P','K',4), new Card('P','D',3), new Card('P','B',2), new Card('H','A',11), new Card('H','Z',10), new Card('H','K',4), new Card('H','D',3), new Card('H','B',2), new Card('K','A',11), new Card('K','Z',10), new Card('K','K',4), new Card('K','D',3), new Card('K','B',2), new Card('T','A',11), new Card('T','Z',10), new Card('T','K',4), new Card('T','D',3), new Card('T','B',2)};
/**
 * This array contains the order of the values of the card in ascending order
 * I.e., an array v is ordered as expected from v[0]=='B' to v[4]=='A'.
 */
public static final char[] vals={'B', 'D', 'K', 'Z', 'A'};
private int nrOnDeck; // the number of cards that have not been drawn yet 
protected int closed; // closing state, see the constants above
protected Card turnup; 
// ---------------------------------------------------------------------------
public Deck () { closed=-1; nrOnDeck=20; turnup=null;}
// ---------------------------------------------------------------------------
public Deck (int closed, Card turnup) { 
    // Assumes the state right after dealing; see deal.
    this.closed=closed; this.turnup=turnup; nrOnDeck=9;}
// ---------------------------------------------------------------------------
public Deck (int nrOnDeck, int closed,  Card turnup) { 
    this.closed=closed; this.turnup=turnup; this.nrOnDeck=nrOnDeck;}
// ---------------------------------------------------------------------------
    public Deck cloneDeck( ) { return new Deck(nrOnDeck, closed, turnup);}
//----------------------------------------------------------------------------
    public static Deck fromTurnupClosingstateNumberondeckString(String s) {
        if (s == null)
            throw new IllegalArgumentException(
                    "Argument must not be null!");
        // String.split drops trailing empty strings, so an input ending in a separator yields
        // fewer than three parts and is rejected below.
        String protoArray[] = s.split(Character.toString(separator));
        if (protoArray.length != 3)
            throw new IllegalArgumentException(
                    "Argument must contain 3 parts separated by '" + 
                            separator + "'");
        // Only the first two characters of this part are read; see getCard(String).
        Card tu = Deck.getCard(protoArray[0]);
        if (tu == null)
            throw new IllegalArgumentException(
                    "Could not read turnup card from String: " +
                    protoArray[0]);
        int cl;
        // Only the first character counts, and an empty middle part throws
        // StringIndexOutOfBoundsException. These letters must stay in step with closedToString.
        if (protoArray[1].charAt(0) == 'O') cl = NOT_CLOSED;
        else if (protoArray[1].charAt(0) == 'I') cl = CLOSED_BY_P0;
        else if (protoArray[1].charAt(0) == 'U') cl = CLOSED_BY_P1;
        else if (protoArray[1].charAt(0) == 'A') cl = AUTO_CLOSED;
        else throw new IllegalArgumentException(
                "Unrecognized closing state: " +
                protoArray[1].charAt(0));
        // Integer.parseInt throws NumberFormatException on non-digits; it is a subclass of
        // IllegalArgumentException, so callers see one exception type for all bad input.
        int nod = Integer.parseInt(protoArray[2]);
        if (nod < 0 || nod > 9) 
            throw new IllegalArgumentException("Number on deck is out of "
                    + "range: " + nod);
        return (new Deck(nod, cl, tu));
    }
    
//----------------------------------------------------------------------------
    /**
     * The number of cards not drawn yet, including the card below the turnup
     */
public int nrOnDeck() {return nrOnDeck;}
// !!! To be used only when evaluating log files--in real play, always use
// getTop()
public void decrNrOnDeck(int i) {nrOnDeck-=i;}
// ---------------------------------------------------------------------------
public Card getTop() {
	if (closed>=0) return null; // must be Stich
	// Both branches hand back the turnup; only the count changes. Starting at 9, nine calls bring
	// the count to 0, and the tenth sets AUTO_CLOSED, after which every call returns null.
	if (nrOnDeck==0) { closed=AUTO_CLOSED; return turnup; }
	nrOnDeck--; return turnup;
}
// ---------------------------------------------------------------------------
public Card exchangeTrumpJack() {
	// The old turnup is saved before it is replaced. getTrumpJack reads the old turnup's suit, so
	// the swapped-in card has the same suit.
	Card retval=turnup; turnup=getTrumpJack(); return retval;}
//----------------------------------------------------------------------------
public Card getTrumpJack() {return getCard(turnup.col,'B');}
// ---------------------------------------------------------------------------
public void setTurnup(Card c) { turnup=c;}
// ---------------------------------------------------------------------------
public Card turnup() { return turnup;}
// ---------------------------------------------------------------------------
public boolean isClosed() {
	// AUTO_CLOSED counts as closed here too.
	if (closed>=0) return true; else return false;
}
//----------------------------------------------------------------------------
/**
 * @return true if closed by one of the players, false otherwise
 */
    public boolean manuallyClosed() {
        // Unlike isClosed, this returns false for AUTO_CLOSED.
        if (closed == CLOSED_BY_P0 || closed == CLOSED_BY_P1) return true;
        else return false;
    }
// ---------------------------------------------------------------------------
public int whoClosed() {
	return closed;
}
// ---------------------------------------------------------------------------
public boolean closedByP0() {
	if (closed==0) return true; else return false;
}
//----------------------------------------------------------------------------
public boolean closedByP1() {
	if (closed==1) return true; else return false;
}
//----------------------------------------------------------------------------
/**
 * @param player The player number to check against the closing state
 */
public boolean closedBy(int player) {
	// Besides player numbers, passing AUTO_CLOSED or NOT_CLOSED also matches those states.
	if (player==closed) return true; else return false;
}
//----------------------------------------------------------------------------
/**
 * @param player The player, who closed the game.
 */
public void close(int player) {closed=player;}
//----------------------------------------------------------------------------
public void deal(Player p0, Player p1) {
    p0.addCard(); p0.addCard(); p0.addCard(); p0.addCard(); p0.addCard();
    p1.addCard(); p1.addCard(); p1.addCard(); p1.addCard(); p1.addCard();
    turnup=MyReader.readCard("Turnup");
    // Ten dealt cards plus the turnup: a fresh deck goes from 20 to 9, the value the two-argument
    // constructor assumes and the upper bound the parser accepts.
    nrOnDeck-=11;
}
//----------------------------------------------------------------------------
/**
 * Returns a reference to the card of suit col and of value val
 * using the German conventions of representing suits and values
 * @param col, val: the suit and the rank of the card to be returned
 * @return Returns a reference to the card of suit col and of value val
 */
public static Card getCard(char col, char val) {
    for (int i=0; i<20; i++) {
        if (val==card[i].val && col==card[i].col)
            return card[i]; 
    }
    // Returns null for any suit or rank letter not in the table.
    return null;
}
// -------------------------------------------------------------------------
/**
 * Returns a reference to the card of suit col, and value val
 * using the English conventions of representing suits and values
 * @param col, val: the suit and the rank of the card to be returned
 * @return Returns a reference to the card of suit col and rank val
 */
public static Card getCardEnglishInitials(char englishCol, char englishVal) {
    char col = Card.englishToGermanSuit(englishCol);
    char val = Card.englishToGermanRank(englishVal);
    return getCard(col, val);
}
// -------------------------------------------------------------------------
/**
 * Returns a reference to the card determined by its suit and 
 * well as its rank encoded in a string using the German conventions.
 * @param cardstring The suit followed by the rank of the card
 */
public static Card getCard(String cardstring) {
    // Only the first two characters are compared, so trailing text is ignored; a shorter string
    // throws StringIndexOutOfBoundsException.
    for (int i=0; i<20; i++) {
        if (cardstring.charAt(0)==card[i].col && 
                cardstring.charAt(1)==card[i].val)
            return card[i]; 
    }
    return null;
}
// -------------------------------------------------------------------------
public static ArrayList<Card> getCardsOfColor(Card argCard) {
    ArrayList<Card> sameColorCards = new ArrayList<>();
    // Includes argCard itself.
    for (int i=0; i<20; ++i)
        if (argCard.sameColor(card[i])) sameColorCards.add(card[i]);
    return sameColorCards;
}
// -------------------------------------------------------------------------
public static ArrayList<Card> getCardsOfColorAboveValue(Card argCard) {
    ArrayList<Card> sameColorCards = new ArrayList<>();
    for (int i=0; i<20; ++i)
        if (argCard.sameColor(card[i]) && 
                argCard.compareTo(card[i]) < 0)
        {
            sameColorCards.add(card[i]);
        }
    return sameColorCards;
}
// -------------------------------------------------------------------------
/**
 * This method expects a String encoding a list of Card's, separated by "|"
 * @param s The String to be decoded into the ArrayList<Card>
 * @return The ArrayList<Card> containing all the cards that make up the list
 * @throws IllegalArgumentException if any of the individual card names is wrong.
 */
public static ArrayList<Card> cardArrayListFromString(String s) {
    ArrayList<Card> cardArrayList = new ArrayList<>();
    if (s != null) {
        // A null argument gives an empty list, but an empty string splits into one empty name, and
        // getCard throws on it.
        String[] stringArray = s.split(Deck.cardListSeparator);
        for (String cardString : stringArray) {
            Card card = null;
            // One unknown name aborts the whole list, so no partial result is returned.
            if ((card = Deck.getCard(cardString)) == null) {
                throw new IllegalArgumentException(cardString + 
                        ": No such card in deck!");
            }
            cardArrayList.add(card);
        }
    }
    return cardArrayList;
}
// -------------------------------------------------------------------------
/**
 * Returns the card which has the barcode bc. The barcode is expected to be
 * the barcode number as a String including its check digit.
 * If no such barcode is found, null is returned.
 */
public static Card getCardBC(String bc) {
	// Each card is accepted under either of two barcode strings. Matching is exact, so the check
	// digit must be included. Results follow the order of the card array.
	if (bc.equals("7777777878783") || bc.equals("7000000000003"))  return card[0];
	if (bc.equals("7777787778783") || bc.equals("7000000000041"))  return card[1];
	if (bc.equals("7777787877783") || bc.equals("7000000000089"))  return card[2];
	if (bc.equals("7777787878773") || bc.equals("7000000000126"))  return card[3];
	if (bc.equals("7778777778783") || bc.equals("7000000000164"))  return card[4];
	if (bc.equals("7778777877783") || bc.equals("7000000000010"))  return card[5];
	if (bc.equals("7778777878773") || bc.equals("7000000000058"))  return card[6];
	if (bc.equals("7778787777783") || bc.equals("7000000000096"))  return card[7];
	if (bc.equals("7778787778773") || bc.equals("7000000000133"))  return card[8];
	if (bc.equals("7778787877773") || bc.equals("7000000000171"))  return card[9];
	if (bc.equals("7877777778783") || bc.equals("7000000000027"))  return card[10];
	if (bc.equals("7877777877783") || bc.equals("7000000000065"))  return card[11];
	if (bc.equals("7877777878773") || bc.equals("7000000000102"))  return card[12];
	if (bc.equals("7877787777783") || bc.equals("7000000000140"))  return card[13];
	if (bc.equals("7877787778773") || bc.equals("7000000000188"))  return card[14];
	if (bc.equals("7877787877773") || bc.equals("7000000000034"))  return card[15];
	if (bc.equals("7878777777783") || bc.equals("7000000000072"))  return card[16];
	if (bc.equals("7878777778773") || bc.equals("7000000000119"))  return card[17];
	if (bc.equals("7878777877773") || bc.equals("7000000000157"))  return card[18];
	if (bc.equals("7878787777773") || bc.equals("7000000000195"))  return card[19];
	return null;
}
//-------------------------------------------------------------------------------
public static Card getCardKC(String bc) {
	// Exact string match, so leading zeros are significant. Unknown codes give null.
	if (bc.equals("0017")) return card[0];
	if (bc.equals("0055")) return card[1];
	if (bc.equals("0093")) return card[2];
	if (bc.equals("0130")) return card[3];
	if (bc.equals("0178")) return card[4];
	if (bc.equals("0024")) return card[5];
	if (bc.equals("0062")) return card[6];
	if (bc.equals("0109")) return card[7];
	if (bc.equals("0147")) return card[8];
	if (bc.equals("0185")) return card[9];
	if (bc.equals("0031")) return card[10];
	if (bc.equals("0079")) return card[11];
	if (bc.equals("0116")) return card[12];
	if (bc.equals("0154")) return card[13];
	if (bc.equals("0208")) return card[14];
	if (bc.equals("0048")) return card[15];
	if (bc.equals("0086")) return card[16];
	if (bc.equals("0123")) return card[17];
	if (bc.equals("0161")) return card[18];
	if (bc.equals("0215")) return card[19];
	return null;
}

//----------------------------------------------------------------------------
public static Card getCardSCHOEC(String bc) {
	// Two-digit strings with a leading zero, so "3" does not match "03".
	if (bc.equals("03")) return card[0];
	if (bc.equals("09")) return card[1];
	if (bc.equals("13")) return card[2];
	if (bc.equals("17")) return card[3];
	if (bc.equals("21")) return card[4];
	if (bc.equals("01")) return card[5];
	if (bc.equals("05")) return card[6];
	if (bc.equals("11")) return card[7];
	if (bc.equals("15")) return card[8];
	if (bc.equals("19")) return card[9];
	if (bc.equals("02")) return card[10];
	if (bc.equals("07")) return card[11];
	if (bc.equals("12")) return card[12];
	if (bc.equals("16")) return card[13];
	if (bc.equals("20")) return card[14];
	if (bc.equals("04")) return card[15];
	if (bc.equals("23")) return card[16];
	if (bc.equals("14")) return card[17];
	if (bc.equals("18")) return card[18];
	if (bc.equals("22")) return card[19];
	return null;
}
//----------------------------------------------------------------------------
/**
 * Returns a String containing the correct message to be displayed on the 
 * deckPanel.
 * Postcondition: the turnup's String if not closed, otherwise the turnup's
 * suit followed by "-" (closed automatically) or "X" (closed manually).
 */
public String get2digitTurnup() {
	// Requires a turnup; a null turnup throws NullPointerException in every branch.
	if (closed<0)   	return turnup.toString();
	// Reached only when closed: the suit letter plus a marker. For example, suit 'H' closed
	// automatically gives "H-".
	if (!manuallyClosed()) 	return new String(turnup.col+"-");
	else					return new String(turnup.col +"X");
}
//----------------------------------------------------------------------------
public static ArrayList<Card> getSameColorList(Card c) {
	ArrayList<Card> ret = new ArrayList<>();
	// Includes c itself; results follow card-array order.
	for (Card l: card) {
		if (c.col == l.col) ret.add(l);
	}
	return ret;
}
//----------------------------------------------------------------------------
public static ArrayList<Card> getSameColorHigherList(Card c) {
	ArrayList<Card> ret = new ArrayList<>();
	for (Card l: card) {
		// Strictly higher by points. For example, ('H','K',4) yields ('H','A') and ('H','Z').
		if (c.col == l.col && c.nval < l.nval) ret.add(l);
	}
	return ret;
}
//----------------------------------------------------------------------------

    /**
     * Returns the String representing this Deck that can be parsed to obtain
     * the turnup, the isClosed status, and the nrOnDeck information.
     * @return The String representing this Deck
     */
    public String parseableString() {
        StringBuilder ret = new StringBuilder();
        // Field order must match fromTurnupClosingstateNumberondeckString: turnup, closing letter,
        // count. The parser accepts counts 0 to 9 only, and it reads the suit and rank letters
        // from the start of the turnup's string form.
        ret.append(turnup).append(separator).append(closedToString()).
                append(separator).append(nrOnDeck);
        return (ret.toString());
    }
//----------------------------------------------------------------------------
    private String closedToString() {
        // These letters must match the parser. Any other value, including NOT_CLOSED, is written
        // as "O".
        if (closed == CLOSED_BY_P0) return new String("I");
        else if (closed == CLOSED_BY_P1) return new String("U");
        else if (closed == AUTO_CLOSED) return new String("A");
        else return "O";
    }
//----------------------------------------------------------------------------
public void applySuitBijection(Map<Character,Character> bijection) {
	// Only the suit is remapped; rank, count and closing state are kept. A suit missing from the
	// map makes get return null, and unboxing it throws NullPointerException.
	turnup = Deck.getCard(
			bijection.get(turnup.getCol()),turnup.getVal());
}
//----------------------------------------------------------------------------
    @Override
    public String toString() {
        // Diagnostic form with the raw closed number; the parser cannot read it.
        return "NrOnDeck "+nrOnDeck+", TU "+turnup+", CLOSED "+closed;
    }
//----------------------------------------------------------------------------
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + nrOnDeck;
        result = 31 * result + closed;
        // Uses the same three fields as equals; a null turnup throws NullPointerException.
        result = 31 * result + turnup.hashCode();
        return result;
    }
//----------------------------------------------------------------------------
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof Deck == false) return false;
        Deck deck = (Deck)o;
        return (this.nrOnDeck == deck.nrOnDeck && this.closed == deck.closed &&
                this.turnup.equals(deck.turnup));
    }
}
