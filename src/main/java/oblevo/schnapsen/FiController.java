package oblevo.schnapsen;

import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.TimingData;

/**
 * Var <code>leader</code> specifies player which plays the next card.
 */
public class FiController extends FiSchnapsen {
	private static final long serialVersionUID = 109L;

	/**
	 * While null, no replay lines are written.
	 */
	private MyLogger replayLogger = null;

	public FiController(PlayerWithHand[] player, int leader) {
		super(player, leader);
	}

	public void setReplayLogger(MyLogger replayLogger) {
		this.replayLogger = replayLogger;
	}

	/** Triggers the actual playing together */
	public void play(TimingData[] timingData) {
		// go on if last trick is not finished
		if (lcSet()) {
			long timer;
			PlayersAction replyAction;

			// Logging for Replay possibility
			if (replayLogger != null)
				replayLogger.printlnLog("S:" + netStatus(true));

			// think
			timer = System.nanoTime();
			// (leader + 1) % 2 is the other player: leader 0 gives 1, leader 1 gives 0. Reached
			// only when the lead card is already set, so a started trick is resumed with the
			// reply.
			replyAction = player[(leader + 1) % 2].preparePlayersAction();
			// Nanoseconds divided by 1e6 give milliseconds: 2,500,000 ns is 2.5 ms.
			timer = System.nanoTime() - timer;

			// record time used
			if (timingData != null) {
				if (player[(leader + 1) % 2] instanceof AiPlayer) {
					timingData[(leader + 1) % 2].addTiming(deck.nrOnDeck(), false,
							deck.isClosed(),
							((AiPlayer) player[(leader + 1) % 2]).worldsRated(),
							timer / 1000000.0d);
				} else {
					// Players that are not AiPlayer are recorded with one world rated.
					timingData[(leader + 1) % 2].addTiming(deck.nrOnDeck(), false,
							deck.isClosed(), 1, timer / 1000000.0d);
				}
			}

			Conf.lg.println(35,
					player[(leader + 1) % 2].get4digitName() + ": " + replyAction);

			// Logging for Replay possibility
			if (replayLogger != null) {
				// Tags follow the player index, not the role: player 0 writes R/N and player 1
				// writes A/W. The cast requires both players to be AiPlayer whenever replay
				// logging is on.
				if (leader == 1) {
					replayLogger.printlnLog("R:"
							+ ((AiPlayer) player[(leader + 1) % 2]).parsefriendlyRatingString());
					replayLogger.printlnLog("N:" + replyAction);
				} else {
					replayLogger.printlnLog("A:"
							+ ((AiPlayer) player[(leader + 1) % 2]).parsefriendlyRatingString());
					replayLogger.printlnLog("W:" + replyAction);
				}
			}

			// apply the reply action
			reply(replyAction);

			// inform the leader of the reply
			player[prevLeader].notifyAction(replyAction);

			// Logging for Replay possibility
			if (replayLogger != null)
				replayLogger.printlnLog("S:" + netStatus(true));

			// game ended
			if (checkout != -1) {
				// show information on trick
				logStatus();
				showRemainingCards();
				return;
			} else {
				logStatus();
				// complete the trick
				finishTrick();
				// Logging for Replay possibility
				if (replayLogger != null)
					replayLogger.printlnLog("S:" + netStatus(true));
				// last trick used
				if (checkout == 2) {
					// checkout 2 means the last trick was used. Both players are told, and the
					// remaining cards are not shown.
					player[leader].notifyLastTrick();
					player[(leader + 1) % 2].notifyLastTrick();
					return;
				} else if (checkout != -1) {
					logStatus();
					showRemainingCards();
					return;
				} else {
					logStatus();
					// check just went fine and the game continues
				}
			}
		} else // no points yet: the game starts, notify the leader
			if (player[0].getPoints() + player[1].getPoints() == 0) {
				player[leader].notifyLeader();
			}

		// Logging for Replay possibility
		if (replayLogger != null)
			replayLogger.printlnLog("S:" + netStatus(true));

		// main game loop, starts every trick
		for (; ; ) {
			long timer;
			PlayersAction leadAction, replyAction;

			logStatus();

			// leader chooses an action
			timer = System.nanoTime();
			// Each lead is timed, logged and applied before the other player sees it.
			leadAction = player[leader].preparePlayersAction();
			timer = System.nanoTime() - timer;

			// record time used
			if (timingData != null) {
				if (player[leader] instanceof AiPlayer) {
					timingData[leader].addTiming(deck.nrOnDeck(), true,
							deck.isClosed(), ((AiPlayer) player[leader]).worldsRated(),
							timer / 1000000.0d);
				} else {
					timingData[leader].addTiming(deck.nrOnDeck(), true,
							deck.isClosed(), 1, timer / 1000000.0d);
				}
			}

			Conf.lg.println(35, player[leader].get4digitName() + ": " + leadAction);

			// Logging for Replay possibility
			if (replayLogger != null) {
				if (leader == 0) {
					replayLogger.printlnLog("R:"
							+ ((AiPlayer) player[leader]).parsefriendlyRatingString());
					replayLogger.printlnLog("N:" + leadAction);
				} else {
					replayLogger.printlnLog("A:"
							+ ((AiPlayer) player[leader]).parsefriendlyRatingString());
					replayLogger.printlnLog("W:" + leadAction);
				}
			}
			// apply the lead action
			lead(leadAction);

			// inform the replying player of the lead
			player[(leader + 1) % 2].notifyAction(leadAction);

			// Logging for Replay possibility
			if (replayLogger != null)
				replayLogger.printlnLog("S:" + netStatus(true));

			// game ended after the lead
			if (checkout != -1) {
				// show information on trick
				logStatus();
				showRemainingCards();
				return;
			} else {
				logStatus();
			}

			// think
			timer = System.nanoTime();
			replyAction = player[(leader + 1) % 2].preparePlayersAction();
			timer = System.nanoTime() - timer;

			// record time used
			if (timingData != null) {
				if (player[(leader + 1) % 2] instanceof AiPlayer) {
					timingData[(leader + 1) % 2].addTiming(deck.nrOnDeck(), false,
							deck.isClosed(),
							((AiPlayer) player[(leader + 1) % 2]).worldsRated(),
							timer / 1000000.0d);
				} else {
					timingData[(leader + 1) % 2].addTiming(deck.nrOnDeck(), false,
							deck.isClosed(), 1, timer / 1000000.0d);
				}
			}

			Conf.lg.println(35,
					player[(leader + 1) % 2].get4digitName() + ": " + replyAction);

			// Logging for Replay possibility
			if (replayLogger != null) {
				if (leader == 1) {
					replayLogger.printlnLog("R:"
							+ ((AiPlayer) player[(leader + 1) % 2]).parsefriendlyRatingString());
					replayLogger.printlnLog("N:" + replyAction);
				} else {
					replayLogger.printlnLog("A:"
							+ ((AiPlayer) player[(leader + 1) % 2]).parsefriendlyRatingString());
					replayLogger.printlnLog("W:" + replyAction);
				}
			}

			// apply the reply action
			reply(replyAction);

			// inform the leader of the reply
			player[prevLeader].notifyAction(replyAction);

			// game ended after the reply
			if (checkout != -1) {
				// show information on trick
				logStatus();
				showRemainingCards();
				// Logging for Replay possibility
				if (replayLogger != null)
					// show situation for replay, final
					replayLogger.printlnLog("S:" + netStatus(true));
				return;
			}
			logStatus();
			// Logging for Replay possibility
			if (replayLogger != null)
				replayLogger.printlnLog("S:" + netStatus(true));

			// complete the trick
			finishTrick();
			// Logging for Replay possibility
			if (replayLogger != null)
				replayLogger.printlnLog("S:" + netStatus(true));

			// last trick used
			if (checkout == 2) {
				player[leader].notifyLastTrick();
				player[(leader + 1) % 2].notifyLastTrick();
				logStatus();
				return;
			} else if (checkout != -1) {
				// show information on trick
				logStatus();
				showRemainingCards();
				return;
			} else {
				// check just went fine and the game continues
			}
		}
	}

	/** Applies the leader's action: exchange of trump jack and closing while
	 * the deck is open, then card, marriage and checkout */
	public void lead(PlayersAction pa) {
		// exchange and closing only while the deck is open
		if (!deck.isClosed()) {
			// lead, exchange of trump jack
			pa.setExtj(trickExTJ());
			// lead, closing
			pa.setClose(trickClose());
		}
		// lead, card
		pa.setCard(trickLead());
		// lead, marriage
		pa.setMariage(trickMariage());
		// lead, checkout
		pa.setCheckout(trickCheckout());
	}

	/** Applies the replying player's action: card and checkout */
	public void reply(PlayersAction pa) {
		// Checkout is set after the card so it sees the card just played.
		pa.setCard(trickReply());
		pa.setCheckout(trickCheckout());
	}

	/** print status information to term and logfile */
	public void logStatus() {
		// The terminal shows more detail as Conf.OPERATOR_INFO reaches 20 and 30. The log file
		// always gets the full status.
		Conf.lg.printlnTerm(10,
				getStatus(Conf.OPERATOR_INFO >= 30, Conf.OPERATOR_INFO >= 20));
		Conf.lg.printlnLog(getStatus(true, true));
	}

	/**
	 * @param showAIHand if true shows AI hand in network string message.
	 * @return status information for net players
	 */
	public String netStatus(boolean showAIHand) {
		// Fields: leader, prevLeader, points and hand of player 0, points of player 1, player 1's
		// hand or only its card count, trick, X or empty for closed, cards on deck, turnup. An
		// open deck still leaves its empty field so the field positions do not shift.
		final StringBuilder status = new StringBuilder();
		status.append(leader);
		status.append(',');
		status.append(prevLeader);
		status.append(',');
		status.append(player[0].getPoints());
		status.append(',');
		status.append(((PlayerWithHand) player[0]).getCustomHandString('[', ']', '|'));
		status.append(',');
		status.append(player[1].getPoints());
		status.append(',');
		if (!showAIHand) {
			status.append(((PlayerWithHand) player[1]).numCards());
		} else {
			status.append(((PlayerWithHand) player[1]).getCustomHandString('[', ']', '|'));
		}
		status.append(',');
		// trick seen from the previous leader once the second card is set, else from the leader
		if (trick.getSc() != null)
			status.append(trick.netString(prevLeader));
		else
			status.append(trick.netString(leader));
		status.append(',');
		//Add deck status
		if (deck.isClosed()) status.append('X');
		status.append(',');
		status.append(Integer.toString(deck.nrOnDeck()));
		status.append(',');
		status.append(deck.turnup());
		return status.toString();
	}
}
