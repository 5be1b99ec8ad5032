package oblevo.schnapsen;

import java.util.Comparator;
import java.util.Map;

import oblevo.schnapsen.util.HumanReadable;

/**
 * A {@code PlayersAction} is an <code>Action</code> of a player:
 * exchanging the trump jack, closing, declaring a mariage,
 * the card to play and checking out.
 */
public class PlayersAction implements Action, Cloneable, HumanReadable {
	
	private static final long serialVersionUID = 101L;
	
	public static final int NO_MARIAGE = 0;

	public static final int MARIAGE_20 = 2;

	public static final int MARIAGE_40 = 4;
	
	/**
	 * ExTrumpJack: true if desired.
	 */
	protected boolean extj;
	
	/**
	 * Closing: true if desired.
	 */
	protected boolean close;
	
	/**
	 * The PlayersAction's mariage.
	 */
	protected int mariage;
	
	/**
	 * The card to play.
	 */
	protected Card c;
	
	/**
	 * Knocking: true if desired.
	 */
	protected boolean checkout;
	
	/**
	 * Initiates all attributes to 0, null or false.
	 */
	public PlayersAction() {
		this(false, false, 0, null, false);
	} // empty

	/**
	 * Creates a <code>PlayersAction</code> with card c.
	 * All other parameters: false or 0.
	 * @param c the <code>Card</code> to play.
	 */
	public PlayersAction(Card c) {
		this(false, false, 0, c, false);
	}//main
	
	/**
	 * Creates a <code>PlayersAction</code> with card c.
	 * All other parameters: false or 0.
	 * @param close you close the stock or not.
	 * @param c the <code>Card</code> to play.
	 */
	public PlayersAction(boolean close, Card c) {
		this(false, close, 0, c, false);
	}//main
	
	/**
	 * Creates a <code>PlayersAction</code> with card c and extj
	 * desire as given.
	 * All other parameters: false or 0.
	 * @param extj you exchange the TrumpJack or not.
	 * @param close you close the stock or not.
	 * @param c the <code>Card</code> to play.
	 */
	public PlayersAction(boolean extj, boolean close, Card c) {
		this(extj, close, 0, c, false);
	}//main

	/**
	 * Initiates all attributes according to the given values.
	 * 
	 * Note that if you pass a different value than {@code 0},
	 * {@code 2} or {@code 4}, {@code mariage} will be set to {@code 0}.
	 */
	public PlayersAction(boolean extj, boolean close, int mariage, Card c,
			boolean checkout) {
		this.extj = extj;
		this.close = close;
		
		// Stores the code 0, 2 or 4, not the points; any other value becomes NO_MARIAGE.
		if (mariage == NO_MARIAGE
			|| mariage == MARIAGE_20
			|| mariage == MARIAGE_40) {
			this.mariage = mariage;
		}else{
			this.mariage = NO_MARIAGE;
		}
		this.c = c;
		this.checkout = checkout;
	}// full

	/**
	 * Copy constructor: copies all attributes from the given object.
	 */
	public PlayersAction(PlayersAction pa) {
		this.extj = pa.extj;
		this.close = pa.close;
		this.mariage = pa.mariage;
		this.c = pa.c;
		this.checkout = pa.checkout;
	}// copy

	/**
	 * Creates a new PlayersAction from a string of the following format:
	 * 
	 * '-' = false,
	 * 'T' = exchange TrumpUp,
	 * 
	 * '-' = no Closing,
	 * 'X' = Closing,
	 * 
	 * '-' = no mariage,
	 * '2' = 20 Points mariage,
	 * '4' = 40 Points mariage,
	 * 
	 * 'XX' = <code>Card</code> X X,
	 * 
	 * '-' = no Knocking,
	 * 'O' = Knocking
	 * 
	 */
	public PlayersAction(String s) {
		// No length check here: s needs at least six characters or charAt/substring throws.
		// Positions: 0 extj 'T', 1 close 'X', 2 mariage '2'/'4', 3-4 card, 5 checkout 'O'; any
		// other character reads as false or no mariage.
		if (s.charAt(0) == 'T') {
			this.extj = true;
		} else {
			this.extj = false;
		}

		if (s.charAt(1) == 'X') {
			this.close = true;
		} else {
			this.close = false;
		}

		if (s.charAt(2) == '2') {
			this.mariage = MARIAGE_20;
		} else if (s.charAt(2) == '4') {
			this.mariage = MARIAGE_40;
		} else {
			this.mariage = NO_MARIAGE;
		}

		this.c = Deck.getCard(s.substring(3, 5));

		if (s.charAt(5) == 'O') {
			this.checkout = true;
		} else {
			this.checkout = false;
		}
	}//main
	
	/**
	 * Same format as {@link #PlayersAction(String)}, but the card is
	 * given by its English initials.
	 * Any character other than '2' or '4' is read as {@link #NO_MARIAGE}.
	 * 
	 * @param s the String to retrieve a {@link PlayersAction} from.
	 * 
	 * @return a new {@code PlayersAction} object that represents
	 *  the arrived String.
	 */
	public static PlayersAction fromEnglishCardString(String s) {
		// initializing some temporary variables
		boolean extj = false;
		boolean close = false;
		int mariage = 0;
		Card card = null;
		boolean checkout = false;
		if (s.charAt(0) == 'T') {
			extj = true;
		}
		if (s.charAt(1) == 'X') {
			close = true;
		}
		if (s.charAt(2) == '2') {
			mariage = MARIAGE_20;
		} else if (s.charAt(2) == '4') {
			mariage = MARIAGE_40;
		}		
		card = Deck.getCardEnglishInitials(s.charAt(3), s.charAt(4));
		if (s.charAt(5) == 'O') {
			checkout = true;
		}
		return new PlayersAction(extj, close, mariage, card, checkout);
	}//English Card String

	/**
	 * @return a {@code String} that can be parsed by
	 * {@link #fromHumanReadableString(String)} back to it's object
	 * representation.
	 */
	@Override
	public String toHumanReadableString() {
		return actionString();
	}//toHumanReadableString

	/**
	 * A synonym for this {@code PlayersAction} Constructor.
	 * 
	 * @param playersActionString a well formed {@code String}.
	 * 
	 * @return a new {@code PlayersAction} that has the above
	 * mentioned representation as arrived from an other source.
	 * Or a {@link IllegalArgumentException} on failure.
	 */
	public static PlayersAction fromHumanReadableString(
			String playersActionString) {
		
		// Unlike the String constructor, this rejects null and any length other than 6 with
		// IllegalArgumentException.
		if (playersActionString == null || playersActionString.length() != 6) {
			throw new IllegalArgumentException(playersActionString
					+ " is not a valid " + PlayersAction.class.getSimpleName()
					+ " String!");
		}
		
		// initializing some temporary variables
		boolean extj = playersActionString.charAt(0) == 'T';
		boolean close = playersActionString.charAt(1) == 'X';
		int mariage = 0;
		if (playersActionString.charAt(2) == '2') {
			mariage = MARIAGE_20;
		} else if (playersActionString.charAt(2) == '4') {
			mariage = MARIAGE_40;
		}
		Card card = Deck.getCard(playersActionString.substring(3, 5));
		boolean checkout = playersActionString.charAt(5) == 'O';
	
		return new PlayersAction(extj, close, mariage, card, checkout);
	}//fromHumanReadableString

	/**
	 * Ok this is dangerous. Use with Care!
	 * 
	 * @return a new {@code PlayersAction} instance with all attributes
	 * set to the same values as the ones of this {@code PlayersAction}.
	 * Works like copy constructor.
	 * But note that this method always returns a {@link PlayersAction}
	 * regardless of the type of the object you call this method on.
	 */
	public PlayersAction cloneToPlayersAction() {
		return new PlayersAction(this.extj, this.close, this.mariage, this.c,
				this.checkout);
	}//clonePlayersAction

	/**
	 * Dangerous...
	 * 
	 * @return a new {@code PlayersAction} instance with all attributes
	 * set to the same values as the ones of this {@code PlayersAction} except
	 * extj and close wich are explicitly given in the two parameters.
	 * 
	 * @param extj the {@code extj} boolean
	 * @param close the {@code close} boolean
	 * 
	 * Works like copy constructor except both extj and close which are given.
	 * But note that this method always returns a {@link PlayersAction}
	 * regardless of the type of the object you call this method on.
	 */
	public PlayersAction cloneAndSet(boolean extj, boolean close) {
		return new PlayersAction(extj, close, this.mariage, this.c,
				this.checkout);
	}//clonePlayersAction

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PlayersAction clone(){
		try {
			// Shallow and keeps the runtime class, so subclasses stay subclasses and share the
			// same Card; cloneToPlayersAction always yields a plain PlayersAction.
			return (PlayersAction) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(); // Can't happen
		}
	}//clone

	/**
	 * A resetter for a reusable <code>PlayersAction</code>.
	 * Sets back to 0, null or false.
	 */
	public void reset() {
		this.extj = false;
		this.close = false;
		this.mariage = 0;
		this.c = null;
		this.checkout = false;
	}// reset

	/**
	 * @return the <code>Player</code>'s desire for TrumpJack exchange in
	 * the current round.
	 */
	public boolean exTJ(){
		return this.extj;
	}//exTJ

	/**
	 * @return the <code>Player</code>'s desire for Closing in the
	 * current round.
	 */
	public boolean close(){
		return this.close;
	}//close

	/**
	 * @return the card to play.
	 */
	public Card card(){
		return this.c;
	}//card

	/**
	 * @return true if the <code>Player</code> declares mariage.
	 */
	public boolean mariage() {
		if(mariage != 0){
			return true;
		}else{
			return false;
		}
	}// mariage
	
	/**
	 * @return the mariage.
	 */
	public int getMariage(){
		return this.mariage;
	}//getMariage
	
	/**
	 * @return the value, the mariage.
	 */
	public int mariageValue(){
		if(mariage == 0){
			return 0;
		}else if(mariage == MARIAGE_20){
			return 20;
		}else if(mariage == MARIAGE_40){
			return 40;
		}
		
		return 0;
	}//mariageValue

	/**
	 * @return true if the <code>Player</code> desires to
	 * knock out of the game.
	 */
	public boolean checkout() {
		return this.checkout;
	}// checkout
	
	/**
	 * @return the <code>Card</code>'s color.
	 */
	public char getCardCol(){
		return c.col;
	}//getCol
	
	/**
	 * @return the <code>Card</code>'s value.
	 */
	public char getCardVal(){
		return c.val;
	}//getVal
	
	/*
	 * plural set/get methods
	 */

	/**
	 * @param extj set {@code extj} to this.
	 */
	public void setExtj(boolean extj){
		this.extj = extj;
	}//setExtj

	/**
	 * @param close set {@code close} to this.
	 */
	public void setClose(boolean close){
		this.close = close;
	}//setClose
	
	/**
	 * @param extj set {@code extj} to this.
	 * @param close set {@code close} to this.
	 */
	public void setExtjClose(boolean extj, boolean close){
		this.extj = extj;
		this.close = close;
	}//setExtjClose
	
	/**
	 * Apply Suit Bijection to this PlayersAction.
	 * 
	 * @param bijection a map to go from suit to (other) suit.
	 */
	public void applySuitBijection(Map<Character, Character> bijection){
		// The map needs an entry for the card's suit; the card value is kept.
		c = Deck.getCard(bijection.get(Character.valueOf(c.col)), c.val);
	}//applySuitBijection
	
	/**
	 * Convenience method to set all attributes at once.
	 */
	public void setAll(boolean extj, boolean close, int mariage, Card c,
			boolean checkout) {
		this.extj = extj;
		this.close = close;
		// Unlike setMariage, the value is stored as given, without the 0/2/4 check.
		this.mariage = mariage;
		this.c = c;
		this.checkout = checkout;
	}//setAll
	
	/**
	 * Changes all attributes: <code>this</code> state will be the same 
	 * as in the <code>pa</code> parameter.
	 * 
	 * @param pa the PlayersAction to be copied from.
	 */
	public void copyFrom(PlayersAction pa){
		this.extj = pa.extj;
		this.close = pa.close;
		this.mariage = pa.mariage;
		this.c = pa.c;
		this.checkout = pa.checkout;
	}//copyFrom

	/**
	 * Here the mariage is set.
	 * Pass one of {@link #NO_MARIAGE}, {@link #MARIAGE_20} or
	 * {@link #MARIAGE_40}, not the points (20 or 40).
	 * If any other value is passed this <code>PlayersAction</code>'s
	 * mariage will be set to 0.
	 * 
	 * @param mariage the mariage value.
	 */
	public void setMariage(int mariage) {
		if(mariage == 0
			|| mariage == MARIAGE_20
			|| mariage == MARIAGE_40){
			this.mariage = mariage;
		}else{
			this.mariage = 0;
		}
	}//setMariage

	/**
	 * @param c the card to set.
	 */
	public void setCard(Card c) {
		this.c = c;
	}// putCard

	/**
	 * @param checkout the <code>Player</code>'s desire.
	 */
	public void setCheckout(boolean checkout) {
		this.checkout = checkout;
	}// checkout
	
	/**
	 * Sets checkout if this action brings the player above 65 points.
	 * 
	 * @param sit the current {@code Situation}.
	 */
	public void setQualifyedCheckout(Situation sit){
		// Leading (no lead card): only the mariage counts. Answering: c must win against the lead
		// card, then both cards' nval count. E.g. 50 points, lead nval 10, c nval 11 gives 71 >
		// 65, so checkout; above 65 means at least 66.
		if ((!sit.getS().lcSet() && mariageValue() + sit.getMe().getPoints() > 65)
				|| (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), c, sit.getMe().turnup())
				&& c.nval + sit.getS().getTrick().getLc().nval + sit.getMe().getPoints() > 65)) {
			checkout = true;
		} else {
			checkout = false;
		}
	}//setQualifyedCheckout

	/*
	 * set/get methods
	 */
	
	/**
	 * Toggles extj.
	 */
	public void toggleExtj(){
		this.extj = !this.extj;
	}//toggleExtj

	/**
	 * Toggles close.
	 */
	public void toggleClose(){
		this.close = !this.close;
	}//toggleClose

	/**
	 * @param m the <code>PlayersAction</code>'s mariage value.
	 */
	public void toggleMariage(int m) {

		// Passing the current code clears the mariage, passing the other code switches to it; an
		// invalid m changes nothing here, but from 0 setMariage turns it into 0.
		if (mariage == 2) {
			if (m == 2) {
				mariage = 0;
			} else if (m == 4) {
				mariage = m;
			}
		} else if (mariage == 4) {
			if (m == 4) {
				mariage = 0;
			} else if (m == 2) {
				mariage = m;
			}
		} else if (mariage == 0) {
			this.setMariage(m);
		}
	}// mariage

	/**
	 * Toggles checkout.
	 */
	public void toggleCheckout() {
		this.checkout = !this.checkout;
	}// checkout
	
	/**
	 * Returns a unique representation as an <code>integer</code> value.
	 * 
	 * @return a unique representation as an <code>integer</code> value
	 * extracted from the <code>this</code>.
	 */
	public int uniqueInt(){
		// Place values: checkout ones, card tens, mariage thousands, close 10000, extj 100000.
		// E.g. extj, mariage 2, card uniqueInt 13, checkout gives 100000+2000+130+1 = 102131.
		// Fields stay apart only while c.uniqueInt() is below 100; c must not be null.
		return 
		  (checkout ? 1 : 0)
		+ c.uniqueInt()*10
		+ mariage*1000
		+ (close ? 10000 : 0)
		+ (extj ? 100000 : 0)
		;
	}//uniqueInt
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see <code>PlayersAction.uniqueInt()</code>
	 * @return same value as <code>int uniqueInt()</code> returns.
	 */
	@Override
	public int hashCode(){
		return uniqueInt();
	}//hashCode

	/**
	 * Only equal if all five values are equal!
	 * 
	 * @return true if this equals pa
	 */
	@Override
	public boolean equals(Object pa) {
		if (!(pa instanceof PlayersAction)) {
			return false;
		}
		PlayersAction pac = (PlayersAction) pa;
		// Two null cards count as equal, as in equalsUpToCOCardByValue.
		return (this.extj == pac.extj
				&& this.close == pac.close
				&& this.mariage == pac.mariage
				&& this.checkout == pac.checkout
				&& (this.c == null ? pac.c == null : this.c.equals(pac.c)));
	}// equals
	
	/**
	 * Equal if both are of the same class and equal up to checkout,
	 * comparing the cards by value, and the checkout is equal too.
	 * 
	 * @return true if other is equal.
	 */
	public boolean equalsCardByValue(Object pa) {
		// Requires the exact same runtime class, so a PlayersAction never equals a subclass
		// instance here, unlike equals.
		if (pa == null || pa.getClass() != this.getClass()) {
			return false;
		}
		PlayersAction pac = (PlayersAction) pa;
		return (equalsUpToCOCardByValue(pa)
				&& this.checkout == pac.checkout);
	}// equalsCardByValue

	/**
	 * Without checkout (Correct Usage in Game).
	 * The cards are compared by reference.
	 * 
	 * @return true if other is equal up to checkout.
	 */
	public boolean equalsUpToCO(Object pa) {
		if (pa == null) {
			return false;
		}
		PlayersAction pac = (PlayersAction) pa;
		return (this.extj == pac.extj
				&& this.close == pac.close
				&& this.c == pac.c
				&& this.mariage == pac.mariage);
	}// equalsUpToCO		
	
	/**
	 * Less checkout (Correct Usage in Game).
	 * 
	 * @return true if other is equal up to checkout and
	 * we compare by {@link Card#equals(Object)}.
	 */
	public boolean equalsUpToCOCardByValue(Object pa) {
		if (pa == null) {
			return false;
		}
		PlayersAction pac = (PlayersAction) pa;
		return (this.extj == pac.extj
				&& this.close == pac.close
				&& this.mariage == pac.mariage
				&& ((this.c == null && pac.c == null) || (this.c != null && this.c.equals(pac.c))));
	}// equalsUpToCOCardByValue
	
	/**
	 * @return a six character String of the action,
	 * in the format read by {@link #PlayersAction(String)}.
	 */
	public String actionString() {
		StringBuilder ret = new StringBuilder();
		if (extj) {
			ret.append('T');
		} else {
			ret.append('-');
		}
		if (close) {
			ret.append('X');
		} else {
			ret.append('-');
		}
		if (mariage == 0) {
			ret.append('-');
		} else {
			// Appends the code digit '2' or '4', which the parsers read back; actionString
			// round-trips only if Card.toString gives the two characters Deck.getCard reads.
			ret.append(mariage);
		}
		if (c != null) {
			ret.append(c);
		} else {
			ret.append("--");
		}
		if (checkout) {
			ret.append('O');
		} else {
			ret.append('-');
		}
		return ret.toString();
	}// actionString

	/**
	 * Returns a six character String representation.
	 * 
	 * @return see {@link #actionString()}.
	 */
	@Override
	public String toString() {
		return actionString();
	}// toString
	
	/**
	 * This output is a modified version of the basic {@code actionString()}
	 * for use in LaTeX, where every '-' is written as "--{}".
	 * 
	 * @return the modified {@link #actionString()}
	 */
	@Override
	public String laTeXString(){
		StringBuilder ret = new StringBuilder();
		if (extj) {
			ret.append('T');
		} else {
			ret.append("--{}");
		}
		if (close) {
			ret.append('X');
		} else {
			ret.append("--{}");
		}
		if (mariage == 0) {
			ret.append("--{}");
		} else {
			ret.append(mariage);
		}
		if (c != null) {
			ret.append(c);
		} else {
			ret.append("--{}--{}");
		}
		if (checkout) {
			ret.append('O');
		} else {
			ret.append("--{}");
		}
		return ret.toString();
	}//laTeXString
	
	
	/**
	 * @return {@code true} if this {@code String} is "-----O", that is an
	 * action that only checks out, false otherwise.
	 */
	public static boolean plainCheckout(String s){
		// No exchange, no closing, no mariage, no card, only checkout.
		return s.equals("-----O");
	}//plainCheckout
	
	/**
	 * Compares {@link PlayersAction}s by their {@link PlayersAction#uniqueInt()}.
	 */
	public static class LexicographicComparator implements
			Comparator<PlayersAction> {

		/**
		 * @param pa1
		 *            a {@code PlayersAction}.
		 * @param pa2
		 *            a {@code PlayersAction}.
		 * @return the result of a comparison of the two
		 *         <code>PlayersAction</code>s pa1 and pa2.
		 */
		@Override
		public int compare(PlayersAction pa1, PlayersAction pa2) {
			// Higher place values in uniqueInt dominate, so actions order by extj, then close,
			// mariage, card, checkout.
			return pa1.uniqueInt() - pa2.uniqueInt();
		}//compare
		
	}//LexicographicComparator
	
}// PlayersAction
