package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** this describes a schnapsen situation from the perspective of one player */
public class Situation implements Serializable {
    public static final long serialVersionUID = 102L;
    public static final char separator = ';';
    public static final char leaderStringSeparator = ',';

    /** debug */
    protected static final int DEBUG = 0;
    /** player indices */
    public static final int ME = 0;
    public static final int SHE = 1;

    protected PlayerWithHand me;
    protected Player she;
    protected Schnapsen s;
    protected OpponentsCards opp;
    protected ArrayList<SimplePlayersAction> pas;

    protected Situation() {
        pas = new ArrayList<SimplePlayersAction>();
    }

    public Situation(PlayerWithHand p) {
        Player[] p2 = new Player[2];

        me = p.clonePlayer();
        opp = new OpponentsCards(me.getHand(), me.turnup());
        she = new Player();

        she.addCards(5);
        she.setTurnup(me.turnup());

        p2[ME] = me;
        p2[SHE] = she;
        s = new Schnapsen(new Deck(-1, me.turnup()), p2,
                new Trick(), 1, 1, -1, null);

        // The action list stays empty until createActions is called.
        pas = new ArrayList<SimplePlayersAction>();
    }

    protected Situation(PlayerWithHand me, Player she, OpponentsCards opponentsCards,
            Deck deck, Trick trick, int leader, int prevLeader) {
        Player[] p2 = new Player[2];
        p2[ME] = me;
        p2[SHE] = she;

        // The Schnapsen built below gets the passed objects in p2, and this.me and this.she refer
        // to the same objects, so changes made through s reach these fields.
        this.me = me;
        this.she = she;
        this.opp = opponentsCards;
        this.s = new Schnapsen(deck, p2, trick, leader, prevLeader,
                -1, null);

        createActions();
    }

    /**
     * Parses a situation from six ';'-separated fields; the last field holds
     * leader and previous leader, each as I or U, separated by ','.
     */
    public static Situation fromString(String s) {
        int leader, prevLeader, numberOfCardsInHerHand;
        Player she;
        OpponentsCards opponentsCards;

        if (s == null) {
            throw new IllegalArgumentException("Argument must not be null!");
        }
        String[] pos = s.split(Character.toString(separator));
        if (pos.length != 6) {
            throw new IllegalArgumentException(
                    "Argument must have 6 fields separated by '" + separator
                            + "'");
        }

        // The deck is parsed first because both players need its turnup.
        Deck deck = Deck.fromTurnupClosingstateNumberondeckString(pos[3]);
        PlayerWithHand me = PlayerWithHand.fromCardlistpointsstringTurnup(pos[0], deck.turnup());
        Trick trick = Trick.fromString(pos[4]);

        // split drops trailing empty parts, so "I," gives one part and is rejected. An empty part
        // before the comma throws StringIndexOutOfBoundsException from charAt.
        String[] leaderString = pos[5].split(Character.toString(leaderStringSeparator));
        if (leaderString.length != 2) {
            throw new IllegalArgumentException(
                    "Leaderstring must consist of 2 parts separated by '"
                            + leaderStringSeparator + "'");
        }
        if (leaderString[0].charAt(0) == 'I') {
            leader = 0;
        } else if (leaderString[0].charAt(0) == 'U') {
            leader = 1;
        } else {
            throw new IllegalArgumentException("Leader must be either I or U: "
                    + leaderString[0].charAt(0));
        }
        if (leaderString[1].charAt(0) == 'I') {
            prevLeader = 0;
        } else if (leaderString[1].charAt(0) == 'U') {
            prevLeader = 1;
        } else {
            throw new IllegalArgumentException("Leader must be either I or U: "
                    + leaderString[1].charAt(0));
        }

        if (trick.cardsInTrick() == 1) {
            if (leader == Situation.ME) {
                numberOfCardsInHerHand = me.numCards() + 1;
            } else {
                numberOfCardsInHerHand = me.numCards() - 1;
            }
        } else {
            numberOfCardsInHerHand = me.numCards();
        }
        she = Player.fromPointsstringNumberinHandTurnup(pos[1], numberOfCardsInHerHand, deck.turnup());
        opponentsCards = OpponentsCards.fromCardliststringsInt(pos[2],
                numberOfCardsInHerHand);

        return new Situation(me, she, opponentsCards, deck, trick, leader,
                prevLeader);
    }

    public void initLeader(int leader) {
        s.initLeader(leader);
    }

    public PlayerWithHand getMe() {
        return me;
    }

    public Schnapsen getS() {
        return s;
    }

    public OpponentsCards getOppCards() {
        return opp;
    }

    /** how many cards left */
    public int nrOnDeck() {
        return s.getDeck().nrOnDeck();
    }

    /** true, if this player is leading */
    public boolean isLeading() {
        return !s.lcSet();
    }

    public boolean isClosed() {
        return s.getDeck().isClosed();
    }

    /**
     * True only when closing is a real choice, meaning at least one closing action and one
     * non-closing action exist.
     */
    public boolean closingActions() {
        boolean nonclosing = false, closing = false;

        for (SimplePlayersAction spa : pas) {
            if (spa.close()) {
                closing = true;
            } else {
                nonclosing = true;
            }
        }
        return (nonclosing && closing);
    }

    public PlayersAction getBestAction() {
        // Throws NoSuchElementException when there are no actions.
        return Collections.max(pas);
    }

    public PlayersAction getBestNonClosingAction() {
        // Returns null when every action closes or the list is empty. On equal weights the earlier
        // action is kept.
        SimplePlayersAction ret = null;
        for (SimplePlayersAction pa : pas) {
            if ((!pa.close()) && (ret == null || pa.getWeight() > ret.getWeight())) {
                ret = pa;
            }
        }
        return ret;
    }

    public PlayersAction getWeightedRandomAction() {
        // Normalising rewrites the stored weights. Weights 2, 1, 1 become 0.5, 0.25, 0.25, so r =
        // 0.6 picks the second action. If all weights are zero the division gives NaN, no
        // comparison succeeds, and the last action is returned.
        normalise();
        double sum = 0;
        double random = Conf.rndSituation.nextDouble(); // 0<=r<1

        for (SimplePlayersAction pa : pas) {
            sum += pa.getWeight();
            if (random < sum) {
                return pa;
            }
        }
        // in case of rounding errors return last action
        return pas.get(pas.size() - 1);
    }

    public void normalise() {
        double sum = 0;

        for (SimplePlayersAction pa : pas) {
            sum += pa.getWeight();
        }
        for (SimplePlayersAction pa : pas) {
            pa.setWeight(pa.getWeight() / sum);
        }
    }

    public void createActions() {
        pas = ActionFactory.createActions(SimplePlayersAction.class, this.s, ME);
    }

    public void addCard(Card c) {
        opp.removeFromAll(c);
        me.addCard(c);
        opp.incrCardsInHand();
        if (s.getDeck().nrOnDeck() == 0 && s.getLeaderVal() == ME) {
            opp.addSeen(s.getDeck().turnup());
        }
    }

    public void playMyAction(PlayersAction pa) {
        s.getPlayer(ME).setPlayersAction(pa);
        // A lead card already on the table means this action is a reply, which completes the
        // trick.
        if (s.lcSet()) {
            s.reply();
            s.finishTrick();
        } else {
            s.lead();
        }
    }

    public void playHerAction(PlayersAction pa) {
        s.getPlayer(SHE).setPlayersAction(pa);
        // Exchanging the trump jack shows that the old turnup is now in her hand. A marriage shows
        // the partner card.
        if (pa.exTJ()) {
            opp.exTJ(s.getDeck().turnup(), s.getDeck().getTrumpJack());
        }
        if (pa.mariage()) {
            opp.addSeen(Couple.getPartner(pa.card()));
        }

        opp.removeFromAll(pa.card());
        opp.decrCardsInHand();

        if (s.lcSet()) {
            s.reply();
            s.finishTrick();
        } else {
            s.lead();
        }
    }

    public void playHerActionOPPM(PlayersAction pa) {
    	s.getPlayer(SHE).setPlayersAction(pa);
    	if(pa.exTJ()){
    		opp.exTJ(s.getDeck().turnup(), s.getDeck().getTrumpJack());
    	}
    	if(pa.mariage()){
    		opp.addSeen(Couple.getPartner(pa.card()));
    	}
    	
    	opp.removeFromAll(pa.card());
    	opp.decrCardsInHand();
    	
    	if(s.lcSet()){
    		// Her reply is played first so that the lead card is read here, before the trick is
    		// finished.
    		s.reply();
    		Card mine = s.getTrick().getLc();
    		Card her = pa.card();
    		Card tu = s.getDeck().turnup();
    		// with a closed deck her reply reveals which cards she cannot hold
    		if(s.getDeck().isClosed()){
    			if(!her.sameColor(mine)){
    				opp.removeFromAll(Deck.getSameColorList(mine));
    				if(!her.sameColor(tu) && !mine.sameColor(tu)) opp.removeFromAll(Deck.getSameColorList(tu));
    			} else if(her.nval < mine.nval){
    				opp.removeFromAll(Deck.getSameColorHigherList(mine));
    			}
    		}
    		s.finishTrick();
    	} else {
    		s.lead();
    	}
    }

    public void playAutocheckout() {
        s.setCheckout(2);
    }

    public ArrayList<SimplePlayersAction> getPas() {
        return pas;
    }

    public PlayersAction getFromPas(String choice) {
        // Only a 6-character choice is parsed. The returned action is the newly parsed one, not
        // the matching element of pas.
        if (choice.length() != 6) {
            return null;
        }
        PlayersAction cpa = new PlayersAction(choice);
        for (PlayersAction pa : pas) {
            if (cpa.equalsUpToCO(pa)) {
                return cpa;
            }
        }
        return null;
    }

    public FiSchnapsen getWorld(OpponentsCards o) {
        if (o.makeNext() == false) {
            return null;
        }

        // Each call advances o via makeNext. My player is cloned, so playing in the world does not
        // change this situation.
        FiDeck deck = new FiDeck(o.getDeck(), s.getDeck().whoClosed(), s
                .getDeck().turnup());
        PlayerWithHand p[] = new PlayerWithHand[2];
        p[ME] = ((PlayerWithHand) s.getPlayer(ME)).clonePlayer();

        p[SHE] = s.getPlayer(SHE).cloneToPlayerWithHand();
        p[SHE].setHand(o.getHand());

        Trick trick = s.getTrick().cloneTrick();
        FiSchnapsen fis = new FiSchnapsen(deck, p, trick, s.getLeaderVal(), s
                .getPrevLeaderVal());
        return fis;
    }

    public void applySuitBijection(Map<Character, Character> bijection) {
        // me and she are mapped through s when they are the game's players.
        if (she != s.getPlayer(SHE)) {
            she.applySuitBijection(bijection);
        }
        if (me != s.getPlayer(ME)) {
            me.applySuitBijection(bijection);
        }
        s.applySuitBijection(bijection);
        opp.applySuitBijection(bijection);
        // Players, game, opponent's cards and actions are all remapped with the same bijection so
        // that suits stay consistent across them.
        for (PlayersAction pa : pas) {
            pa.applySuitBijection(bijection);
        }
    }

    /* returns the list of allowed playersactions for this situation */
    public ArrayList<PlayersAction> playersActions() {
        ArrayList<PlayersAction> playersActions = new ArrayList<PlayersAction>();
        for (SimplePlayersAction simplePlayersAction : pas) {
            playersActions.add(simplePlayersAction
                    .cloneToPlayersAction());
        }
        return playersActions;
    }

    public String pureActionString() {
        StringBuilder sb = new StringBuilder();
        for (SimplePlayersAction spa : pas) {
            sb.append(spa.actionString());
            sb.append(',');
        }
        // Removes the trailing comma. With no actions the builder is empty and this throws
        // StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public String extendedActionString() {
        Schnapsen s;
        StringBuilder sb = new StringBuilder();

        for (SimplePlayersAction spa : pas) {
            sb.append(spa.actionString());
            sb.append('+');
            // Each action is previewed on its own clone, so every preview starts from the same
            // state.
            s = this.s.cloneSchnapsen();
            if (s.lcSet()) {
                s.getReplyer().setPlayersAction(spa);
                s.reply();
            } else {
                s.getLeader().setPlayersAction(spa);
                s.lead();
            }
            sb.append(s.statusString(true, false));
            sb.append(';');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append(s.toString());
        ret.append(opp.toString());
        ret.append("\n");
        ret.append(pas.toString());
        return ret.toString();
    }

    public String toLogString() {
        StringBuilder ret = new StringBuilder();
        ret.append(s.toString());
        ret.append(opp.toString());
        ret.append("\n");
        for (SimplePlayersAction spa : pas) {
            ret.append(spa.toString() + ",");
        }
        return ret.toString();
    }

    public String altToString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(s.getNoNameAllPointsStatus());
        stringBuilder.append('\n');
        stringBuilder.append(opp.toString());

        return stringBuilder.toString();
    }

    public String toParseableLine() {
        StringBuilder ret = new StringBuilder();
        ret.append(CardList.parsableString(me.getHand()));
        ret.append(Player.separator);
        ret.append(me.parseablePointsString());
        ret.append(separator);
        ret.append(she.parseablePointsString());
        ret.append(separator);
        ret.append(opp.parseableUnseenSeenString());
        ret.append(separator);
        ret.append(s.deck.parseableString());
        ret.append(separator);
        ret.append(s.trick.parseableString());
        ret.append(separator);
        ret.append(s.parseableLeaderString());
        return ret.toString();
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + me.hashCode();
        result = 31 * result + she.hashCode();
        result = 31 * result + opp.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Situation)) {
            return false;
        }
        Situation situation = (Situation) o;
        return she.equals(situation.she) && me.equals(situation.me)
                && opp.equals(situation.opp);
    }
}
