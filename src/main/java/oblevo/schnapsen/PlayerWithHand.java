package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oblevo.schnapsen.util.MyLogger;

/**
 * A <code>Player</code> with a <code>hand</code>.
 */
public class PlayerWithHand extends Player implements Serializable {

	/**
	 * Kept fixed so serialized players stay readable; change it only when the serialized fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 107L;

	// debug level, 0 means no debug output
	private static final int DEBUG = 0;

	/**
	 * The separator character.
	 */
	public static final char separator = ',';
	
	/** The hand of the <code>PlayerWithHand</code> */
	protected ArrayList<Card> hand;
		
	/**
	 * Constructor creates empty hand.
	 */
	public PlayerWithHand(){
		super();
		
		hand = new ArrayList<Card>();
	}//emptyPlayer
	
	/**
	 * Main constructor for <code>PlayerWithHand</code> creates empty hand but
	 * augments super's constructor.
	 * 
	 * @param points see <code>Player</code>.
	 * @param pfcpl see <code>Player</code>.
	 * @param pb4cl see <code>Player</code>.
	 * @param turnup see <code>Player</code>.
	 * @param pa see <code>Player</code>.
	 */
	public PlayerWithHand(int points, int pfcpl, int pb4cl, Card turnup,
			PlayersAction pa){
		
		super(points, pfcpl, pb4cl, turnup, pa);
		hand = new ArrayList<Card>();
	}//main
	
	/**
	 * @param hand the hand to use, it will be copied.
	 * @param points see <code>Player</code>.
	 * @param pfcpl see <code>Player</code>.
	 * @param pb4cl see <code>Player</code>.
	 * @param turnup see <code>Player</code>.
	 * @param pa see <code>Player</code>.
	 */
	public PlayerWithHand(ArrayList<Card> hand, int points,
			int pfcpl, int pb4cl, Card turnup, PlayersAction pa){
		
		super(points, pfcpl, pb4cl, turnup, pa);
		// The clone is shallow: a new list holding the same Card objects, so later adds or removes
		// on the caller's list do not reach this hand.
		this.hand = (ArrayList<Card>) hand.clone();
	}//copy
	
	/**
	 * Use the <code>List</code> given.
	 * 
	 * @param points see <code>Player</code>.
	 * @param pfcpl see <code>Player</code>.
	 * @param pb4cl see <code>Player</code>.
	 * @param turnup see <code>Player</code>.
	 * @param pa see <code>Player</code>.
	 * @param hand here you pass hand. It wont be copied.
	 */
	public PlayerWithHand(int points, int pfcpl, int pb4cl, Card turnup,
			PlayersAction pa, ArrayList<Card> hand){
		
		// Unlike the other constructors, this one keeps the caller's list itself, so changes to it
		// show up in this hand and the other way round; clonePlayer passes a fresh clone for that
		// reason.
		this.points = points;
		this.pfcpl = pfcpl;
		this.pb4cl = pb4cl;
		this.turnup = turnup;
		this.pa = pa;
		this.hand = hand;
	}//PlayerMinus
	
	/**
	 * Copies the player with a copy of the hand list and of its action.
	 * 
	 * @return the copied <code>PlayerWithHand</code>.
	 */
	@Override
	public PlayerWithHand clonePlayer() {
		
		return new PlayerWithHand(this.points, this.pfcpl, this.pb4cl,
				this.turnup, this.pa==null?null:this.pa.clone(), (ArrayList<Card>) hand.clone());
	}//copy
	
	/**
	 * @param cardlistpointsstring the hand, points, pfcpl and pb4cl
	 * separated by ','.
	 * @param turnup the turnup card.
	 * 
	 * @return a new <code>PlayerWithHand</code>.
	 */
	public static PlayerWithHand fromCardlistpointsstringTurnup(
			String cardlistpointsstring, Card turnup){
		
		if(turnup == null){
			throw new IllegalArgumentException("Turnup must not be null!");
		}
		
		if(cardlistpointsstring == null){
			throw new IllegalArgumentException("Argument must not be null!");
		}
		
		// Exactly four parts in the order hand, points, pfcpl, pb4cl, e.g. "<cards>,12,0,5"; the
		// card list must contain no ','. String.split drops trailing empty parts, so
		// "<cards>,12,0," has three parts and is rejected.
		String[] part = cardlistpointsstring.split(Character.toString(','));
		if(part.length != 4){
			throw new IllegalArgumentException("String argument must" +
					" contain 4 parts separated by \',\'");
		}
		
		// Non-numeric parts throw NumberFormatException here, before the card list is parsed.
		int points = Integer.parseInt(part[1]);
		int pfcpl = Integer.parseInt(part[2]);
		int pb4cl = Integer.parseInt(part[3]);
		
		ArrayList<Card> hand = Deck.cardArrayListFromString(part[0]);
		
		return new PlayerWithHand(hand, points, pfcpl, pb4cl, turnup,
				new PlayersAction());
	}//fromCardlistpointsstringTurnup
	
	/**
	 * Reset values and empty hand.
	 */
	@Override
	public void reset(){
		super.reset();
		
		// A new list is assigned rather than clearing the old one, so a list passed to the sharing
		// constructor keeps its cards.
		hand = new ArrayList<Card>();
	}//reset
	
	/**
	 * @param hand use a copy of this hand.
	 */
	public void setHand(ArrayList<Card> hand){
		this.hand = (ArrayList<Card>) hand.clone();
	}//setHand
	
	
	/**
	 * Searches <code>ArrayList</code> hand.
	 * If cllc is given and closed is set:
	 * Return the cards of the same color that do a trick, if any,
	 * else all cards of the same color, if at least one exists.
	 * Else the trump cards, if available.
	 * Or all cards if no trump is in hand.
	 * Otherwise all cards in hand are returned.
	 * Do not chose an action from this list! It is only for
	 * filtering.
	 * 
	 * @param cllc current lead card.
	 * @param closed true if the rules of a closed game apply.
	 * @return a <code>ArrayList<Card></code> of possible cards.
	 */
	public ArrayList<Card> getPossible(Card cllc, boolean closed){
		
		ArrayList<Card> pos;
		
		// Following applies only in a closed game with a lead card present. Order: same colour
		// that wins, then any same colour, then trumps, then the whole hand. Every branch returns
		// a new list, so callers may change it without touching the hand.
		if(closed && (cllc != null)){
			/* cllc != null, so we have to follow!
			 * Check for same color first:
			 */
			pos = getSameColor(cllc);

			/* if same color cannot be played
			 * check for trump cards next:
			 */
			if(pos.isEmpty()){
				pos = getTrumpCards();

				if(pos.isEmpty()){
					return (ArrayList<Card>)hand.clone();
				}

				return pos;
			}else{

				/*check if we can do a trick */
				ArrayList<Card> dotr = doTrick(pos, cllc);
				if(!dotr.isEmpty()){

					// we return cards that do a trick only
					return dotr;

				}else{

					// return any same color card otherwise
					return pos;

				}

			}

		}else{
			//return entire hand
			return (ArrayList<Card>)hand.clone();
		}
		
	}//getPossible
	
	/**
	 * Searches the hand for cards of the same
	 * color as the argument.
	 * 
	 * @param c this card's color is needed.
	 * @return an <code>ArrayList<Card></code>.
	 */
	public ArrayList<Card> getSameColor(Card c){
		
		ArrayList<Card> retval = new ArrayList<Card>(5);
		
		ListIterator<Card> handit = hand.listIterator(0);
		Card m;
		while(handit.hasNext()){
			m = handit.next();
			if(m.col == c.col){
				retval.add(m);
			}
		}
		
		return retval;
	}//getSameColor
	
	/**
	 * @return An <code>ArrayList<Card></code> of all trump cards in hand.
	 */
	public ArrayList<Card> getTrumpCards(){
		
		ArrayList<Card> retval = new ArrayList<Card>();
		
		ListIterator<Card> handit = hand.listIterator();
		Card m;
		while(handit.hasNext()){
			m = handit.next();
			if(m.col == turnup.col){
				retval.add(m);
			}
		}
		
		return retval;
	}//getTrumpCards
	
	/**
	 * Finds the cards in the list argument that do a Trick against the
	 * lc argument card.
	 * 
	 * @param l the part of the hand in question, so e.g. <i>all green
	 * cards</i> or <i>all trump cards</i>.
	 * @param lc the lead card.
	 * 
	 * @return an <code>ArrayList<Card></code> with all the cards from
	 * <code>l</code> argument that do a Trick against the
	 * <code>lc</code> argument.
	 */
	public ArrayList<Card> doTrick(ArrayList<Card> l, Card lc){
		
		ArrayList<Card> retval = new ArrayList<Card>();
		
		// Empty input returns before any Trick is built.
		if(l.size() == 0){
			return retval;
		}
		
		// One Trick is reused and only its second card is swapped per candidate; a card is kept
		// when the leader does not take the trick.
		Trick t = new Trick(lc, null);
		
		for(Card c : l){
			t.setSc(c);
			if(!t.leadersTrick(turnup)){
				retval.add(c);
			}
		}

		return retval;
	}//doTrick
	
	/**
	 * @param sc the card to check.
	 * @param lc the led card.
	 * @return true if the sc does a Trick on the lc, else false.
	 */
	public boolean doesTrick(Card sc, Card lc){
		Trick t = new Trick(lc, sc);
		return !t.leadersTrick(turnup);
	}//doesTrick
	
	/**
	 * This method returns the <code>Card</code> that represents the trump
	 * jack of the current trump color if the <code>hand</code> contains that
	 * card, otherwise returns null.
	 * 
	 * @return the <code>Card</code> that represents the trump jack of the
	 * current trump color if the <code>hand</code> contains that card, 
	 * otherwise returns null.
	 */
	public Card trumpJackInHand(){
		
		if(hand == null){
			return null;
		}
		
		Card tj = Deck.getCard(turnup.col, 'B');
		if(hand.contains(tj)){
			return tj;
		}
		
		return null;
	}//trumpJackInHand
	
	/**
	 * Lets the player exchange his jack of trump for the turnup,
	 * if the <code>PlayersAction</code> asks for it and the jack is in hand.
	 * 
	 * @return true if the exchange took place, else false.
	 */
	@Override
	public boolean exchangeTrumpJack(){
		if (pa != null && pa.exTJ()) {
			Card tj = Deck.getCard(turnup.col, 'B');
			// remove comes first: it returns false and leaves the hand unchanged when the jack is
			// missing. The turnup is appended, so lastInHand returns it right after an exchange.
			if (hand.remove(tj)) {
				hand.add(turnup);
				return true;
			}
		}
		return false;
	}//exchangeTrumpJack
	
	/*
	 * #####################
	 * Points analysis methods
	 * #####################
	 */
	
	/**
	 * @see <code>Couple.getCoupleValue()</code>
	 * @return the<code>Player</code>'s points from couples.
	 */
	public int posPointsFromCouples(){
		if(hand.size() < 2){
			return 0;
		}
		
		int ret = 0;
		
		ListIterator<Card> handit = hand.listIterator();
		Card c1;
		while(handit.hasNext()){
			c1 = handit.next();
			if(c1.val == 'D' || c1.val == 'K'){
				// search further cards for matches
				ListIterator<Card> further = hand.listIterator(handit.nextIndex());
				while(further.hasNext()){
					ret += Couple.getCoupleValue(c1,further.next(), turnup);
				}
			}
		}
		
		return ret;
	}//posPointsFromCouples
	
	
	/* #####################
	 * Discarding methods
	 * #####################
	 */
	
	
	/**
	 * @param koq the King or Queen to check if it belongs to a couple.
	 * 
	 * @return true if KoQ k makes up a valid couple with
	 * K/Q of same color in Hand, else false.
	 */
	public boolean isMemberOfCouple(Card koq){
		
		if(numCards() < 1){
			return false;
		}
		
		// we search the hand
		ListIterator<Card> handit = hand.listIterator();
		
		// if k is King, we search for Queen
		if(koq.val == 'K'){
			while(handit.hasNext()){
				if(Couple.isCouple(koq, handit.next())){
					return true;
				}
			}
		}
		// if k is Queen, we search for King
		else if(koq.val == 'D'){
			while(handit.hasNext()){
				if(Couple.isCouple(handit.next(), koq)){
					return true;
				}	
			}
		}
		
		return false;
	}//isMemberOfCouple
	
	/**
	 * @param koq play this King or Queen if it is member of a
	 * couple.
	 */
	public void ifMemberPlayCouple(Card koq){
		if(isMemberOfCouple(koq)){
			playCouple(koq);
		}
	}//ifMemberPlayCouple
	
	/**
	 * Adds another <code>Card</code> to the hand.
	 * 
	 * @param c a card to add.
	 */
	@Override
	public void addCard(Card c){
		hand.add(c);
	}//add
	
	/**
	 * @return the last element of <code>hand</code>.
	 * Returns null, if hand is empty.
	 */
	public Card lastInHand(){
		if(hand.size() == 0){
			return null;
		}
		return hand.get(hand.size()-1);
	}//lastInHand
	
	/**
	 * How many cards are in hand?
	 * @return number of cards.
	 */
	@Override
	public int numCards(){
		if(hand == null){
			return 0;
		}
		return hand.size();
	}//numCards
	
	/**
	 * @param c a {@link Card}.
	 * @return true if this {@code PlayerWithHand} has this {@code Card},
	 * else false.
	 */
	public boolean has(Card c){
		if( hand.contains(c)){
			return true;
		}else{
			return false;
		}
	}//has
	
	/**
	 * Plays the card of the <code>PlayersAction</code> from hand.
	 * Logs a warning if the card is not in hand.
	 * 
	 * @return the played card.
	 */
	@Override
	public Card play(){
		
		Card c = pa.card();
		// The card from the action is returned even when it was not in hand; only a warning is
		// logged and the hand stays unchanged.
		if(!hand.remove(c)){
			Conf.lg.printlnErr("Warning! Card to play not found: " + c);
		}
		
		return c;
	}//play


	/**
	 * @return true if this <code>PlayerWithHand</code> can
	 * checkout.
	 */
	@Override
	public boolean checkout() {
		return has66();
	}//checkout


	/**
	 * @return true if hand is empty, false otherwise.
	 */
	@Override
	public boolean hasNoCards() {
		if (hand.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}//hasNoCards
	
	
	/*
	 * #####################
	 * 		Print methods
	 * #####################
	 */
	

	/**
	 * Retrieves a copy of the hand list.
	 * The {@link Card}s themselves are not copied.
	 * 
	 * @return a <code>List<Card></code> with all cards of the hand.
	 */
	public List<Card> getHand() {

		// A new list, but the Card objects are shared with the hand.
		ArrayList<Card> ret = new ArrayList<Card>();

		for (Card c : hand) {
			ret.add(c);
		}

		return ret;
	}// getHand
	
	/**
	 * Counts the points in the <code>hand</code>.
	 * 
	 * @return the number of points (nval's) in hand.
	 */
	public int pointsInHand(){
		
		int ret = 0;
		
		ListIterator<Card> it = hand.listIterator();
		while(it.hasNext()){
			ret += it.next().nval;
		}
		
		return ret;
	}//pointsInHand
	
	/**
	 * Prints the hand to the given logger.
	 * @param ml the logger to use.
	 */
	public void printHand(MyLogger ml){
		ListIterator<Card> handit = hand.listIterator();
		while (handit.hasNext()) {
			ml.print(handit.next().toString() + " ");
		}
		ml.println();
	}//printHand
	
	/**
	 * Apply Suit Bijection to this {@link PlayerWithHand}.
	 * 
	 * @param bijection a map to go from suit to (other) suit.
	 */
	@Override
	public void applySuitBijection(Map<Character, Character> bijection){
		CardList.applySuitBijection(hand, bijection);
	}//applySuitBijection
	
	/**
	 * Converts the hand to a <code>String</code> that fits in exactly 14
	 * characters (can result in trailing whitespace).
	 * 
	 * @return the hand in a 14 character <code>String</code>.
	 */
	@Override
	public String get14digitHand() {
		return get14digitHand(true);
	}//get14digitHand

	/**
	 * Converts the hand to a <code>String</code> that fits in exactly 14
	 * characters (can result in trailing whitespace).
	 * 
	 * @param show true to show the cards, false to print "XX" for
	 *             each card instead.
	 * 
	 * @return the hand in a 14 character <code>String</code>.
	 */
	@Override
	public String get14digitHand(boolean show) {

		StringBuilder hd;

		hd = new StringBuilder();

		for (Card c : hand) {
			if (show) {
				hd.append(c.toString() + " ");
			} else {
				hd.append("XX ");
			}
		}

		// Each card adds its text plus a space, e.g. hidden: 4 cards give "XX XX XX XX " (12
		// chars) padded to 14, and 5 cards give 15 chars cut to 14.
		if (hd.length() > 14) {
			return hd.substring(0, 14);
		} else if (hd.length() == 14) {
			return hd.toString();
		}

		while (hd.length() < 14) {
			hd = hd.append(' ');
		}

		return hd.toString();
	}//get14digitHand
	
	
	/**
	 * @return a long <code>String</code> representation of this
	 * player: name, hand between {}, turnup between &lt;&gt;,
	 * then points, pb4cl, pfcpl and the <code>PlayersAction</code>
	 * separated by '|'.
	 */
	@Override
	public String toString(){
		
		StringBuilder ret = new StringBuilder();
		ret.append(get4digitName());
		ret.append(" {"+get14digitHand()+"}");
		ret.append(" <"+turnup+">");
		
		ret.append(" |");
		
		// points
		if(points < 10){
			ret.append("0"+points+"|");
		}else{
			ret.append(points+"|");
		}
		
		// counting points
		if(pb4cl < 10){
			ret.append("0"+pb4cl+"|");
		}else{
			ret.append(pb4cl+"|");
		}
		
		// pfcpl
		if(pfcpl < 10){
			ret.append("0"+pfcpl+"|");
		}else{
			ret.append(pfcpl+"|");
		}
		
		// PlayersAction
		if(pa == null){
			ret.append("------");
		}else{
			ret.append(pa.toString());
		}
		
		return ret.toString();
	}//toString
	
	/**
	 * Prints the hand between start and end, the cards separated by sep.
	 * There is no length limit.
	 * 
	 * @param start the opening char surrounding the hand list.
	 * @param end the last char of the hand surrounding list.
	 * @param sep the separator in between hand list elements.
	 * 
	 * @return see above.
	 */
	public String getCustomHandString(char start, char end, char sep){
		
		StringBuilder ret = new StringBuilder();
		
		ret.append(start);
		
		for (Card c : hand) {
			ret.append(c.toString());
			ret.append(sep);
		}
		
		// replace last separator
		if(ret.length() > 1){
			ret.setCharAt(ret.length()-1, end);
		}else{
			ret.append(end);
		}
		
		return ret.toString();
	}//getCustomHandString
	
	
	/**
	 * @return an overridden hashcode, derived from <code>Player</code>'s, but
	 * altered to model the <code>hand</code>.
	 */
	@Override
	public int hashCode(){
		
		int result = super.hashCode();
		
		for (Card c : hand) {
			// Cards are folded in hand order, so the same cards in a different order usually hash
			// differently.
			result = 31 * result + c.hashCode();
		}
		
		return result;
	}//hashCode
	
	/**
	 * Two <code>PlayerWithHand</code>s are equal if the <code>Player</code>
	 * parts are equal and the hands are equal.
	 * If it is not a PlayerWithHand or o == null false is returned.
	 * 
	 * @param o the other <code>Player</code>.
	 * 
	 * @return true if they equal, else false.
	 */
	@Override
	public boolean equals(Object o){
		if (!(o instanceof PlayerWithHand)) {
			return false;
		}

		return
		super.equals(o)
		&& CardList.equalLists(hand, ((PlayerWithHand) o).hand);
	}//equals
}//PlayerWithHand
