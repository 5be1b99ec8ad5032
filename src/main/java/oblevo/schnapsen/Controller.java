/*
 * Runs one game of the Schnapsen base class in which each move is a PlayersAction that a player
 * prepares and that lead() or reply() then fills from the base class's trick methods. play() first
 * completes a pending reply when lcSet() is true. It then loops lead, reply and finishTrick until
 * checkout leaves -1, telling the other player of each action. After each step the status goes to
 * the terminal at the configured detail and in full to the log, and checkout == 2 ends with
 * notifyLastTrick to both players.
 */
package oblevo.schnapsen;

public class Controller extends Schnapsen {
	private static final long serialVersionUID = 109L;

	public Controller( Player[] player, int leader ) {
		super(player, leader);
	}
	
	public void play() {
		PlayersAction pA, reply;
		// When lcSet() holds, a lead is already on the table, so the opponent's reply is taken
		// before the normal loop; this also finishes that trick and may end the game.
		if ( lcSet() ) {
			reply = player[(leader+1)%2].preparePlayersAction();
			Conf.lg.println( 35, player[(leader+1)%2].get4digitName()+": "+reply );
			reply( reply ); // reply leader's lead

			player[prevLeader].notifyAction(reply);

			if ( checkout != -1 ) {	// Match has ended
				Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
				Conf.lg.printlnLog(getStatus(true, true));
				return;
			}

			// Lead trick is finished due to reply. Now, cleaning up.
			Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
			Conf.lg.printlnLog(getStatus(true, true));
			finishTrick();

			if ( checkout == 2 ) { 	// This was the last trick, there is no more lead()
				player[ leader ].notifyLastTrick();
				player[ (leader+1)%2 ].notifyLastTrick();
				return;
			}

			if ( checkout != -1 ) {
				// Match ended after count. Now, cleaning up.
				Conf.lg.printlnTerm( 10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
				Conf.lg.printlnLog(getStatus(true, true));
				return;
			}

			Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
			Conf.lg.printlnLog(getStatus(true, true));
		} else {
			// With both point totals at zero no trick has scored yet, so the leader is told it
			// leads first.
			if ( player[0].getPoints() + player[1].getPoints() == 0 ) {	// notify leader about first lead
				player[ leader ].notifyLeader();
			}
		}


		do {  // loop tricks
			// lead
			Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
			Conf.lg.printlnLog(getStatus(true, true));
			pA = player[leader].preparePlayersAction();
			Conf.lg.println( 35, player[leader].get4digitName()+": "+pA );
			lead( pA );

			player[(leader+1)%2].notifyAction(pA);

			if ( checkout != -1 ) { // match has ended
				Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
				Conf.lg.printlnLog(getStatus(true, true));
				return;
			}

			Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
			Conf.lg.printlnLog(getStatus(true, true));

			// reply
			reply = player[(leader+1)%2].preparePlayersAction();
			Conf.lg.println( 35, player[(leader+1)%2].get4digitName()+": "+reply );
			reply( reply );

			// The reply is sent to player[prevLeader], a base-class field, not to player[leader].
			player[prevLeader].notifyAction(reply);

			if ( checkout != -1 ) {	// match has ended
				Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
				Conf.lg.printlnLog(getStatus(true, true));
				return;
			}

			Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
			Conf.lg.printlnLog(getStatus(true, true));

			// finish trick
			finishTrick();

			// A checkout of 2 returns at once after both players hear of the last trick; any other
			// value besides -1 ends the do-while and prints the status below it.
			if ( checkout == 2 ) {
				player[ leader ].notifyLastTrick();
				player[ (leader+1)%2 ].notifyLastTrick();
				Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
				Conf.lg.printlnLog(getStatus(true, true));
				return;
			}

		} while ( checkout == -1 );

		// match has ended. Now, cleaning up.
		Conf.lg.printlnTerm(10, getStatus(Conf.OPERATOR_INFO>=30, Conf.OPERATOR_INFO>=20));
		Conf.lg.printlnLog(getStatus(true, true));
	}


	// trick interaction
	public void lead( PlayersAction pa ) {
		// Only on an open deck are the ExTJ and close fields of pa filled; on a closed deck this
		// method does not set them.
		if ( !deck.isClosed() ) {	// Open Deck
			pa.setExtj( trickExTJ() );
			pa.setClose( trickClose() );
		}

		pa.setCard( trickLead() );
		pa.setMariage( trickMariage() );
		pa.setCheckout( trickCheckout() );

	}

	public void reply( PlayersAction pa ) {
		pa.setCard( trickReply() );
		pa.setCheckout( trickCheckout() );
	}

} // end of class Controller
