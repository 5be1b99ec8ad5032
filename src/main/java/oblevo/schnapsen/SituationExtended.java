package oblevo.schnapsen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.math.sims.LongMath;

public class SituationExtended extends Situation implements Serializable {
	public static final long serialVersionUID = 102L;
	private static final Logger DEBUG = null;
	protected OpponentsKnowledgeAboutMyCards opponentsKnowledgeAboutMyCards;
	private int iNeed;
	private int opNeed;

	public SituationExtended(PlayerWithHand p) {
		super(p);
		opponentsKnowledgeAboutMyCards = new OpponentsKnowledgeAboutMyCards();
		iNeed = 7;
		opNeed = 7;
	}

	private SituationExtended (Schnapsen schnapsen,
							OpponentsCards opponentsCards,
	        OpponentsKnowledgeAboutMyCards opponentsKnowledgeAboutMyCards,
				ArrayList<SimplePlayersAction> pas) {
		s =	schnapsen.cloneSchnapsen();
		me = (PlayerWithHand) s.getPlayer(0);
		she = s.getPlayer(1);
		opp = opponentsCards.cloneOpponentsCards();
		this.pas = (ArrayList<SimplePlayersAction>) pas.clone();
		this.opponentsKnowledgeAboutMyCards = opponentsKnowledgeAboutMyCards.cloneOpponentsKnowledge();
	}

	/**
	 * builds a situation from its parts; if she leads, her leading action is played
	 * @param me			The ego's known cards
	 * @param she			She plays against ego
	 * @param opponentsCards	possible setups of unknown cards
	 * @param deck			the actual deck
	 * @param leader	who is active (leads the game)?
	 * @param prevLeader	who lead the trick before?
	 * @param leadingAction	the action of the leading player
	 * @param iNeed		game points I still need
	 * @param opNeed	game points she still needs
	 */
	protected SituationExtended(PlayerWithHand me, Player she, OpponentsCards opponentsCards,
													Deck deck, int leader, int prevLeader, PlayersAction leadingAction, int iNeed, int opNeed) {
		Player[] player = new Player[2];
		this.me = me.clonePlayer();
		this.she = she.clonePlayer();
		player[0] = this.me;
		player[1] = this.she;
		opp = opponentsCards;
		s =	new Schnapsen(deck, player, new Trick(), leader, prevLeader, -1, null);
		opponentsKnowledgeAboutMyCards = new OpponentsKnowledgeAboutMyCards();// initally unknown
		this.iNeed = iNeed;
		this.opNeed = opNeed;
		if (leader == 1) {
			playHerActionOPPM(leadingAction);
		}
		createActions();
	}

	public static SituationExtended fromHandAndTurnup (List<Card> hand, Card turnup) {
			ArrayList<Card> handCopy = new ArrayList<Card>();
			for (Card card : hand) {
			    handCopy.add (card);
			}
			PlayerWithHand me = new PlayerWithHand (handCopy, 0, 0, 0, turnup, new PlayersAction());
			Player she = new Player (0, 0, 0, turnup, new PlayersAction());
			Deck deck = new Deck (-1, turnup);
			return new SituationExtended (me, she, new OpponentsCards (hand, turnup), deck, 0, 0, null, 7, 7);
	}

	public static SituationExtended cloneFromSituationExtended (SituationExtended situationExtended) {
		SituationExtended factored = new SituationExtended (situationExtended.s, situationExtended.opp, situationExtended.opponentsKnowledgeAboutMyCards, situationExtended.pas);
		factored.iNeed = situationExtended.iNeed;
		factored.opNeed = situationExtended.opNeed;
		if (SituationExtended.DEBUG != null)
			SituationExtended.DEBUG.log (Level.FINER, factored.altToString());
		return factored;
	}

	public static SituationExtended fromSituationINeedAndOpNeed (Situation sit, int iNeed, int opNeed) {
		SituationExtended ret = new SituationExtended (sit.getS(), sit.getOppCards(), new OpponentsKnowledgeAboutMyCards(), sit.getPas());
		ret.setiNeed(iNeed);
		ret.setOpNeed (opNeed);
		return ret;
	}

	public static SituationExtended fromString (String s) {
		if (s == null) {
			throw new IllegalArgumentException ("Argument must not be null!");
		}
		String[] pos = s.split (Character.toString (';'));
		if (pos.length != 6) {
			throw new IllegalArgumentException ("Argument must have 6 fields separated by ';'");
		}
		Deck deck = Deck.fromTurnupClosingstateNumberondeckString (pos [3]);
		PlayerWithHand me = PlayerWithHand.fromCardlistpointsstringTurnup (pos [0], deck.turnup());
		String[] leaderString = pos [4].split (Character.toString (','));
		if (leaderString.length != 3) {
			throw new IllegalArgumentException ("Leaderstring must consist of 3 parts separated by ','");
		}
		int leader;
		if (leaderString [0].charAt(0) == 'I')
			leader = 0;
		else if (leaderString [0].charAt(0) == 'U')
			leader = 1;
		else {
			throw new IllegalArgumentException ("Leader must be either I or U: " + leaderString [0].charAt(0));
		}
		int prevLeader;
		if (leaderString [1].charAt(0) == 'I')
			prevLeader = 0;
		else if (leaderString [1].charAt(0) == 'U')
			prevLeader = 1;
		else {
			throw new IllegalArgumentException ("Leader must be either I or U: " + leaderString [1].charAt(0));
		}
		PlayersAction leadingAction = new PlayersAction (leaderString [2]);
		int numberOfCardsInHerHand = me.numCards();
		Player she = Player.fromPointsstringNumberinHandTurnup (pos [1], numberOfCardsInHerHand, deck.turnup());
		OpponentsCards opponentsCards = OpponentsCards.fromCardliststringsInt (pos[2], numberOfCardsInHerHand);
		String[] gamePoints = pos[5].split (Character.toString (','));
		int iNeed = Integer.parseInt (gamePoints [0]);
		int opNeed = Integer.parseInt (gamePoints [1]);
		return new SituationExtended (me, she, opponentsCards, deck, leader, prevLeader, leadingAction, iNeed, opNeed);
	}

	public int getiNeed() {
	 return iNeed;
	}

	public void setiNeed(int iNeed) {
	 this.iNeed = iNeed;
	}

	public int getOpNeed() {
	 return opNeed;
	}

	public void setOpNeed(int opNeed) {
	 this.opNeed = opNeed;
	}

	public void initOpponentsCardsCycle (int cycstyle) {
		opp.initCycle(s.getDeck().isClosed(), cycstyle);
	}

	public boolean makeNextOpponentsCards() {
		return opp.makeNext();
	}

	public String handAndDeck() {
		return opp.handAndDeck();
	}

	public int maxPlyLeft() {
		return s.maxPlyLeft();
	}

	/**
	 * creates a Schnapsen with the opponent's cards fixed to the current setup
	 * @return the created Schnapsen
	 */
	public FiSchnapsen makeFiSchnapsen() {
		FiDeck deck = new FiDeck(opp.getDeck(), s.getDeck().whoClosed(), s.getDeck().turnup());
		PlayerWithHand[] player = new PlayerWithHand[2];
		player[0] = me.clonePlayer();
		player[1] = she.cloneToPlayerWithHand();
		player[1].setHand (opp.getHand());
		Trick trick = s.getTrick().cloneTrick();
		return new FiSchnapsen (deck, player, trick,
										    s.getLeaderVal(), s.getPrevLeaderVal());
	}

	/**
	 * Estimates how much the opponent knows about my cards: the fixed fraction plus the
	 * information leaked by each trick played open plus the remaining share weighted with
	 * knowledgeWithoutModeling. The result is capped at 1.
	 */
	public double knowledge (FiSchnapsen fiSchnapsen, double informationLeakedEachTrickPlayedOpen, double fixedFractionOfInformationKnown) {
		int n = fiSchnapsen.getPlayer(0).numCards();
		int k = opponentsKnowledgeAboutMyCards.nrCardsUnknownInMyHand(fiSchnapsen.getPlayer(0).numCards());
		int N = opponentsKnowledgeAboutMyCards.nrPossibleCardsInMyHand(fiSchnapsen.getFiDeck().cardsInStock(), n);
		int cardsShownInOpenTricks = s.nrTricksPlayedOpen();
		if (!fiSchnapsen.deck.isClosed()) {
			cardsShownInOpenTricks++; // the current trick is played open
		}
		double estimatedKnowledgeByBeingModeled = cardsShownInOpenTricks * informationLeakedEachTrickPlayedOpen;
		double knowledge = fixedFractionOfInformationKnown + estimatedKnowledgeByBeingModeled + (1.0 - fixedFractionOfInformationKnown - estimatedKnowledgeByBeingModeled) * knowledgeWithoutModeling (N, n, k);
		if (SituationExtended.DEBUG != null)
			SituationExtended.DEBUG.log (Level.FINER, fiSchnapsen.getNoNameAllPointsStatus());
		if (SituationExtended.DEBUG != null)
			SituationExtended.DEBUG.log (Level.FINER,
							"N: " + N + ", n: " + n + ", k: " + k +  ", c: " + cardsShownInOpenTricks +  ", l: " + Conf.threeafterdot.format (informationLeakedEachTrickPlayedOpen) +  ", f: " + Conf.threeafterdot.format (fixedFractionOfInformationKnown)
							+  ", K: " + Conf.threeafterdot.format (knowledge)
							+  ", fix: " + Conf.threeafterdot.format (fixedFractionOfInformationKnown)
							+  ", leaked: " + Conf.threeafterdot.format (fixedFractionOfInformationKnown + estimatedKnowledgeByBeingModeled)
							+  ", modeled: " + Conf.threeafterdot.format (1.0 - fixedFractionOfInformationKnown - estimatedKnowledgeByBeingModeled) + " * " + Conf.threeafterdot.format (knowledgeWithoutModeling (N, n, k)));
		if (knowledge > 1.0) {
			return 1.0;
		}
		return knowledge;
	}

	/**
	 * Estimates how much the opponent knows about my cards: 1 if no card in my hand is unknown,
	 * otherwise the fixed fraction plus the remaining share weighted with the ratio of unknown
	 * cards in my hand to the possible cards for them.
	 */
	public double knowledge (FiSchnapsen fiSchnapsen, double fixedFractionOfInformationKnown) {
		int cardsInHand = fiSchnapsen.getPlayer(0).numCards();
		int unknownCardsInHand = opponentsKnowledgeAboutMyCards.nrCardsUnknownInMyHand(fiSchnapsen.getPlayer(0).numCards());
		int possibleCardsForUnknownCards = opponentsKnowledgeAboutMyCards.nrPossibleCardsInMyHand(fiSchnapsen.getFiDeck().cardsInStock(), cardsInHand);
		double knowledge;
		if (unknownCardsInHand <= 0) {
			knowledge = 1.0;
		} else {
			knowledge = fixedFractionOfInformationKnown + (1.0 - fixedFractionOfInformationKnown)* ((double) unknownCardsInHand / (double) possibleCardsForUnknownCards);
		}
		if (SituationExtended.DEBUG != null) {
			if (Double.isNaN (knowledge)) {
				SituationExtended.DEBUG.log (Level.INFO, "\n===\n" + fiSchnapsen.toString() + "knowledge: " + knowledge + ", cardsInHand: " + cardsInHand + ", unknownCardsInHand: " + unknownCardsInHand + ", possibleCardsForUnknownCards: " + possibleCardsForUnknownCards);
			}
		}
		return knowledge;
	}

	public static double knowledge20161204 (SituationExtended situationExtended, PlayersAction pa, double fixedFractionOfInformationKnown) {
		SituationExtended situationCopy = SituationExtended.cloneFromSituationExtended (situationExtended);
		situationCopy.playMyAction(pa);
		int n = situationCopy.getS().getPlayer(0).numCards();
		int k = situationCopy.opponentsKnowledgeAboutMyCards.nrCardsUnknownInMyHand(situationCopy.getS().getPlayer(0).numCards());
		int N = n - k + situationCopy.nrOnDeck();
		double knowledge = SituationExtended.knowledgeWithoutModeling (N, n, k);
		if (!situationCopy.isClosed()) {
			// while the deck is open, each card in stock lowers the knowledge
			knowledge *= 1.0 - 0.02 * situationCopy.nrOnDeck();
		}
		knowledge = SituationExtended.weightWidthFixedKnowledge (knowledge, fixedFractionOfInformationKnown);
		return Math.min (1.0, Math.max (0.0, knowledge));
	}

	public static double weightWidthFixedKnowledge (double knowledge, double fixedFractionOfInformationKnown) {
		return fixedFractionOfInformationKnown + (1.0 - fixedFractionOfInformationKnown) * knowledge;
	}

	/**
	 * Knowledge about my hand without taking into account hints from the game so far.
	 * <PRE>
	 * N	the number of possible cards in my hand
	 * n	the number of cards in my hand
	 * k	the number of unknown cards in my hand
	 * </PRE>
	 * @return 1 if n or N is below 1
	 */
	public static double knowledgeWithoutModeling (int N, int n, int k) {
		if (n < 1 || N < 1) {
			return 1.0;
		}
		return ((LongMath.inversBinomial (N, k) * k) - k + n) / n;
	}

	@Override
	public boolean isClosed() {
		return s.getDeck().isClosed();
	}

	public long nrOfWorlds() {
		return opp.getNrof();
	}

	@Override
	public void createActions() {
		pas = ActionFactory.createActions (SimplePlayersAction.class, s, 0);
	}

	@Override
	public void addCard(Card c) {
		opp.removeFromAll (c);
		me.addCard (c);
		opp.incrCardsInHand();
		if (s.getDeck().nrOnDeck() == 0 &&
			s.getLeaderVal() == 0) {
			opp.addSeen (s.getDeck().turnup());
		}
	}

	/**
	 * do all cleanup to update the data about opponent's knowledge
	 * <i>and</i> execute the action:
	 * <PRE>
	s.lead ()		if lc not present
	else
	    s.reply ()  &&	    if lc present
	    s.finishTrick ()
 * </PRE>
	 *
	 */
	@Override
	public void playMyAction (PlayersAction pa) {
		if (s.lcSet()) {
			if (s.getDeck().isClosed()) {
				Card herLcCard = s.getTrick().getLc();
				Card myScCard = pa.card();
				Card turnup = s.getDeck().turnup();
				if (Trick.leadersTrick (herLcCard, myScCard, turnup)) {	
					if (herLcCard.sameColor (myScCard)) {
						opponentsKnowledgeAboutMyCards.ruleOutSuitAbove(herLcCard);
						} else {
						opponentsKnowledgeAboutMyCards.ruleOutSuit(herLcCard);
						if (!myScCard.sameColor(turnup)) {
							opponentsKnowledgeAboutMyCards.ruleOutSuit(turnup);
						}
					}
				}
			}
		} else {  // the Ego is the leader of the trick
			if (pa.exTJ()) {
				opponentsKnowledgeAboutMyCards.addCardKnownInMyHand(s.getDeck().turnup());
			}
			if (pa.mariage()) {
				opponentsKnowledgeAboutMyCards.addCardKnownInMyHand(Couple.getPartner(pa.card()));
			}
		}
		opponentsKnowledgeAboutMyCards.play(pa.card());
		me.setPlayersAction (pa);
		if (s.lcSet()) {
			s.reply ();
			s.finishTrick ();
		} else {
			s.lead ();
		}
	}

	@Override
	public void playHerAction (PlayersAction pa) {
		she.setPlayersAction (pa);
		if (pa.exTJ()) {
			opp.exTJ(s.getDeck().turnup(), s.getDeck().getTrumpJack());
		}
		if (pa.mariage()) {
			opp.addSeen (Couple.getPartner (pa.card()));
		}
		opp.removeFromAll (pa.card());
		opp.decrCardsInHand();
		if (s.lcSet()) {
			s.reply ();
			Card mine = s.getTrick().getLc();
			Card her = pa.card();
			Card tu = s.getDeck().turnup();
			if (s.getDeck().isClosed()) {
				if (!her.sameColor(mine)) {
					opp.removeFromAll (Deck.getSameColorList (mine));
				if (SituationExtended.DEBUG != null) {
						SituationExtended.DEBUG.log (Level.FINE, "Ruling out: " + Deck.getSameColorList (mine));
					}
					if (!her.sameColor (tu) &&
							!mine.sameColor(tu)) {
						opp.removeFromAll (Deck.getSameColorList (tu));
						if (SituationExtended.DEBUG != null) {
							SituationExtended.DEBUG.log (Level.FINE, "Ruling out: " + Deck.getSameColorList (tu));
						}
					}
				} else if (her.nval < mine.nval) {
						opp.removeFromAll (Deck.getSameColorHigherList (mine));
					if (SituationExtended.DEBUG != null) {
						SituationExtended.DEBUG.log (Level.FINE, "Ruling out: " + Deck.getSameColorHigherList (mine));
					}
				}
			}
			s.finishTrick ();
		} else {
			s.lead ();
		}
	}

	public void appltSuitBijection (Map<Character, Character> bijection) {
		super.applySuitBijection (bijection);
		opponentsKnowledgeAboutMyCards.applySuitBijection (bijection);
	}

  @Override
  public String toString() {
  	StringBuilder ret = new StringBuilder();
  	ret.append (s.toString());
  	ret.append (opp.toString());
  	ret.append ("\n");
  	ret.append (opponentsKnowledgeAboutMyCards.toString());
    return ret.toString();
  }

  @Override
  public String altToString() {
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append (s.getNoNameAllPointsStatus());
    stringBuilder.append(" | ");
    stringBuilder.append(opp.toString());
    stringBuilder.append(" | ");
    stringBuilder.append(opponentsKnowledgeAboutMyCards.toString());
    return stringBuilder.toString();
  }

}
