/*
 * Holds the state of one two-player game: a FiDeck, two PlayerWithHand players, the current trick,
 * who leads, who led before, and a checkout marker, all kept in fields inherited from Schnapsen.
 * It covers building and deep-copying a game, saving and loading the deck with Java serialization,
 * and the steps within a trick (trump jack exchange, marriage, drawing after a trick). It also
 * rates a position by searching a Node tree between low and high bounds. Either init or the pair
 * initBeforeShuffle then initAfterShuffle must run before play, and trickDeal runs after each
 * trick.
 */
package oblevo.schnapsen;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FiSchnapsen extends Schnapsen{
    private static final long serialVersionUID = 110L;
    private final static int DEBUG = 0;

    /**
     * Player 0 leads first, and checkout -1 means no checkout has happened; rate treats any other
     * value as a finished game.
     */
    public FiSchnapsen(){
	deck = new FiDeck();
	player = new PlayerWithHand[2];
	player[0] = new PlayerWithHand();
	player[1] = new PlayerWithHand();
	trick = new Trick();
	leader = 0;
	prevLeader = 0;
	checkout = -1;
    }

    public FiSchnapsen(PlayerWithHand[] player, int leader){
	deck = new FiDeck();
	// The caller's array is stored as it is, so the caller and this game share the same player
	// objects.
	this.player = player;
	trick = new Trick();
	this.leader = leader;
	this.prevLeader = leader;
	checkout = -1;
    }

    public  FiSchnapsen(FiDeck deck, PlayerWithHand[] player, Trick trick, int leader, int prevLeader){
	this.deck = deck;
	this.player = player;
	this.trick = trick;
	this.leader = leader;
	this.prevLeader = prevLeader;
 	checkout = -1;
   }

    /**
     * Makes a deep copy by cloning each player, the deck and the trick with their own clone
     * methods and copying leader and prevLeader. The constructor it calls sets checkout to -1, so
     * a copy never carries a checkout.
     */
    public FiSchnapsen cloneSchnapsen(){
	PlayerWithHand[] player = new PlayerWithHand[2];
	player[0] = ((PlayerWithHand) this.player[0]).clonePlayer();
	player[1] = ((PlayerWithHand) this.player[1]).clonePlayer();

	return new FiSchnapsen(((FiDeck) deck).cloneFiDeck(),
			       player, 
			       trick.cloneTrick(), 
			       leader, 
			       prevLeader);
	
    }


    /**
     * Replaces the deck with a FiDeck read by Java serialization. If reading fails, the stack
     * trace is printed and the deck keeps its old value, so the caller is not told of the failure.
     */
    public void readDeck(String filename){
        FileInputStream fis = null;
        ObjectInputStream in = null;

        try {
	    fis = new FileInputStream(filename);
	    in = new ObjectInputStream(fis);
	    deck = (FiDeck) in.readObject();
	    in.close();
        } catch (IOException ex) {
	    ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
        } finally {
	    // Closing the ObjectInputStream also closes the FileInputStream under it, so only one of
	    // the two needs closing here.
	    try { if (in != null) in.close(); else if (fis != null) fis.close(); } catch (IOException ex) { }
        }

    }

    /**
     * Failures are only printed and are not reported to the caller.
     */
    public void writeDeck(String filename){
        FileOutputStream fos = null;
        ObjectOutputStream out = null;

        try {
	    fos = new FileOutputStream(filename);
	    out = new ObjectOutputStream(fos);
	    out.writeObject(deck);
	    out.close();
        } catch (IOException ex) {
	    ex.printStackTrace();
        } finally {
	    try { if (out != null) out.close(); else if (fos != null) fos.close(); } catch (IOException ex) { }
        }
    }

    // At most how many plies are left until this game is over?
    public int maxPlyLeft(){
	// Once the deck is closed, only the cards in hand can still be played. Otherwise the cards on
	// the deck plus one more are added; for example, 5 and 5 in hand with 9 on the deck gives 20.
	if(deck.isClosed()){
	    return getReplyer().numCards() + 
		getLeader().numCards();
	}
	else{
	    return getReplyer().numCards() + 
		getLeader().numCards() +
		deck.nrOnDeck() + 1;
	}
    }

    public PlayerWithHand getReplyer(){
	// The player who is not leading: leader 0 gives index 1, and leader 1 gives index 0.
	return (PlayerWithHand) player[(leader+1)%2];
    }

    public PlayerWithHand getLeader(){
	return (PlayerWithHand) player[leader];
    }

    public PlayerWithHand getPlayerWithHand(int p){
	return (PlayerWithHand) player[p];
    }

    public FiDeck getFiDeck(){
	return (FiDeck) deck;
    }

    /**
     * The hand goes straight to player 1 with no check against the deck.
     */
    public void setKunzHand(ArrayList<Card> hand){
	((PlayerWithHand) player[1]).setHand(hand);
    }


    public void init(){

	// reset players
	player[0].reset();
	player[1].reset();
	// shuffle deck and deal the cards to the players
	((FiDeck) deck).shuffle();
	deck.deal(player[0],player[1]);

	// The turnup is handed out only after the deal, so both players see the card the deck shows
	// after dealing.
	player[0].setTurnup(deck.turnup());
	player[1].setTurnup(deck.turnup());
    }


    /**
     * Together with initAfterShuffle, this splits init around the shuffle. No shuffle happens, so
     * whatever order the deck has (for example one set with setDeck or readDeck) is the one that
     * gets dealt.
     */
    public void initBeforeShuffle(){
	// reset players
	player[0].reset();
	player[1].reset();
    }
    
    public void initAfterShuffle(){
	// set the cards to the players
	deck.deal(player[0],player[1]);

	player[0].setTurnup(deck.turnup());
	player[1].setTurnup(deck.turnup());
    }

    public boolean trickExTJ(){
	// An exchange needs an open deck, a trump jack in the leader's hand, and the leader's
	// agreement; only then does the deck swap its turnup for the jack.
	if(!deck.isClosed() && 
	   ((PlayerWithHand) player[leader]).trumpJackInHand() != null){
	    if(player[leader].exchangeTrumpJack()){
		// tell the Deck to exchange turnup
		// with the jack from players hand.
		deck.exchangeTrumpJack();
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns 4 if the lead card forms a marriage in the turnup's color, 2 for another color, and
     * 0 if the card belongs to no couple or the leader declines to play it.
     */
    public int trickMariage(){
	if(((PlayerWithHand) player[leader]).isMemberOfCouple(trick.getLc())){
	    if(player[leader].askToPlayCouple(trick.getLc())){
		player[leader].playCouple(trick.getLc());
		if(trick.getLc().sameColor(deck.turnup())){
		    return 4;
		}
		return 2;
	    }
	}
	return 0;
    }

    public void trickDeal(){
	Card c;
	// The trick is reset first, so it is also emptied when the deck is closed and no cards are
	// drawn.
	trick.reset();
	if(!deck.isClosed()){
	    // The leader draws before the replyer. A null from getTop means there is no card, and that
	    // player simply gets nothing.
	    if ((c = deck.getTop()) != null) {
		((PlayerWithHand) player[leader]).addCard(c);
	    }
	    if ((c =  deck.getTop()) != null) {
		((PlayerWithHand) player[(leader+1)%2]).addCard(c);
	    }
	}
    }

    public void setDeck(FiDeck deck){
	this.deck = deck;
    }

    //Does not check the turnup!!
    public void setDeck(ArrayList<Card> deck){
	((FiDeck) this.deck).setDeck(deck);
    }

    public void showRemainingCards(){
	// Each player is told the hand of the other player.
	player[0].notifyRemainingCards(((PlayerWithHand) player[1]).getHand());
	player[1].notifyRemainingCards(((PlayerWithHand) player[0]).getHand());
    }


    public String statusString(boolean showSecondHand){
	return super.statusString(true, showSecondHand);
    }


    /** 
     * Default rating method, delegates to rating method 2.
     */
    public  int rate (){
	return rate2();
    }

    /** 
     * rating method 1
     */
    public  int rate1() {
	// The lower bound is player 1's best forcible result, negated; the upper bound is player 0's
	// best.
	int ret = rate(-bestForcibleResult(1),bestForcibleResult(0));
	return ret;
    }

    /** 
     * rating method 2
     */
    public  int rate2 () {
	int ret = rate(worstForcibleResult(0),bestForcibleResult(0));
	return ret;
    }

    /** 
     * rating method 3, result is clamped to [min, max]
     */
    public  int rate3 (int min, int max) {
	// The bounds are narrowed to [min, max] before the search and the result is clamped again
	// afterwards. For example, worst 10, best 80, min 0 and max 50 search within (10, 50).
	int ret = rate(Math.max(worstForcibleResult(0), min), Math.min(bestForcibleResult(0), max));
	if(ret < min){
	    return min;
	}
	if(ret > max){
	    return max;
	}
	return ret;
    }


    public  int rate (int low, int hi) {
	Node derived;
	
	// Any value other than -1 means the game has ended, so the score comes from the final state.
	// If that state is rejected, the error and the game are printed and 0 is returned.
	if(checkout != -1){
	    int p = 0;
	    try{
		p = pointsP0Won();
	    } catch (RuleSet.UnexpectedFinalState ex) { 
		System.err.println(ex); 
		System.err.println(toString());
		ex.printStackTrace();
	    }
	    return p;
	}

	// With no lead card yet, the leader is the one to move: player 0 takes the max and player 1
	// the min. Once a lead card is set, the replyer moves, so the roles swap.
	if(!lcSet()){
	    // as we do not know the replyers hand, we 
	    // let him be a moment ;-)
	    derived = new Node(this, ni, true);
	    if(leader == 0){
		return derived.getMax(low, hi);
	    }
	    else{
		return derived.getMin(low, hi);
	    }
	}
	else{
	    derived = new Node(this, ni, false);
	    if(leader == 0){
		return derived.getMin(low, hi);
	    }
	    else{
		return derived.getMax(low, hi);
	    }
	}
    }
}
