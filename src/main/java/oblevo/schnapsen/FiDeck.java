package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oblevo.schnapsen.util.MyLogger;

/**
 * Deck with a stock of cards
 */
public class FiDeck extends Deck implements Serializable {
	private static final long serialVersionUID = 104L;
	/**
	 * The stock; once dealt it no longer holds the turnup card.
	 */
	protected ArrayList<Card> scard;

	public FiDeck() {
		scard = new ArrayList<>(20);
		for (int i = 0; i < 20; i++) scard.add(card[i]);
		// -1 means open: getTop only hands out cards while closed is negative.
		closed = -1;
		turnup = null;
	}

	/**
	 * @param closed  closing state of this deck
	 * @param turnup  turns up this card
	 */
	public FiDeck(int closed, Card turnup) {
		// Creates the full deck without the turnup card
		scard = new ArrayList<>(20);
		for (int i = 0; i < 20; i++)
			if (!card[i].equals(turnup)) scard.add(card[i]);
		this.closed = closed;
		this.turnup = turnup;
	}

	/** initialize deck with scard as stack*/
	public FiDeck(ArrayList<Card> scard) {
		// The given list is used directly, so later changes to it show in this deck. The
		// constructor below copies the list instead.
		this.scard = scard;
		closed = -1;
		turnup = null;
	}

	/**
	 * initalize deck and a copy of the stack
	 */
	public FiDeck(ArrayList<Card> scard, int closed, Card turnup) {
		this.scard = (ArrayList<Card>) scard.clone();
		this.closed = closed;
		this.turnup = turnup;
	}

	/**
	 * @param closed @see closed
	 * @param turnup @see turnup
	 * @param scard  pass the stock by reference
	 */
	public FiDeck(int closed, Card turnup, ArrayList<Card> scard) {
		this.scard = scard;
		this.closed = closed;
		this.turnup = turnup;
	}

	/** Clones this FiDeck with a copy of the stock
	 * @return true clone
	 */
	public FiDeck cloneFiDeck() {
		// Copies the list but not the cards, so both decks share the same Card objects.
		return new FiDeck(closed, turnup, (ArrayList<Card>) scard.clone());
	}

	/** Sets the stock without the turnup card */
	public void setDeck(ArrayList<Card> deckWoTurnup) {
		scard = deckWoTurnup;
	}

	/* returns a copy of the cards in stock */
	public List<Card> cardsInStock() {
		return (List<Card>) scard.clone();
	}

	public void shuffle() {
		Collections.shuffle(scard, Conf.rndFiDeck);
	}

	@Override
	public int nrOnDeck() {
		return scard.size();
	}

	@Override
	public void deal(Player first, Player second) {
		// Deals 3 to first, 3 to second, turns up one, then 2 each. That takes 11 cards and leaves
		// 9 of a full stock of 20.
		first.addCard(scard.remove(0));
		first.addCard(scard.remove(0));
		first.addCard(scard.remove(0));

		second.addCard(scard.remove(0));
		second.addCard(scard.remove(0));
		second.addCard(scard.remove(0));

		// turn up the trump card
		turnup = scard.remove(0);
		first.addCard(scard.remove(0));
		first.addCard(scard.remove(0));

		second.addCard(scard.remove(0));
		second.addCard(scard.remove(0));
	}

	@Override
	public Card getTop() {
		if (closed >= 0) return null;
		if (scard.isEmpty()) {
			// Closed 2 makes every later call return null, so the turnup is drawn exactly once.
			closed = 2;
			return turnup;						// stock ran out: the turnup card is drawn last
		}
		return (Card) scard.remove(0);
	}

	public void print(MyLogger ml) {
		for (int i = 0; i < scard.size(); i++) ml.print(scard.get(i) + " ");
		ml.print(turnup);
		ml.println();
	}

	/** Calcs and returns a List of Cards which are not in the given hand
	 *
	 * @param hand cards of the player
	 * @return op cards
	 */
	public ArrayList<Card> opposite(ArrayList<Card> hand) {
		final ListIterator<Card> it = hand.listIterator(0);
		final ArrayList<Card> retval = new ArrayList<>();
		Card c;
		int i = 0;
		while (it.hasNext()) {
			c = it.next();

			// The hand must be ordered like card[], because i only moves forward. Every card
			// before the next hand card is added, except the turnup.
			for (; i < 20 && card[i].compareTo(c) != 0; i++)
				if (turnup == null || turnup.compareTo(card[i]) != 0) retval.add(card[i]);

			// skip the hand card itself
			if (i < 20) i++;
		}
		for (; i < 20; i++)
			if (turnup == null || turnup.compareTo(card[i]) != 0) retval.add(card[i]);

		return retval;
	}

	public static ArrayList<Card> getFullDeck() {
		final ArrayList<Card> retval = new ArrayList<>();
		for (int i = 0; i < 20; i++) retval.add(card[i]);
		return retval;
	}

	/**
	 * Applies given suitBijection to deck, apply to full deck, apply to turnup and scard
	 *
	 * @param bijection maps each suit to another suit.
	 */
	@Override
	public void applySuitBijection(Map<Character, Character> bijection) {
		super.applySuitBijection(bijection);
		oblevo.schnapsen.CardList.applySuitBijection(scard, bijection);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		for (Card c : scard) {
			// Stock order enters the hash, so the same cards in another order usually hash
			// differently.
			result = 31 * result + c.hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ListIterator<Card> it = this.scard.listIterator();
		while (it.hasNext()) {
			ret.append(it.next());
			if (it.hasNext()) {
				ret.append(",");
			}
		}
		if (this.turnup == null) {
			ret.append(";--");
		} else {
			ret.append(";" + this.turnup);
		}
		if (this.closed == 0) {
			ret.append(";0");
		} else if (this.closed == 1) {
			ret.append(";1");
		} else {
			// Any state other than 0 or 1, including -1 and 2, prints as "-".
			ret.append(";-");
		}
		return ret.toString();
	}


}
