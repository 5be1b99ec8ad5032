/*
 * Builds the lists of legal player actions for a Schnapsen position, creating any PlayersAction
 * subtype by reflection through its no-arg constructor. The three create methods read the hand's
 * playable cards and the deck state. When a lead card is already on the table they return one
 * reply per card; otherwise they return lead actions that combine a card with the close,
 * trump-jack-exchange and marriage options, or plain leads when the deck is closed. The methods
 * differ mainly in the order of the list they return. The lookup helpers find the entry matching a
 * given action and wrap simple actions as Eama value actions.
 */
package oblevo.schnapsen;

import java.util.ArrayList;
import java.util.List;

import oblevo.schnapsen.rating.eama.EamaValuePlayersAction;

public class ActionFactory {
	
	/**
	 * Returns one action per playable card, in card order. If a type cannot be instantiated, the
	 * stack trace is printed and that card is skipped, so the result can be shorter than cards.
	 */
	public static <T extends PlayersAction> ArrayList<T> replyersChoices(Class<T> ct, ArrayList<Card> cards) {
		ArrayList<T> pas=new ArrayList<T>();
		for (Card c : cards)
			try {
				T p=ct.newInstance();
				p.setCard(c);
				pas.add(p);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return pas;
	}
	
	/**
	 * For each card, adds a plain lead with the given exchange and close flags, plus marriage
	 * variants when mariageAllowed is set. The third setAll argument is 4 when the card shares the
	 * turnup's suit and 2 otherwise. King marriages are inserted at index 0, so each new one lands
	 * ahead of earlier ones, while queen marriages are appended. Example with a non-trump king,
	 * its queen and a nine, queen rule off: [K-marriage(2), K, D, 9]. With the queen rule on, one
	 * couple yields two marriage actions.
	 */
	public static <T extends PlayersAction> ArrayList<T> leadersChoices(Class<T> ct, boolean extj, boolean close, ArrayList<Card> cards, boolean mariageAllowed, Card turnup) {
		ArrayList<T> pas=new ArrayList<T>();
		for (Card c : cards) {
			try {
				T p=ct.newInstance();
				p.setAll(extj,close,0,c,false);
				pas.add(p);
				if (mariageAllowed) {
					if (c.val=='K'&&CardList.isKingOfCouple(c, cards)) {
						T pm=ct.newInstance();
						if (c.sameColor(turnup))
							pm.setAll(extj,close,4,c,false);//marriage to trump
						else
							pm.setAll(extj,close,2,c,false);//marriage to non-trump
						pas.add(0,pm);// put marriages to front
					}
					if ((Conf.rules.allow_mariage_playing_queen && c.val=='D'&&CardList.isQueenOfCouple(c, cards))) {
						T pm=ct.newInstance();
						if (c.sameColor(turnup))
							pm.setAll(extj,close,4,c,false);//marriage to trump
						else
							pm.setAll(extj,close,2,c,false);//marriage to non-trump
						pas.add(pm);
					}				
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return pas;
	}
	
	public static <T extends PlayersAction> ArrayList<T> createActions(Class<T> ct, Schnapsen s, int pl) {
		PlayerWithHand me=((PlayerWithHand)s.player[pl]);
		ArrayList<T> ret=new ArrayList<T>();
		ArrayList<Card> cards=me.getPossible(s.getTrick().getLc(), s.getDeck().isClosed());
		// A set lead card means this player replies, so no close, exchange or marriage applies.
		if (s.lcSet()) {
			/*----------------------------
			 * Replying to a card
			 ----------------------------*/
			ret=ActionFactory.replyersChoices(ct, cards);
		} else if (!s.getDeck().isClosed()) {
			/*----------------------------
			 * Leading a card
			 ----------------------------*/

			if (Conf.rules.allow_close_on_last||s.getDeck().nrOnDeck()>1)
				ret.addAll(
						ActionFactory.leadersChoices(ct,false,true,cards,
								Conf.rules.allow_mariage_with_zero||me.getPoints()>0,
								s.getDeck().turnup()));
			
			ret.addAll(
					ActionFactory.leadersChoices(ct,false,false,cards,
							Conf.rules.allow_mariage_with_zero||me.getPoints()>0,
							s.getDeck().turnup()));

			// The exchange lists are built after CardList.replaceTrumpJack has been called on
			// cards in this condition. Both are inserted at index 0, with the closing one inserted
			// last. Final order: exchange plus close, exchange, close, plain.
			if (CardList.replaceTrumpJack(s.getDeck().turnup(), cards)&&(Conf.rules.allow_extj_with_zero||me.getPoints()>0)&&(Conf.rules.allow_extj_on_last||s.getDeck().nrOnDeck()>1)) {
				ret.addAll(0,
						ActionFactory.leadersChoices(ct, true, false, cards,
								Conf.rules.allow_mariage_with_zero||me.getPoints()>0,
								s.getDeck().turnup())); // replace trump jack with extj replaced before closed

				if (Conf.rules.allow_close_on_last||s.getDeck().nrOnDeck()>1)
					ret.addAll(0,  
							ActionFactory.leadersChoices(ct, true, true, cards,
									Conf.rules.allow_mariage_with_zero||me.getPoints()>0,
									s.getDeck().turnup()));// replace trump jack with extj replaced before closed
			}
		} else {
			/*----------------------------
			 * Leading forced
			 ----------------------------*/
			ret.addAll(
					ActionFactory.leadersChoices(ct,false,false,cards,
							Conf.rules.allow_mariage_with_zero||me.getPoints()>0,
							s.getDeck().turnup()));
		}
		return ret;
	}
	
	
	/**
	 * Offers the same choices as createActions, with the repeated rule checks computed once. On a
	 * reply against an open deck, it also moves a trick-winning card to the front.
	 */
	public static <T extends PlayersAction> ArrayList<T> createActionsForTree(Class<T> ct, Schnapsen s, int pl) {
		PlayerWithHand me=(PlayerWithHand)s.player[pl];
		ArrayList<T> ret=new ArrayList<T>();

		// hoisted calculations
		final boolean meNonZeroPoints = me.getPoints() > 0;
		final boolean mariageAllowed = Conf.rules.allow_mariage_with_zero || meNonZeroPoints;
		final boolean moreThanOneOnDeck = s.getDeck().nrOnDeck() > 1;
		final boolean closed = s.getDeck().isClosed();
		
		ArrayList<Card> cards=me.getPossible(s.getTrick().getLc(), closed);
		if (s.lcSet()) {
			/*----------------------------
			 * Replying to a card
			 ----------------------------*/
			if (!closed) {
				//this must be ensured by the engine as well...
				for (int i=0; i<cards.size(); i++)
					if (me.doesTrick(cards.get(i), s.getTrick().getLc())) {
						Card tmp=cards.get(0);
						cards.set(0, cards.get(i));
						cards.set(i, tmp);
						break;
					}
			}
			ret=ActionFactory.replyersChoices(ct, cards);
		} else if (!closed) {
			/*----------------------------
			 * Leading a card
			 ----------------------------*/

			if (Conf.rules.allow_close_on_last||moreThanOneOnDeck)
				ret.addAll(
						ActionFactory.leadersChoices(ct,false,true,cards,
								mariageAllowed,
								s.getDeck().turnup()));
			
			ret.addAll(
					ActionFactory.leadersChoices(ct,false,false,cards,
							mariageAllowed,
							s.getDeck().turnup()));

			if (CardList.replaceTrumpJack(s.getDeck().turnup(), cards)
					&&(Conf.rules.allow_extj_with_zero||meNonZeroPoints)
					&&(Conf.rules.allow_extj_on_last||moreThanOneOnDeck)) {
				ret.addAll(0,
						ActionFactory.leadersChoices(ct, true, false, cards,
								mariageAllowed,
								s.getDeck().turnup())); // replace trump jack with extj replaced before closed

				if (Conf.rules.allow_close_on_last||moreThanOneOnDeck)
					ret.addAll(0,  
							ActionFactory.leadersChoices(ct, true, true, cards,
									mariageAllowed,
									s.getDeck().turnup()));// replace trump jack with extj replaced before closed
			}
		} else {
			/*----------------------------
			 * Leading forced
			 ----------------------------*/
			ret.addAll(
					ActionFactory.leadersChoices(ct,false,false,cards,
							mariageAllowed,
							s.getDeck().turnup()));
		}
		return ret;
	}

	/**
	 * Does the same as leadersChoices with the exchange and close flags both false.
	 * createActionsForTree2 clones this base list to build its flagged variants.
	 */
	private static <T extends PlayersAction> ArrayList<T> actionsWithMariages(Class<T> ct, ArrayList<Card> cards, boolean mariageAllowed, Card turnup) {
		ArrayList<T> pas=new ArrayList<T>();
		for (Card c : cards) {
			try {
				T p=ct.newInstance();
				p.setAll(false,false,0,c,false);
				pas.add(p);
				if (mariageAllowed) {
					if (c.val=='K'&&CardList.isKingOfCouple(c, cards)) {
						T pm=ct.newInstance();
						if (c.sameColor(turnup))
							pm.setAll(false,false,4,c,false);//marriage to trump
						else
							pm.setAll(false,false,2,c,false);//marriage to non-trump
						pas.add(0,pm);// put marriages to front
					}
					if ((Conf.rules.allow_mariage_playing_queen && c.val=='D'&&CardList.isQueenOfCouple(c, cards))) {
						T pm=ct.newInstance();
						if (c.sameColor(turnup))
							pm.setAll(false,false,4,c,false);//marriage to trump
						else
							pm.setAll(false,false,2,c,false);//marriage to non-trump
						pas.add(pm);
					}				
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return pas;
	}
	
	// mimics createactionsForTree, however the cards are added last
	public static ArrayList<PlayersAction> createActionsForTree2(Schnapsen s, int pl) {
		PlayerWithHand me=(PlayerWithHand)s.player[pl];
		ArrayList<PlayersAction> ret=new ArrayList<PlayersAction>();

		// hoisted calculations
		final boolean meNonZeroPoints = me.getPoints() > 0;
		final boolean mariageAllowed = Conf.rules.allow_mariage_with_zero || meNonZeroPoints;
		final boolean moreThanOneOnDeck = s.getDeck().nrOnDeck() > 1;
		final boolean closed = s.getDeck().isClosed();
		final Card turnup=s.getDeck().turnup();
		final Card lc=s.getTrick().getLc();
		
		ArrayList<Card> cards=me.getPossible(lc, closed);
		if (s.lcSet()) {
			/*----------------------------
			 * Replying to a card
			 ----------------------------*/
			if (!closed) {
				//this must be ensured by the engine as well...
				for (int i=0; i<cards.size(); i++) {
					if (me.doesTrick(cards.get(i), lc)) {
						Card tmp=cards.get(0);
						cards.set(0, cards.get(i));
						cards.set(i, tmp);
					}
					else if (i>=2&&cards.get(i).val=='B') {// move a jack to the second position
						Card tmp=cards.get(1);
						cards.set(1, cards.get(i));
						cards.set(i, tmp);
					}
				}
			}
			// PlayersAction itself is instantiated here, so it needs an accessible no-arg
			// constructor.
			ret=ActionFactory.replyersChoices(PlayersAction.class, cards);
		} else {
			ArrayList<PlayersAction> actionsWithMariages=actionsWithMariages(PlayersAction.class,cards,mariageAllowed,turnup);
			if (!closed) {
				/*----------------------------
				 * Leading
				 ----------------------------*/
				if (CardList.containsTrumpJack(cards,turnup)
						&&(Conf.rules.allow_extj_with_zero||meNonZeroPoints)
						&&(Conf.rules.allow_extj_on_last||moreThanOneOnDeck)) {
					if (Conf.rules.allow_close_on_last||moreThanOneOnDeck)
						for (PlayersAction action:actionsWithMariages) { // replace trump jack with extj replaced before closed
							// Any clone whose base card is the trump jack gets the turnup card
							// instead, since the exchange hands the player that card.
							PlayersAction newAction=action.cloneAndSet(true, true);
							if (action.c.isTrumpJack(turnup)) {
								newAction.setCard(turnup);
							}
							ret.add(newAction);
						}
					for (PlayersAction action:actionsWithMariages) { // replace trump jack with extj replaced before closed
						PlayersAction newAction=action.cloneAndSet(true, false);
						if (action.c.isTrumpJack(turnup)) {
							newAction.setCard(turnup);
						}
						ret.add(newAction);
					}
				}
				if (Conf.rules.allow_close_on_last||moreThanOneOnDeck)
					for (PlayersAction action:actionsWithMariages) {
						PlayersAction newAction=action.cloneAndSet(false, true);
						ret.add(newAction);
					}
			
				ret.addAll(actionsWithMariages); // add these last as they are not prioritized
			} else {
				// On a closed deck the base list object itself is returned, without copying.
				ret=actionsWithMariages;
			}
		}
		return ret;
	}
	
	/**
	 * Linear search that returns the first entry whose actionIs matches, or null when none does.
	 */
	public static SimplePlayersAction getSimplePlayersAction(PlayersAction p, ArrayList<SimplePlayersAction> pas) {
		for (SimplePlayersAction s : pas)
			if (s.actionIs(p))
				return s;
		return null;
	}
	
	/**
	 * Same first-match search as getSimplePlayersAction, over Eama value actions.
	 */
	public static EamaValuePlayersAction getEamaValuePlayersAction(PlayersAction playersAction, List<EamaValuePlayersAction> list) {
		for (EamaValuePlayersAction s : list)
			if (s.actionIs(playersAction))
				return s;
		return null;
	}
	
	/**
	 * Wraps each simple action in a new EamaValuePlayersAction, keeping list order.
	 */
	public static List<EamaValuePlayersAction> eamaValueListFromSimpleList(List<SimplePlayersAction> list) {
		List<EamaValuePlayersAction> ret=new ArrayList<>();
		for (SimplePlayersAction s : list)
			ret.add(new EamaValuePlayersAction(s));
		return ret;
	}

}
