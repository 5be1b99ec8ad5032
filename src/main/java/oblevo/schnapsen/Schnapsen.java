/*
 * Holds the complete state of one two-player Schnapsen deal and advances it one trick stage at a
 * time. The state is a deck, two players, the current trick, who leads now, who led the last
 * trick, and a checkout marker. Each trick runs lead, then reply, then finishTrick, and nextAction
 * reports which stage is due from which trick cards are set. Players choose their moves through
 * calls such as play, close and checkout, while the string-based lead and reply first hand them a
 * prepared PlayersAction. Scoring and forcible-result questions go to Conf.rules, and
 * cloneSchnapsen, equals and hashCode let search code copy and compare states.
 */
package oblevo.schnapsen;

import java.io.Serializable;
import java.util.Map;

public class Schnapsen implements Serializable { 
	private static final long serialVersionUID = 109L;
	
	private static final int DEBUG = 0;
	
	public static final boolean NODEINFO = false;
	
	/**
	 * Stage codes returned by nextAction, in the order a trick passes through them.
	 */
	public static final int ACTION_LEAD = 0;
	public static final int ACTION_REPLY = 1;
	public static final int ACTION_DEAL = 2; 
	
	public static final int NO_PLAYER = -1; // neither P0 nor P1 in a heads-up game
	public static final int P0 = 0;         // "p0" (ID)
	public static final int P1 = 1; 		// "p1" player with index (ID)
	public static final int UNDES = -4;
	public static final int NULL = 0;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	
	/**
	 * Values of the checkout field; the two player values equal P0 and P1 because trickCheckout
	 * and trickAutoCheckout store the leader index directly.
	 */
	public static final int NO_CHECKOUT = -1;
	public static final int CHECKOUT_BY_P0 = 0;
	public static final int CHECKOUT_BY_P1 = 1;
	public static final int LAST_TRICK_PLAYED = 2;

	protected Deck deck;
	protected Player[] player; // player[0] = p0, player[1] = p1

	// trick status
	protected Trick trick;

	// client's node info object, can be null
	protected NodeInfo ni;

	/**
	 * Index, 0 or 1, of the player who leads the current trick; trickReply moves it to the trick
	 * winner as soon as the second card is played.
	 */
	protected int leader;
	/**
	 * Leader of the trick just decided; the status strings use it to print a finished trick from
	 * its own leader's side.
	 */
	protected int prevLeader;
	/**
	 * Holds NO_CHECKOUT, CHECKOUT_BY_P0, CHECKOUT_BY_P1 or LAST_TRICK_PLAYED; anything but
	 * NO_CHECKOUT makes checkout() return true.
	 */
	protected int checkout;
	
	/**
	 * Starts with P0 leading and no checkout; cards are only dealt by init.
	 */
	public Schnapsen() { // empty Schnapsen
		deck = new Deck();
		player = new Player[2];
		player[P0] = new Player();
		player[P1] = new Player();
		trick = new Trick();
		leader = P0;
		prevLeader = P0;
		checkout = NO_CHECKOUT;
		ni = null;
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to its slots are seen by this game.
	 */
	public Schnapsen(Player[] player, int leader) {
		deck = new Deck();
		this.player = player;
		trick = new Trick();
		this.leader = leader;
		prevLeader = leader;
		checkout = NO_CHECKOUT;
		ni = null;
	}
	
	/**
	 * Stores every part as given; cloneSchnapsen relies on this to assemble a copy from parts it
	 * has already cloned.
	 */
	public Schnapsen(Deck deck, Player[] player, Trick trick, int leader, int prevLeader, int checkout, NodeInfo ni) {
		this.deck = deck;
		this.player = player;
		this.trick = trick;
		this.leader = leader;
		this.prevLeader = prevLeader;
		this.checkout = checkout;
		this.ni = ni;
	}

	/**
	 * Builds a fresh two-slot array from clonePlayer results, so the copy never shares this game's
	 * player array.
	 */
	public Schnapsen cloneSchnapsen() {
		Player[] player = new Player[2];
		player[P0] = this.player[P0].clonePlayer();
		player[P1] = this.player[P1].clonePlayer();
		
		// the node-info object is shared, not copied
		return new Schnapsen(deck.cloneDeck(), player, trick.cloneTrick(), leader, prevLeader, checkout, ni);
	}

	// resets the players, deals the cards and tells both players the turnup
	public void init() {
		player[P0].reset();
		player[P1].reset();
		deck.deal(player[P0], player[P1]);
		player[P0].setTurnup(deck.turnup());
		player[P1].setTurnup(deck.turnup());
	}
	
	
	
	public Trick getTrick() { return trick; }

	/**
	 * Derives tricks played with an open deck from the cards left: 9 on deck gives (9-9)/2 = 0, 5
	 * gives 2, 1 gives 4, and an empty deck is reported as 5 because the formula would only give
	 * (9-0)/2 = 4.
	 */
	public int nrTricksPlayedOpen() {
		if (deck.nrOnDeck() < 1) { return 5; }
		return (9 - deck.nrOnDeck()) / 2;
	}
	
	public boolean lcSet() { return trick.getLc() != null; }
	public boolean scSet() { return trick.getSc() != null; }
	
	/**
	 * Returns null for any index other than P0 or P1, such as NO_PLAYER.
	 */
	public Player getPlayer(int p) {
		if (p == P0) { return player[0]; }
		if (p == P1) { return player[1]; }
		return null;
	}

	/**
	 * Upper bound on plies still playable: with 4 and 5 cards in hand and 3 on an open deck it
	 * gives 4+5+3+1 = 13, while a closed deck counts the hands only.
	 */
	public int maxPlyLeft() {
		// with an open deck the cards still on the deck (plus the turnup) can be played too
		if (deck.isClosed()) { return getReplyer().numCards() + getLeader().numCards(); }
		return (getReplyer().numCards()) + (getLeader().numCards()) + deck.nrOnDeck() + 1;
	}
	
	/**
	 * Scores the closer's opponent in three tiers: 3 if that opponent's had1() is false, else 2 if
	 * had33() is false, else 1; it is 0 when whoClosed names neither player.
	 */
	public int pointsClosedFor() {
		int closingPlayer = deck.whoClosed(); 
		if (closingPlayer == P0) { // p0 closed
			if (!player[P1].had1()) { return 3; }
			if (!player[P1].had33()) { return 2; }
			return 1;
		}
		else if (closingPlayer == P1) { // p1 closed
			if (!player[P0].had1()) { return 3; }
			if (!player[P0].had33()) { return 2; }
			return 1;
		}
		return 0;
	}
	
	public boolean leadsPlayer(int p) {
		if (leader == p) { return true; }
		else { return false; }
	}
	
	public Player getLeader() { return player[leader]; }
	public Player getPrevLeader() { return player[prevLeader]; }
	
	/**
	 * (leader + 1) % 2 swaps 0 and 1, which holds only while leader is a real player index.
	 */
	public Player getReplyer() { return player[(leader + 1) % 2]; }
	public Player getPrevReplyer() { return player[(prevLeader + 1) % 2]; }
	
	/**
	 * Once the lead card is set the replyer moves next; otherwise the leader does.
	 */
	public int whosNext() {
		if (lcSet()) { return (leader + 1) % 2; }
		else { return leader; }
	}

	// next stage of the trick: lead, reply or deal
	public int nextAction() {
		// The second card is tested first because after a reply both cards are set and the trick
		// only awaits the deal.
		if (scSet()) { return ACTION_DEAL; }
		else if (lcSet()) { return ACTION_REPLY; }
		else { return ACTION_LEAD; }
	}
	
	public Player getPlayerToAct() {
		if (lcSet()) { return player[(leader + 1) % 2]; }
		else { return player[leader]; }
	}
	
	public int getLeaderVal() { return leader; }
	public int getPrevLeaderVal() { return prevLeader; }
	/**
	 * Sets both fields, so a fresh game has no differing previous leader.
	 */
	public void initLeader(int l) { leader = l; prevLeader = l; }
	public void setLeader(int l) { leader = l; }
	public void setPrevLeader(int pl) { prevLeader = pl; }
	
	public Deck getDeck() { return deck; }
	
	public void setCheckout(int co) { checkout = co; }
	public boolean checkout() { if (checkout == NO_CHECKOUT) { return false; } return true; }
	
	/**
	 * Only this object gets the new node info; clones made earlier keep the shared old one.
	 */
	public void resetNodeInfo() { ni = new NodeInfo(); }
	
	public NodeInfo getNodeInfo() { return ni; }
	
	// convenience method (e.g. for tree expansion)
	public void lead() {
		// Jack exchange and closing are offered only while the deck is open and before the lead
		// card; trickMariage must follow trickLead because it reads the lead card from the trick.
		if (!deck.isClosed()) { trickExTJ(); trickClose(); }
		trickLead();
		trickMariage();
		trickCheckout();
	}
	
	// convenience method (e.g. for tree expansion)
	public void reply() {
		// trickReply already moves leader to the trick winner, so the following trickCheckout asks
		// the winner, not the player who led.
		trickReply();
		trickCheckout();
	}
	
	// convenience method (e.g. for tree expansion)
	public void finishTrick() {
		// trickAutoCheckout inspects the winner's hand after any drawing, so a player who has just
		// drawn is never treated as out of cards.
		trickDeal();
		trickAutoCheckout();
	}
	
	// convenience (atomic) methods for trick stages complying with UI player objects
	//******************************************************************************
	
	public boolean trickExTJ() {
		// Once the deck is closed both trick-start options return false without asking the player;
		// the deck changes only when the player agrees.
		if (deck.isClosed()) { return false; }
		if (player[leader].exchangeTrumpJack()) { deck.exchangeTrumpJack(); return true; }
		return false;
	}
	
	public boolean trickClose() {
		if (deck.isClosed()) { return false; }
		if (player[leader].close()) {
			// The deck records the leader as closer, which pointsClosedFor and the manuallyClosed
			// checks read later; both players then get closePoints.
			deck.close(leader);
			player[leader].closePoints();
			player[(leader+1) % 2].closePoints();
			return true;
		}
		return false;
	}
	
	public Card trickLead() {
		Card c = player[leader].play();
		trick.setLc(c);
		return c;
	}
	
	/**
	 * Returns 4 when the couple's card shares the turnup's suit, 2 for any other couple, and 0
	 * when the leader declines.
	 */
	public int trickMariage() {
		if (player[leader].askToPlayCouple(trick.getLc())) {
			player[leader].playCouple(trick.getLc());
			if (trick.getLc().sameColor(deck.turnup())) { return 4; }
			else { return 2; }
		}
		return 0;
	}
	
	public boolean trickCheckout() {
		// Storing leader makes checkout equal CHECKOUT_BY_P0 or CHECKOUT_BY_P1, since those
		// constants are 0 and 1.
		if (player[leader].checkout()) {
			checkout = leader;
			return true;
		}
		return false;
	}
	
	public Card trickReply() {
		Card c = player[(leader + 1) % 2].play();
		trick.setSc(c);
		
		// The winner takes the trick's points and prevLeader always records this trick's leader;
		// for example, leader 1 losing leaves prevLeader 1 and makes leader 0.
		if (trick.leadersTrick(deck.turnup())) {
			player[leader].addPoints(trick);
			prevLeader = leader;
			//leader unchanged
		}
		else {
			player[(leader+1) % 2].addPoints(trick);
			prevLeader = leader;
			leader = (leader + 1) % 2;
			//leader changed
		}
		return c;
	}
	
	// once the leader has no cards left and nobody checked out, the last trick decides
	public void trickAutoCheckout() { 
		// LAST_TRICK_PLAYED marks a deal that ends by running out of cards because the leader's
		// lastTrickCheckout declined.
		if (player[leader].hasNoCards() && checkout == NO_CHECKOUT) {
			if (player[leader].lastTrickCheckout()) {
				checkout = leader;
			} else {
				checkout = LAST_TRICK_PLAYED;
			}
		}
	}

	public void trickDeal() {
		// Clearing both trick cards first makes nextAction return ACTION_LEAD again.
		trick.reset(); // clear previous trick
		if (!deck.isClosed()) {
			// The winner draws before the loser and each draw checks the top separately, so with
			// one card left only the winner draws; a closed deck deals nothing.
			if (deck.getTop() != null) { player[leader].addCard(); }
			if (deck.getTop() != null) { player[(leader + 1) % 2].addCard(); }
		}
	}
	
	public int pointsP0Won() throws RuleSet.UnexpectedFinalState {
		int closingPlayer = -1;
		// closingPlayer stays -1 unless deck.manuallyClosed() is true; the rule set then receives
		// both players' points and pb4cl values.
		if (deck.manuallyClosed()) { closingPlayer = deck.whoClosed(); }
		return Conf.rules.pointsP0Won(checkout, leader, closingPlayer,
				player[P0].getPoints(), player[P0].pb4cl,
				player[P1].getPoints(), player[P1].pb4cl);
	}
	
	// no move validity check
	// ************************************************************

	// hands the leader an action with the given close decision and card, then leads
	public void lead(boolean close, String card) {
		// The card string is turned into a Card by Deck.getCard, and the jack-exchange flag is
		// always set true.
		PlayersAction pa = new PlayersAction();
		pa.setExtj(true);
		pa.setClose(close);
		pa.setCard(Deck.getCard(card));
		pa.setExtj(true);
		
		getLeader().setPlayersAction(pa);
		// Runs the normal lead stages after the action has been stored with the leader.
		lead();
	}
	
	/**
	 * Plays the whole rest of the trick: the reply, the winner's checkout question, drawing and
	 * the automatic checkout.
	 */
	public void reply(String card) {
		PlayersAction pa = new PlayersAction();
		pa.setCard(Deck.getCard(card));
		getReplyer().setPlayersAction(pa);
		reply();
		finishTrick();
	}

	// Player dependent
	public int bestForcibleResult(int pl) {
		int closingPlayer = -1;
		if (deck.manuallyClosed()) { closingPlayer = deck.whoClosed(); }
		return Conf.rules.bestForcibleResult(pl, closingPlayer, 
				player[pl].getPoints(), player[pl].pb4cl,
				player[(pl+1) % 2].getPoints(), player[(pl+1) % 2].pb4cl);
	}
	
	/**
	 * Takes the same arguments as bestForcibleResult and forwards them to the rule set's
	 * worst-case query.
	 */
	public int worstForcibleResult(int pl) {
		int closingPlayer = -1;
		if (deck.manuallyClosed()) { closingPlayer = deck.whoClosed(); }
		return Conf.rules.worstForcibleResult(pl, closingPlayer, 
				player[pl].getPoints(), player[pl].pb4cl, 
				player[(pl+1) % 2].getPoints(), player[(pl+1) % 2].pb4cl);
	}
	
	// ************************************************************
	
	// map suit names (e.g. from "B" to "C" (button to club))
	public void applySuitBijection(Map<Character, Character> bijection) {
		// Applies one map to the deck, both players and the trick, so no part keeps the old suit
		// letters.
		deck.applySuitBijection(bijection);
		player[P0].applySuitBijection(bijection);
		player[P1].applySuitBijection(bijection);
		trick.applySuitBijection(bijection);
	}

	
	/**
	 * Uses a fixed layout per player: a star for the current leader or two spaces, then name,
	 * points and hand joined by '-'. After both players come an X in brackets when the deck is
	 * closed, the deck count and the turnup.
	 */
	public String getPlayerString() {
		StringBuilder status = new StringBuilder();
			
		// P0 player's status
		//*******************
		if (leader == 0) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P0].get4digitName());
		status.append("-");
		status.append(player[P0].get2digitPoints());
		status.append("-");
		status.append(player[P0].get14digitHand());
		status.append(" - ");
		status.append(trick); 
		
		// P1 player's status
		//*******************
		status.append(" - ");
		if (leader == 1) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P1].get4digitName());
		status.append("-");
		status.append(player[P1].get2digitPoints());
		status.append("-");
		status.append(player[P1].get14digitHand());
		
		status.append(" - [");
		if (deck.isClosed()) { status.append("X");  }
		else { status.append(" "); }
		status.append("]");
		status.append("-");
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append("-");
		status.append(deck.get2digitTurnup());
	
		return status.toString();
	}
	
	public String nodeInfo() { return "NODEINFO=false, no nodeinfo available"; }
	
	public String toString() {
		StringBuilder ret = new StringBuilder();
		
		// deck
		ret.append(deck + "\n");
		
		// p0
		ret.append(player[P0] + "\n");
		
		// p1
		ret.append(player[P1] + "\n");
		
		// trick
		ret.append("L:" + leader + " PL:" + prevLeader + "     " + trick + " checkout: " + checkout + "\n");
		
		return ret.toString();
	}
	
	/**
	 * show0 and show1 pass through to each player's points and hand formatting; once the second
	 * card is set the leader has already moved to the winner, so prevLeader is passed to print the
	 * trick from its leader's side.
	 */
	public String getStatus(boolean show0, boolean show1) {
		StringBuilder status = new StringBuilder();
			
		// P0 player's status
		//*******************
		if (leader == 0) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P0].get4digitName());
		status.append("-");
		status.append(player[P0].get2digitPoints(show0));
		status.append("-");
		status.append(player[P0].get14digitHand(show0));
		status.append(" - ");
		if (trick.getSc() != null) { status.append(trick.toString(prevLeader)); }
		else { status.append(trick.toString(leader)); }
		
		// P1 player's status
		//*******************
		status.append(" - ");
		if (leader == 1) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P1].get4digitName());
		status.append("-");
		status.append(player[P1].get2digitPoints(show1));
		status.append("-");
		status.append(player[P1].get14digitHand(show1));
		
		status.append(" - [");
		if (deck.isClosed()) { status.append("X");  }
		else { status.append(" "); }
		status.append("]");
		status.append("-");
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append("-");
		status.append(deck.get2digitTurnup());
	
		return status.toString();
	}
	
	/**
	 * Follows getStatus with both hands shown, but prints each player's get8digitPointString
	 * instead of name and points.
	 */
	public String getNoNameAllPointsStatus() {
		StringBuilder status = new StringBuilder();
			
		// P0 player's status
		//*******************
		if (leader == 0) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P0].get8digitPointString());
		status.append("-");
		status.append(player[P0].get14digitHand(true));
		status.append(" - ");
		if (trick.getSc() != null) { status.append(trick.toString(prevLeader)); }
		else { status.append(trick.toString(leader)); }
		
		// P1 player's status
		//*******************
		status.append(" - ");
		if (leader == 1) { status.append("* "); }
		else { status.append("  "); }
		
		status.append(player[P1].get8digitPointString());
		status.append("-");
		status.append(player[P1].get14digitHand(true));
		
		status.append(" - [");
		if (deck.isClosed()) { status.append("X");  }
		else { status.append(" "); }
		status.append("]");
		status.append("-");
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append("-");
		status.append(deck.get2digitTurnup());
	
		return status.toString();
	}
	
	public String parseableLeaderString() {
		StringBuilder ret = new StringBuilder();
		if (leader == P0) { ret.append("I"); }
		else { ret.append("U"); }
		ret.append(',');
		if (prevLeader == P0) { ret.append("I"); }
		else { ret.append("U"); }
		return ret.toString(); 
	}

	// speed/parsebility oriented output
	public String statusString(boolean showFirstHand, boolean showSecondHand) {
		// Comma-separated fields: leader, prevLeader, P0 points, P0 hand or card count, P1 points,
		// P1 hand or card count, trick, X or nothing for a closed deck, deck count and turnup.
		StringBuilder status = new StringBuilder();
		// P0 player's status (first hand)
		//********************************
		status.append(leader);
		status.append(',');
		status.append(prevLeader);
		status.append(',');
		status.append(player[P0].getPoints());
		status.append(',');
		// Showing a hand casts to PlayerWithHand, so that player object must be of this type.
		if (!showFirstHand) { status.append(player[P0].numCards()); }
		else { status.append(((PlayerWithHand)player[P0]).getCustomHandString('[', ']', '|')); }
		
		// P1 player's status (second hand)
		//*********************************
		status.append(',');
		status.append(player[P1].getPoints());
		status.append(',');
		if (!showSecondHand) { status.append(player[P1].numCards()); }
		else { status.append(((PlayerWithHand)player[P1]).getCustomHandString('[', ']', '|')); }
		status.append(',');
		if (trick.getSc() != null) { status.append(trick.netString(prevLeader)); }
		else { status.append(trick.netString(leader)); }
		
		// deck closed marker
		status.append(',');
		// An open deck leaves this field empty, giving two commas in a row.
		if (deck.isClosed()) { status.append('X'); }
		
		status.append(',');
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append(',');
		status.append(deck.turnup());

		return status.toString();
	}
	
	/**
	 * Uses the same fields as equals and leaves the node info out of both, so equal states hash
	 * alike.
	 */
	public int hashCode() { 
		int result = 17;
		result = 31 * result + deck.hashCode();
		result = 31 * result + player[P0].hashCode();
		result = 31 * result + player[P1].hashCode();
		result = 31 * result + trick.hashCode();
		result = 31 * result + leader;
		result = 31 * result + prevLeader;
		result = 31 * result + checkout;
		return result;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Schnapsen)) { return false; }
		
		Schnapsen schnapsen = (Schnapsen)o;
		
		// The int fields are compared before the deeper part comparisons.
		if (leader != schnapsen.leader) { return false; }
		if (prevLeader != schnapsen.prevLeader) { return false; }
		if (checkout != schnapsen.checkout) { return false; }
		
		if (!deck.equals(schnapsen.deck)) { return false; }
		if (!player[P0].equals(schnapsen.player[P0])) { return false; }
		if (!player[P1].equals(schnapsen.player[P1])) { return false; }
		if (!trick.equals(schnapsen.trick)) { return false; }
		return true;
	}
}
