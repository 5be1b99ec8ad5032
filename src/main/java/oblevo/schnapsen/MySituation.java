/*
 * Models one decision point of mine in a game, seen from my side, with the player array indexed by
 * ME and SHE. The game state is built from my hand, the turnup card and the leader. startRating
 * then makes one Rater per playable card, each working on its own clones of both players, the
 * trick and the opponent-card record, and runs each Rater on its own thread. Callers poll allDone,
 * may call terminateRating, and read results through getBestChoice, getNth or toString. The raters
 * list stays null until startRating runs, so every method that reads it must come after that call.
 */
package oblevo.schnapsen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.ListIterator;

import oblevo.schnapsen.rating.Rater;
import oblevo.schnapsen.util.MyFormatter;

/**
 * My position an/or my decision points during a game.
 * 
 */
@SuppressWarnings("unchecked")
public class MySituation extends FiSchnapsen {
	private static final long serialVersionUID = 100L;

	/**
	 * Indexes into the player array; getStatus uses the literal values 0 and 1 for the same two
	 * slots.
	 */
	public static final int ME = 0;
	public static final int SHE = 1;

	/**
	 * Each Rater gets its own result of cloneOpponentsCards rather than this field, so branches
	 * cannot change each other's view of the opponent's cards.
	 */
	private OpponentsCards opcards;
	private ArrayList<Rater> raters;

	/**
	 * The opponent starts with an empty hand and a null action. prevLeader equals leader because
	 * no trick has been played yet.
	 */
	public MySituation(ArrayList<Card> hand, Card turnup, int leader) {
		deck = new FiDeck(-1, turnup);
		player = new PlayerWithHand[2];
		player[ME] = new PlayerWithHand(hand, 0, 0, 0, turnup, new PlayersAction());
		player[SHE] = new PlayerWithHand(new ArrayList<Card>(), 0, 0, 0, turnup, null);
		trick = new Trick();
		this.leader = leader;
		this.prevLeader = leader;
		this.opcards = new OpponentsCards(hand, turnup);
		this.raters = null;
	}

	/**
	 * Takes ready-built player objects and the seen and unseen card lists instead of deriving them
	 * from my hand.
	 */
	public MySituation(ArrayList<Card> hand, Card turnup, int leader,
			PlayerWithHand myPlayer, PlayerWithHand opPlayer, ArrayList<Card> unseen, 
			ArrayList<Card> seen, int cardsInHand, boolean closed) {
		deck = new FiDeck(-1, turnup);
		player = new PlayerWithHand[2];
		player[ME] = myPlayer;
		player[SHE] = opPlayer;
		trick = new Trick();
		this.leader = leader;
		this.prevLeader = leader;
		this.opcards = new OpponentsCards(unseen, seen, cardsInHand);
		this.raters = null;
	}
	
	public OpponentsCards getOpCards() {
		return opcards;
	}
	
	/**
	 * Fresh clones are made for every Rater, so each branch plays out independently. With 3
	 * playable cards and an open deck this yields 6 Raters; with a closed deck it yields 3.
	 */
	public void createLeaderChoices() {
		trickExTJ();
		raters = new ArrayList<>();
		ArrayList<Card> posCards = ((PlayerWithHand)player[ME]).getPossible(null,
				deck.isClosed());
		ListIterator<Card> it = posCards.listIterator();
		while (it.hasNext()) {
			Card c = it.next();
			Rater r;
			// Only while the deck is open, an extra variant of the same card is rated with
			// setCl2p(true), and its label is prefixed with "C".
			if (!deck.isClosed()) {
				PlayerWithHand myClone = ((PlayerWithHand)player[ME]).clonePlayer();
				PlayerWithHand opClone = ((PlayerWithHand)player[SHE]).clonePlayer();
				myClone.setCard2p(c);
				myClone.setCl2p(true);
				OpponentsCards opc = opcards.cloneOpponentsCards();
				r = new Rater(myClone, opClone, trick.cloneTrick(),
					deck.turnup, leader, prevLeader, opc);
				r.setRep("C" + c.toString());
				r.lead();
				raters.add(r);
			}
			PlayerWithHand myClone = ((PlayerWithHand)player[ME]).clonePlayer();
			PlayerWithHand opClone = ((PlayerWithHand)player[SHE]).clonePlayer();
			myClone.setCard2p(c);
			myClone.setCl2p(false);
			OpponentsCards opc = opcards.cloneOpponentsCards();
			r = new Rater(myClone, opClone, trick.cloneTrick(),
					deck.turnup, leader, prevLeader, opc);
			r.setRep(c.toString());
			r.lead();
			raters.add(r);
		}
	}
	
	/**
	 * The playable cards are filtered against the lead card in the trick. Each Rater plays its
	 * reply and finishes the trick before being stored.
	 */
	public void createReplyerChoices() {
		raters = new ArrayList<>();
		ArrayList<Card> posCards = ((PlayerWithHand)player[ME]).getPossible(
				trick.getLc(), deck.isClosed());
		ListIterator<Card> it = posCards.listIterator();
		while (it.hasNext()) {
			Card c = it.next();
			Rater r;
			PlayerWithHand myClone = ((PlayerWithHand)player[ME]).clonePlayer();
			PlayerWithHand opClone = ((PlayerWithHand)player[SHE]).clonePlayer();
			myClone.setCard2p(c);
			OpponentsCards opc = opcards.cloneOpponentsCards();
			r = new Rater(myClone, opClone, trick.cloneTrick(),
				deck.turnup, leader, prevLeader, opc);
			r.setRep(c.toString());
			r.reply();
			r.finishTrick();
			raters.add(r);
		}
	}
	
	public void startRating() {
		if (!lcSet()) {
			createLeaderChoices();
		} else {
			createReplyerChoices();
		}
		ListIterator<Rater> it = raters.listIterator();
		while (it.hasNext()) {
			Rater r = it.next();
			// The thread is named after the Rater's label, and its id is stored in the Rater
			// before start so the Rater has it from its first step.
			Thread t = new Thread(null, r, r.getRep());
			r.setMyThreadId(t.getId());
			t.start();
		}
	}
	
	/**
	 * Returns true for an empty list; otherwise it waits on every Rater reporting status 3.
	 */
	public boolean allDone() {
		ListIterator<Rater> it = raters.listIterator();
		while (it.hasNext()) {
			if (it.next().getStatus() != 3)
				return false;
 		}
		return true;
	}
	
	public void terminateRating() {
		ListIterator<Rater> it = raters.listIterator();
		while (it.hasNext()) {
			it.next().terminate();
		}
	}
	
	public void sort() {
		// The reverse order relies on Rater's own natural ordering.
		Collections.sort(raters, Collections.reverseOrder()); // sort with highest score being first
	}
	
	/**
	 * Sorts in place, so later getNth calls index the sorted order. An empty raters list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public String getBestChoice() {
		sort();
		return raters.get(0).getRep();
	}
	
	/**
	 * An index that is too large falls back to the first entry: with 4 raters, getNth(7) returns
	 * entry 0. A negative index is not caught. This method does not sort.
	 */
	public String getNth(int i) {
		if (i > raters.size()-1)
			return raters.get(0).getRep();
		return raters.get(i).getRep();
	}

	/**
	 * Gives a multiline String representation
	 * 
	 * @return a string representation
	 */
	public String toString() {
		// Builds five rows in parallel, one 8-character column per Rater, then joins them line by
		// line.
		final char SPACE = ' ';
		StringBuilder sbn = new StringBuilder(); // for names
		Formatter names = new Formatter(sbn);
		StringBuilder sba = new StringBuilder(); // for averages
		Formatter avgs = new Formatter(sba);
		StringBuilder sbr = new StringBuilder(); // for RMS values
		Formatter rmss = new Formatter(sbr);
		StringBuilder sbt = new StringBuilder(); // for timing information
		Formatter avgt = new Formatter(sbt);
		StringBuilder sbp = new StringBuilder(); // for percentage done and number done
		Formatter pers = new Formatter(sbp);
		ListIterator<Rater> it = raters.listIterator();
		int i = 0;
		while (it.hasNext()) {
			Rater r;
			names.format("%7s ", (r = it.next()).getRep());
			avgs.format(" %+1.3f ", r.getAverage());
			rmss.format(" %+1.3f ", r.getRMS());
			avgt.format(" %5.5g ", r.getRating().getAvgCpuTime() / 1000000.0);
			// Pads with 8 spaces, cuts back to i+7 characters, then adds one space, so each timing
			// column ends exactly at a multiple of 8. For the second Rater (i=8), the text is cut
			// to 15 characters and becomes 16 after the space.
			sbt.append("        ");
			sbt.delete(8-1+i, sbt.length()); // truncate to i+7 characters
			sbt.append(SPACE);
			double pd = r.getPercentDone();
			// A value below 100 prints as, for example, "42% "; 100 or more prints "all ".
			if (pd <100.0)
				pers.format("%2.0f%% ", r.getPercentDone());
			else
				sbp.append("all ");
			sbp.append(MyFormatter.intTo3Digits(r.numberDone())+" ");
			i = i+8;
		}
		sbn.append('\n');
		sba.append('\n');
		sbr.append('\n');
		sbt.append('\n');
		sbp.append('\n');
		sbn.append(sba); 
		sbn.append(sbr);
		sbn.append(sbt);
		sbn.append(sbp);
		return sbn.toString();
	}
	/**
	 * returns a common string for announcing the status of MySituation
	 * @param showOpCards TRUE means show the cards the opponent holds 
	 * @return a string representation
	 */
	public String getStatus(boolean showOpCards) {
		StringBuilder status = new StringBuilder();
		// A "*" marks the leader. The opponent's cards show as the seen-card list only when asked;
		// otherwise they are masked. "[X]" marks a closed deck.
		if (leader == 0)
			status.append("* ");
		else
			status.append("  ");
		status.append(player[0].get4digitName());
		status.append("-");
		status.append(player[0].get2digitPoints());
		status.append("-");
		status.append(player[0].get14digitHand());
		status.append(" - "); // one space before and after trick
		status.append(trick);
		status.append(" - ");
		if (leader == 1)
			status.append("* ");
		else
			status.append("  ");
		status.append(player[1].get4digitName());
		status.append("-");
		status.append(player[1].get2digitPoints());
		status.append("-");
		if (showOpCards)
			status.append(opcards.get14digitSeen());
		else
			status.append("XX XX XX XX XX");
		status.append(" - [");
		if (deck.isClosed())
			status.append("X");
		else
			status.append(" ");
		status.append("]");
		status.append("-");
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append("-");
		status.append(deck.get2digitTurnup());
		if (showOpCards) {
			status.append("\n");
			status.append(opcards.get44digitUnseen());
		}
		return status.toString();
	}
}
