package oblevo.schnapsen.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oblevo.schnapsen.gui.util.ActionList;
import oblevo.schnapsen.gui.util.ConnectionHandler;
import oblevo.schnapsen.gui.util.UIBarrel;
import oblevo.schnapsen.gui.util.UIBarrelPosition;
import oblevo.schnapsen.gui.util.UICard;
import oblevo.schnapsen.gui.util.UICardPosition;
import oblevo.schnapsen.gui.util.UIGeometry;

/**
 * The game loop runs on this thread, while the mouse callbacks run on the EDT. Shared state is
 * guarded by the actionlist and suscond monitors, and eot is volatile so that end() from another
 * thread is seen.
 */
public class MasterOfCeremony extends Thread implements MouseListener, MouseMotionListener {

	/** The Constant DEBUG. */
	public static final int DEBUG = 0;

	// player variables
	/** The Constant NOPLAYER. */
	public static final byte NOPLAYER = -1;
	
	/** The Constant WEBPLAYER. */
	public static final byte WEBPLAYER = (byte) 0;
	
	/** The Constant AIPLAYER. */
	public static final byte AIPLAYER = (byte) 1;

	/** The Constant humanTimeout. */
	private static final long humanTimeout = 1000*60*5;
	
	/** The Constant humanTimeoutOverhead. */
	private static final int humanTimeoutOverhead = 2;
	
	/** The socket timeout. */
	private static int socketTimeout	= 1000*60;	// 60 seconds

	/** The gp. */
	private final GamePanel gp;
	
	/** The timer. */
	private Timer timer;
	
	/** The suscond. */
	private SuspendedCondition suscond;
	
	/** The eot. */
	private volatile boolean eot;

	/** The actionlist. */
	private final ActionList actionlist;
	
	/** The status. */
	private final Status status;

	// IO conection
	/** The con. */
	private ConnectionHandler con;

	/** The sessionid. */
	private final String username, sessionid;
	
	/** The aitype. */
	private final int aitype;
	
	/**
	 * Instantiates a new master of ceremony.
	 * 
	 * @param gp the gp
	 * @param timer the timer
	 * @param username the username
	 * @param sessionid the sessionid
	 * @param aitype the aitype
	 */
	public MasterOfCeremony(GamePanel gp, Timer timer, String username, String sessionid, int aitype) {
		this.gp = gp;
		gp.setAnimationTimes(1000);
		gp.status.reset();
		// status aliases gp.status after its reset, so updates made here are what the panel draws.
		status = gp.status;
		this.username = username;
		this.sessionid = sessionid;
		this.aitype = aitype;
		actionlist = new ActionList();
		
		gp.setAnimationTimes(1000);
		
		this.timer = timer;
		
		suscond = new SuspendedCondition();
		
		con = new ConnectionHandler();
		
		eot = false;
	}

	/**
	 * This method plays a single round of Schnapsen against
	 * an online opponent
	 */
	private void playNetBummerl() {
		// connect to server
		try {
			gp.displayMessage(Messages.getString("MasterOfCeremony.initconnection"));
			con.initConnection(DRSCommon.host, DRSCommon.port);
		} catch (UnknownHostException e) {
			String message = "Unknown Host Exception ("+e+")\nAborting Bummerl!";
			popUpErrorDialog(message,"Connection Error");
			return;

		} catch (IOException e) {
			String message = "IOException ("+e+") connecting to "+
					DRSCommon.host+":"+DRSCommon.port+"\nAborting Bummerl!";
			popUpErrorDialog(message, "Connection Error");
			return;
		} catch (Exception e) {
			popUpErrorDialog("Exception: "+e,"Connection Error");
			return;
		}
		
		// set socket options and initialize iostreams
		try {

			// The 60 000 ms socket timeout is set before the streams are created.
			con.setSocketOptions(socketTimeout);

		} catch (SocketException e) {
			String message = "SocketException ("+e+") setting Socket options!";
			popUpErrorDialog(message, "Socket Options Error");
			return;
		} catch (Exception e) {
			popUpErrorDialog("Exception: "+e,"Connection Error");
			return;
		}

		try {

			con.initComStreams();

		} catch (IOException e) {
			String message = "IOException ("+e+") initializing IOStream!\nAborting Bummerl!";
			popUpErrorDialog(message, "Connection Error");
			return;
		} catch (Exception e) {
			popUpErrorDialog("Exception: "+e,"Connection Error");
			return;
		}

		// start actual bummerl
		// first handle/set options
		gp.displayMessage(Messages.getString("MasterOfCeremony.negotiateoptions"));
		// On a failed negotiation the read loop is skipped, but the connection is still closed
		// below.
		if (!con.negotiateOptions(302,username,sessionid,aitype)) {
			
			System.err.println("Error on setting Bummerl options!");
			gp.abortBummerl(Messages.getString("MasterOfCeremony.negotiateoptionserror"));
			
		} else {
			
			gp.bummerlh.setWebPlayerName(username);
			gp.hideMessage();
			
			while (!eot) {

				/*
				 * Wait if the human paused the game,
				 * e.g. by having the tricks shown
				 */	 
				if (waitIfSuspended()) {
					
					try {

						// read next line
						String l = con.readLine();

						// the server crashed for sure
						if (l==null) {

							System.err.println("Read null line! Aborting Bummerl!");
							gp.displayMessage(Messages.getString("MasterOfCeremony.readlinefailed"));
							eot = true;
							break;

						}

						// also the server crashed (???)
						if (l.isEmpty()) {

							System.err.println("Read empty line! Aborting Bummerl!");
							gp.displayMessage(Messages.getString("MasterOfCeremony.readlinefailed"));
							eot = true;
							break;

						}

						// handle line
						String[] part = l.split(":");

						if (part[0].equals("S")) {

							// status report

							doSLine(part[1]);

						} else if (part[0].equals("N")) {

							// new card message, aiplayer's turn
							
							doNLine(part[1]);

						} else if (part[0].equals("A")) {

							// action prompt

							if (!doALine(part[1])) {
								// A false result means a timeout or an ended game, and the loop
								// stops at its next check.
								eot = true;
							};

						} else if (part[0].equals("B")) {

							// bummerl report
							
							doBLine(part[1]);

						} else if (part[0].equals("M")) {

							// message by server
							
							// might be the BYE message!
							if (doMLine(part[1])) {
								eot = true;
								break; // leave the read loop
							};

						} else if (part[0].equals("E")) {

							// error message by server
							
							if (!doELine(part[1])) { continue; }
							eot = true;
							break; // leave the read loop

						} else if (part[0].equals("R")) {

							// web player rating
							gp.displayMessage("Rating: " + part[1]);

						} else {

							// no further interest

							System.err.println("No action on: " + l);

						}

					} catch (IOException e) {

						// After a read timeout the loop tries to read again unless eot has been set;
						// any other read error ends the loop.
						gp.displayMessage(Messages.getString("MasterOfCeremony.readlinefailed"));
						System.err.println("IOException reading line: " + e);
						if (!(e instanceof SocketTimeoutException)) {
							eot = true;
						}

					}

				}

			} 

		}

		// close the Connection to free resources
		try {

			con.closeConnection();

		} catch (IOException e) {
			
			gp.displayMessage(e.toString());
			String message = "IOException ("+e+") closing Socket!";
			popUpErrorDialog(message, "Connection Error");
			return;
			
		} catch (Exception e) {
			popUpErrorDialog("Exception: "+e,"Connection Error");
			return;
		}

	}

	@Override
	public void run() {
		playNetBummerl();
	}

	/**
	 * Ends the bummerl loop.
	 */
	public void end() {
		// Only the flag is set; a wait or sleep in progress ends early only if the thread is woken
		// or interrupted.
		eot = true;
	}

	/**
	 * Wait if suspended.
	 *
	 * @return true, if not eot, else returns false.
	 */
	private boolean waitIfSuspended() {

		// An interrupt ends the wait only when eot is set; otherwise the thread keeps waiting
		// until the panel clears suspended and calls notifyAll.
		synchronized (suscond) {

			while (suscond.suspended) {
				try {
					suscond.wait();
				} catch (InterruptedException e) {
					if (eot) {
						return false;
					}	
				}
			}

			if (eot) {
				return false;
			} else {
				return true;
			}

		}
	}

	/**
	 * Sleep for a given time in milliseconds.
	 *
	 * @param ms the ms to sleep
	 * @return false, if the game has ended, else true.
	 */
	private boolean mySleep(long ms) {
		// The pause is measured against a fixed deadline, so each sleep covers only the time left.
		// An interrupt ends the pause at once and returns true unless eot is set. A zero or
		// negative ms returns true without sleeping, even when eot is already set.
		long target = System.currentTimeMillis() + ms;
		long sl;

		while ((sl = Math.max(0, target - System.currentTimeMillis())) > 0) {
			try {
				Thread.sleep(sl);
			} catch (InterruptedException e) {
				if (eot) { 
					return false;
				}
				return true;
			}

			if (eot) {
				return false;
			}

		}

		return true;
	}
	
	/**
	 * Shows an error dialog.
	 *
	 * @param message the message
	 * @param title the title
	 */
	private void popUpErrorDialog (String message, String title) {
		
		System.err.println(message);
		
		try {

			// invokeAndWait blocks the game thread until the dialog is closed, and it cannot be
			// called from the EDT.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
				}

			});

		} catch (Exception sux) {
			System.err.println("Error displaying alert window: "+sux);
			sux.printStackTrace();
		}
	}

	
	/**
	 * Asks the player for a nickname.
	 *
	 * @param message the message
	 * @param title the title
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private void popUpAskNick (String message, String title) {
		
		try {

			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {

					String webName;
					int n = 0;

					// At most three prompts are shown; if no name is accepted, "NN" is set.
					do {

						webName = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE);
						webName = webName.replaceAll(" ", "");

					} while (!gp.bummerlh.setWebPlayerName(webName) 
							&& ++n < 3);

					if (!gp.bummerlh.setWebPlayerName(webName))
						gp.bummerlh.setWebPlayerName("NN");

				}

			});

		} catch (Exception sux) {
			System.err.println("Error displaying alert window: "+sux);
			sux.printStackTrace();
		}
	}

	/**
	 * Handles a Status message and redraws the GUI.<br><br>
	 * 
	 * This method updates cards and trick stacks.
	 *
	 * @param l the server generated status line
	 */
	private void doSLine(String l) {

		status.setStatus(l);

		// play next trick at the end of a round
		if (status.trick.wasCleared()) {

			// make the animation stop
			mySleep(gp.delayLongLong);

			// cash out
			gp.cashMariage(status.getPrevLeader());
			gp.cashTrick(status.getLeader());

		}

		// deal new cards at the beginning of a trick;
		// a full hand of 5 or more cards is dealt in two batches
		// with the turnup in between
		if (status.trick.isEmpty()) {

			ArrayList<String> webCards = status.webHand.newCards();

			// With fewer than five new web cards each hand gets one batch, the leader first. With
			// five or more, three go to each side, then the turnup, then the rest. For example,
			// five cards are dealt as three, the turnup, then two.
			if (webCards.size() < 1) {
				// nothing to add
			} else if (webCards.size() < 5) {

				// timing
				if (status.leader.getLeader() == WEBPLAYER) {
					gp.deal(webCards, WEBPLAYER);
					mySleep(gp.delay);
					gp.deal(status.aiHand.newCards(), AIPLAYER);
				} else {
					gp.deal(status.aiHand.newCards(), AIPLAYER);
					mySleep(gp.delay);
					gp.deal(webCards, WEBPLAYER);
					mySleep(gp.delayLong);
				}

			} else {

				// timing

				if (status.leader.getLeader() == WEBPLAYER) {

					// web -> ai

					int i;

					// first, three cards to internal player
					for (i = 0 ; i < 3; i++) {
						// This branch has at least five web cards, so indices 0 to 2 always exist.
						gp.dealOne(webCards.get(i), WEBPLAYER);
						if (i < 2)
							mySleep(gp.delay/4);
					}

					mySleep(gp.delay);

					int j;
					// then, three cards to opponent
					for (j = 0; j < 3; j++) {

						// The quarter pause comes before the first two opponent cards and not
						// before the third; with delay 1000 that is two pauses of 250 ms.
						if (j < 2)
							mySleep(gp.delay/4);
						// Opponent cards are dealt face down, so no card name is passed.
						gp.dealOne(null, AIPLAYER);
					}

					mySleep(gp.delay);
					// then, the turnup
					String tu; 
					// The turnup is dealt only when setFirstTime yields a card.
					if ((tu = status.turnup.setFirstTime()) != null) {
						gp.dealTurnup(tu);
					}

					mySleep(gp.delay/2);
					// then, leftover cards to internal player

					for (; i < webCards.size(); i++) {
						gp.dealOne(webCards.get(i), WEBPLAYER);

						if (i < webCards.size()-1)
							mySleep(gp.delay/4);
					}

					mySleep(gp.delay);
					// then, leftover cards to opponent

					for (; j < status.aiHand.newCards(); j++) {
						gp.dealOne(null, AIPLAYER);

						if (j < status.aiHand.newCards()-1)
							mySleep(gp.delay/4);
					}

				} else {

					// ai -> web

					int j;
					// first, three cards to opponent
					for (j = 0 ; j < 3; j++) {

						if (j < 2)
							mySleep(gp.delay/4);
						gp.dealOne(null, AIPLAYER);
					}

					mySleep(gp.delay);
					int i;
					// then, three cards to internal player

					for (i = 0; i < 3; i++) {
						gp.dealOne(webCards.get(i), WEBPLAYER);

						if (i < 2)
							mySleep(gp.delay/4);
					}

					mySleep(gp.delay);

					// then, the turnup
					String tu; 
					if ((tu = status.turnup.setFirstTime()) != null) {
						gp.dealTurnup(tu);
					}

					mySleep(gp.delay/2);
					// then, leftover cards to opponent

					for (; j < status.aiHand.newCards(); j++) {
						gp.dealOne(null, AIPLAYER);

						if (j < status.aiHand.newCards()-1)
							mySleep(gp.delay/4);
					}

					mySleep(gp.delay);
					// then, leftover cards to internal player

					for (; i < webCards.size(); i++) {
						gp.dealOne(webCards.get(i), WEBPLAYER);

						// no mysleep on last card
						if (i < webCards.size()-1)
							mySleep(gp.delay/4);
					}	

				}

				// When both hands are empty no one has the turn. When the web player leads, the
				// marker is set later by doALine.
				if (status.aiHand.isEmpty() && status.webHand.isEmpty()) {
					status.turnmarker = NOPLAYER;
				} else if (status.getLeader()==AIPLAYER) {
					status.turnmarker = (byte)AIPLAYER;
				}

			}

			status.cardsOnStack.update();

		} else if (status.trick.isHalf() 
				&& status.getLeader()==WEBPLAYER ) {

			// The web player led half a trick, so the AI must answer.
			status.turnmarker = (byte)AIPLAYER;

		}

	}

	/**
	 * Method handles a message about a card played by the AI player.<br><br>
	 * 
	 * Possible actions based on the given string are:<br>
	 * - exchange turnup nine with AI player's trumpjack<br>
	 * - close the card stack, thereby turning up a barrel<br>
	 * - display mariage by AI player (if possible)<br>
	 * - play claimed card<br>
	 * - check out in response to AI player's claim<br>
	 * <br>
	 *    
	 * @param l the message given by the server as NLine 
	 */
	private void doNLine(String l) {

		// this message is like a status message, with one exception:
		// a specific card is to be played from the ai hand
		// we need to know:
		// 1) if ai exchanges trump Jack
		// 2) if ai closes stack
		// 3) if ai declares mariage
		// 4) what the leading card color is
		// 5) if ai checks out

		//N<exchangedTrumpjack><closedStack><mariageColor><card><checkout>

		char cExTJ 		= l.charAt(0);
		// The payload needs at least six characters: [0] 'T' for a jack exchange, [1] 'X' for
		// closing, [2] a mariage color or '-', [3..4] the two-character card and [5] 'O' for a
		// checkout.
		char cClose 	= l.charAt(1);
		char cMariage	= l.charAt(2);
		String cCard	= l.substring(3, 5);
		char cOut		= l.charAt(5);

		// remove message
		gp.unDisplay(AIPLAYER);

		// 1) trumpjack exchange by ai
		if (cExTJ == 'T')  {

			// The steps follow the order of a real move: exchange, close, mariage, play, then
			// checkout.
			gp.aiExchangeTrumpJack(status.trumpColor());
			mySleep(gp.delay);

		}

		// 2) close stack
		if (cClose == 'X') {

			gp.closeStack(AIPLAYER);
			mySleep(gp.delay);
		}

		UICard couplePartner = null;
		// 3) Ai declares mariage
		if (cMariage != '-') {

			couplePartner = gp.aiDeclaresMariage(cCard);
			gp.display(couplePartner, (byte)AIPLAYER);
			// The display is removed on the timer thread after delayLong, so this thread does not
			// block.
			timer.schedule(new TimerTask() {
				public void run() {

					gp.unDisplay(AIPLAYER);

				}
			}, gp.delayLong);
		}
		// 4) play card
		// no card is played when the leading ai checks out without a mariage
		if ((status.leader.getLeader() != AIPLAYER 
				|| cOut != 'O'
				|| couplePartner != null) )  {

			// ai played card
			if (!gp.playFromAi(cCard)) {

				// A failed play is only logged, and the game goes on.
				System.err.println(gp.getAllBlocksString());
			}

		}

		// 5) checkout
		if (cOut == 'O') {

			mySleep(gp.delay/2);
			gp.checkout();
			gp.panelchanged = true;
			status.turnmarker = NOPLAYER;
		}

	}
	
	/**
	 * Method handles an error message from the server.
	 *    
	 * @param l the message given by the server as ELine 
	 * @return true, if this was the last message of the server
	 */
	private boolean doELine(String l) {
		
		boolean terminate = false;
		
		System.err.println("Server E:" + l);
		gp.displayMessage(Messages.getString("MasterOfCeremony.servererror")+l);

		// last message of the server
		if (l.length() >= "BYE!".length() && "BYE!".equals(l.substring(l.length()-"BYE!".length(), l.length())))
			terminate = true;

		// wait for player to actually read it
		mySleep(gp.delayLongLongLong);
		
		return terminate;

	}
	
	/**
	 * Method handles a message from the server.
	 *    
	 * @param l the message given by the server as MLine 
	 * @return true, if this was the last message of the server
	 */
	private boolean doMLine(String l) {
		
		boolean terminate = false;

		System.err.println("Server M:" + l);
		gp.displayMessage(Messages.getString("MasterOfCeremony.servermessage")+l);

		// last message of the server
		if (l.length() >= "BYE!".length() && "BYE!".equals(l.substring(l.length()-"BYE!".length(), l.length())))
			terminate = true;

		// wait for player to actually read it
		mySleep(gp.delayLongLongLong);
		
		return terminate;

	}

	/**
	 * Handles action messages from the server.
	 * 
	 * Since action times are limited, this method
	 * also controls a time frame for the player
	 * to select an action.<br><br>
	 * 
	 * @param l
	 *            the line given by the server as ALine
	 * @return false if game should be aborted, else true
	 */
	private boolean doALine(String l) {

		// turn marker on webplayer
		status.turnmarker = (byte)WEBPLAYER;

		// remove message (e.g., ai checkout)
		gp.unDisplay(WEBPLAYER);

		// ALine == action line.

		// the webplayer must now make a choice about
		// different actions that are possible.

		if (actionlist == null) {
			System.err.println(actionlist);
		}

		// syncronize thread to actionlist object
		synchronized (actionlist) {

			// parse the action line given by the server
			actionlist.addActions(l);

			// a time frame for the player
			long waituntil = System.currentTimeMillis() + (long) humanTimeout;

			while (!actionlist.actionChosen() && 
					System.currentTimeMillis()<waituntil) {

				try {

					// wait for the gui to wake me after the player
					// has chosen an action
					actionlist.wait(Math.max(waituntil-System.currentTimeMillis(), 0));

				} catch (InterruptedException e) {

					// An interrupt without eot does not end the turn; the loop keeps waiting until
					// a choice or the deadline.
					if (eot) { 
						return false;
					}

				}

			}

			// if the player did not make a choice
			// end playing
			if (!actionlist.actionChosen()) {

				gp.abortBummerl(Messages.getString("MasterOfCeremony.actiontimeout"));
				return false;

			} else {

				// A checkout clears the turn marker before the action is sent.
				if (actionlist.getWorkingCopy().checkout()) {
					status.turnmarker = NOPLAYER;
				}

				// The action is sent and the list cleared while the lock is still held, so a GUI
				// handler never sees an action that was already sent as still pending.
				con.write(actionlist.getChosenAction());
				actionlist.clear();

			}

		}

		return true;

	}

	/**
	 * Handles a "Bummerl" action line.
	 *
	 * @param l the line
	 */
	private void doBLine(String l) {

		status.turnmarker = NOPLAYER;
		gp.writeToBummerlHistory(l);

		// the following holds true in a rematch situation
		// after the first round:
		if (!gp.bummerlIsNew()) {

			// wait
			if (!mySleep(gp.delayLongLongLong))
				return;
			
		}

		// If the trick view has the game suspended, this waits before the reset so the shown
		// tricks stay in place.
		if (!waitIfSuspended()) {
			return;
		}

		// reset Status, Hands
		status.reset();

		// reset gp
		gp.resetCardsAndBarrels();

		if (gp.endBummerl()) {
			eot = true;
		}

	}

	/**
	 * Plays the card at the given position
	 * of the web player's hand.<br><br>
	 * 
	 * This method synchronizes to the 
	 * ActionList in order to set information
	 * about all players next move.
	 * 
	 * 
	 * @param uicp the position of the card on the screen
	 */
	public void playWebCard(UICardPosition uicp) {

		boolean actionchosen = false;

		// whether a mariage is declared with this card
		boolean mariage 			= false;

		// position of the mariage partner card
		UICardPosition partner		= null;

		// The mouse handlers run on the EDT, and mouseDeclareCheckout calls this while already
		// holding actionlist; Java monitors are reentrant, so that nested entry works.
		synchronized (actionlist) {

			// this does nothing if ActionList not ready or not bound
			if (actionlist.myTurn()) {

				mariage = actionlist.getWorkingCopy().mariage();

				if (mariage) {

					// While a mariage is pending, only a card matching the mariage color is
					// accepted.
					if (actionlist.matchesMariageColor(uicp.getUICard().getCard())) {

						actionlist.getWorkingCopy().setCard(uicp.getUICard().getCard());

						if (actionlist.chooseAction()) {

							actionchosen = true;
							mariage = actionlist.getWorkingCopy().mariage();
							if (mariage) {
								partner = gp.findCouplePartner(actionlist.getWorkingCopy().card().toString(), WEBPLAYER);
							}
							actionlist.notifyAll();
						}

					}

				} else {

					actionlist.getWorkingCopy().setCard(uicp.getUICard().getCard());
					if (actionlist.chooseAction()) {
						actionchosen = true;
						actionlist.notifyAll();
					}
				}

				// test this action
				actionlist.getWorkingCopy().setCard(uicp.getUICard().getCard());
				if (!actionchosen)
					actionlist.getWorkingCopy().setCard(null);

			}

		}

		// Panel updates happen after the lock is released so the game thread is not held up.
		if (actionchosen) {

			// the source block is now occupied
			gp.playingBlockTakeCardFrom(uicp, WEBPLAYER);

			// do the display
			if (mariage) {

				gp.display(partner.getUICard(), (byte)WEBPLAYER);
				timer.schedule(new TimerTask() {
					public void run() {

						gp.unDisplay(WEBPLAYER);

					}
				}, gp.delayLong);
			}

		} else {

			// The poke gives visible feedback that the card cannot be played now.
			if (uicp.isOccupied())
				uicp.getUICard().poke(0.1f, 0.2f);

		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// Only the left button ends a drag.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		UICard uic = null;

		// stop card movement
		UICardPosition uicp;
		if ((uicp = gp.webCapturedCardPosition()) != null) {
			uic = uicp.getUICard();

			if (uic != null) {

				mouseReleaseWebHandCard(uicp, uic, e.getX(), e.getY());

			}

		}

		// stop trumpjack exchange
		if ((uic = gp.getTurnupPosition().getUICard()) != null && uic.isCaptured()) {

			mouseReleaseTurnup(uic, e.getX(), e.getY());

		}

	}

	@Override
	public void mousePressed(MouseEvent e) {

		// Presses on a locked panel are ignored; the click that follows unlocks it.
		if (gp.panellocked()) {

			// do nothing

		} else if (e.getButton() == MouseEvent.BUTTON1) {

			if (UIGeometry.nHandArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				gp.captureWebHandCard(e.getX(), e.getY());

			} else if (UIGeometry.nStackArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				mouseCaptureTurnup(e.getX(), e.getY());

			}

		}

	}

	@Override
	public void mouseDragged(MouseEvent e) {

		// Resortieren / Ausspielen von Karten
		float relativeX = (float)e.getX() / UIGeometry.width();
		float relativeY = (float)e.getY() / UIGeometry.height();

		// no feedback to the user about moving beyond screen bounds
		gp.dragCapturedCard(relativeX, relativeY, e.getX(), e.getY());

	}

	@Override
	public void mouseClicked(MouseEvent e) {

		// While the panel is locked, any click, whatever the button, only unlocks it.
		if (gp.panellocked()) {
			mouseUnlockPanel();
			return;
		}

		// The areas are tested in order and the first match wins.
		if (e.getButton() == MouseEvent.BUTTON1
				|| e.getButton() == MouseEvent.BUTTON3) {

			// Mariagenansagen / CK
			if (UIGeometry.nBarrelArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				// stack areas
				mouseDeclareMariage(e.getX(), e.getY());
				return;

			} else if (UIGeometry.nCheckoutArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				// checkout area
				mouseDeclareCheckout();
				return;

			} else if (UIGeometry.nStackArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				// Stapelauffaecheln
				mouseFanStack(e.getX(), e.getY());
				return;

			} else if (UIGeometry.nTrickStackArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				if (gp.getDisplayOptions().isShowWebPoints() && gp.hasScoredTrick(WEBPLAYER)) {
					mouseLockPanelWebTricks();
				}
				return;

			} else if (UIGeometry.nSheTrickStackArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

				if (gp.getDisplayOptions().isShowAiTricks() && gp.hasScoredTrick(AIPLAYER)) {
					mouseLockPanelAiTricks();
				}
				return;

			}
		}

		if (e.getButton() == MouseEvent.BUTTON3 
				&& UIGeometry.nHandArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

			// Karte ausspielen
			mousePlayWebCard(e.getX(), e.getY());

			
		} else if (e.getButton() == MouseEvent.BUTTON2 
				&& UIGeometry.nHandArea.realIsWithin(e.getX(), e.getY(), UIGeometry.width(), UIGeometry.height())) {

			// rotate any card:
			UICardPosition uicp;
			if ((uicp = gp.cardInWebHandHit(e.getX(), e.getY())) != null) {
				UICard c = uicp.getUICard();
				if (c != null && !c.isCaptured()) {
					// 1.5707964 radians is a quarter turn, so each middle click turns the card by
					// 90 degrees.
					c.setDestinationAngle(c.getDestinationAngle() + 1.5707964F);
				}
			}
			
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// NOP
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// NOP
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// NOP
	}

	/**
	 * Close stack when the turnup card is dropped on the face-down stack.
	 */
	public void mouseReleaseTurnup(UICard uic, int x, int y) {

		// The capture flag is cleared first, so the card returns whether or not the drop closes
		// the stack.
		uic.setCaptured(false);

		// closes the stack
		if (gp.facedownStackHit(x,y)) {

			boolean wasclosed = false;

			synchronized (actionlist) {

				// this does nothing if ActionList not ready or not bound
				if (actionlist.myTurn()
						&& actionlist.containsClosing()) {

					actionlist.getWorkingCopy().setClose(true);
					wasclosed = true;

				}

			}

			if (wasclosed) {
				// close stack 
				gp.closeStack(WEBPLAYER);
			}

		}

	}

	/**
	 *  Bei Aufheben der turnup (z.B. beim Tauschen des ober 9-s mit unterm buben) 
	 *  den buben an cursorposition verschieben
	 *  an x und y einstellen, falls wirklich mit über dem stapel
	 */
	public void mouseCaptureTurnup(int x, int y) {

		boolean closingallowed 	= false;

		// this does nothing if ActionList not ready or not bound
		synchronized (actionlist) {

			if (actionlist.myTurn()
					&& actionlist.containsClosing()) {

				closingallowed = true;

			}

		}

		UICardPosition tu;

		if (closingallowed) {

			// The turnup can be picked up only while closing is among the offered actions.
			if ((tu = gp.turnupCardHit(x, y)) != null && tu.getUICard() != null) {
				tu.getUICard().setCaptured(true);
			}


		}


	}

	/**
	 * Handle mouse release after web hand card move.
	 *
	 * @param uicp the uicp
	 * @param uic the uic
	 * @param x the x
	 * @param y the y
	 */
	public void mouseReleaseWebHandCard(UICardPosition uicp, UICard uic, int x, int y) {

		// return to original position
		uic.setCaptured(false);

		// resort hand
		if (UIGeometry.nHandArea.realIsWithinHeight(y, UIGeometry.height())) {

			gp.resortHand(uic, (float) x / (float) UIGeometry.width(), WEBPLAYER);

			// play web card if dropped at the playing are
		} else if (UIGeometry.nPlayingArea.realIsWithin(x, y, UIGeometry.width(), UIGeometry.height())) {

			playWebCard(uicp);

			// trumpjack exchange at the 9
		} else if (UIGeometry.nStackArea.realIsWithin(x, y, UIGeometry.width(), UIGeometry.height())) {

			UICard oc = gp.getTurnupPosition().getUICard();

			// The exchange needs the dropped card to be the trump jack for the current turnup.
			if (oc != null
					&& uic.getCard() != null
					&& uic.getCard().isTrumpJack(oc.getCard())) {

				boolean wasexchanged = false;

				// create action to open trump jack in a correct manner
				synchronized (actionlist) {

					// this does nothing if ActionList not ready or not bound
					if (actionlist.myTurn()
							&& actionlist.containsTrumpjackExchange()) {

						actionlist.getWorkingCopy().setExtj(true);
						wasexchanged = true;
					}

				}

				if (wasexchanged) {
					gp.exchangeTurnupCard(uic, true, WEBPLAYER);
				}

			}

		}

	}

	/**
	 * Plays the web hand card at the given click position.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void mousePlayWebCard(int x, int y) {

		// Karte ausspielen
		UICardPosition uicp;
		if ((uicp = gp.cardInWebHandHit(x, y)) != null && uicp.getUICard() != null) {
			UICard uic = uicp.getUICard();

			// A captured card is being dragged and is not played by a click.
			if (!uic.isCaptured()) {
				playWebCard(uicp);
			}

		}

	}

	/**
	 * Declares a checkout for the web player.
	 */
	public void mouseDeclareCheckout() {

		boolean checkedout = false;

		// ck deklarieren
		synchronized (actionlist) {

			// this does nothing if ActionList not ready or not bound
			if (actionlist.myTurn()
					&& status.leader.getLeader() == WEBPLAYER) {
				
				checkedout = true;

				actionlist.getWorkingCopy().setCheckout(true);

				/*
				 * Für den Fall, dass card nicht gesetzt wurde, entferne den
				 * Pair des Mariages. Egal welchen, wird aber nur verwendet, um
				 * zu identifizieren, wie beendet werden kann
				 */
				if (actionlist.getWorkingCopy().mariage()) {

					if (actionlist.getWorkingCopy().card() == null) {
						
						// With a mariage and no card yet, the card named by the mariage color
						// followed by "K" is played to settle the checkout.
						playWebCard(gp.positionInWebHand(actionlist.getMariageColor()+"K"));
						
					} else {
						
						playWebCard(gp.positionInWebHand(actionlist.getWorkingCopy().card().toString()));
						
					}

				} else if (actionlist.getWorkingCopy().card() == null) {

					actionlist.chooseAnyNonClosingNonMariageAndCheckout();

				} else {

					actionlist.chooseAction();

				}

				// notify the waiting thread

				actionlist.notifyAll();

			}

		}

		if (checkedout) {
			gp.checkout();
		}
		
	}

	/**
	 * Stapel auffächeln
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void mouseFanStack(int x, int y) {

		if (gp.facedownStackHit(x, y)) {

			// Fanning happens only when the stack is not already fanned; both views are undone by
			// timer tasks after delayLong.
			if (!gp.stackFanned()) {

				if (gp.fanStack()) {

					timer.schedule(new TimerTask() {
						public void run() {

							gp.unFanStack();

						}
					}, gp.delayLong);

				}

				if (gp.displayExchangedTurnup()) {

					timer.schedule(new TimerTask() {
						public void run() {

							gp.hideExchangedTurnup();

						}
					}, gp.delayLong);					

				}

			}
		}

	}

	/**
	 * Wenn Bruecke angeklickt und sie fuehrt, Mariage deklarieren
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void mouseDeclareMariage(int x, int y) {

		UIBarrelPosition uibp;

		if ((uibp = gp.barrelOnStackHit(x, y)) != null) {

			UIBarrel uib = uibp.getBarrel();

			boolean mariageallowed = false;

			// synchronize given actionlist
			synchronized (actionlist) {

				// this does nothing if ActionList not ready or not bound
				int m;
				// containsMariage returns 0 when no mariage of that color is offered; a nonzero
				// value is stored as the mariage.
				if (actionlist.myTurn()
						&& (m = actionlist.containsMariage(uib.getColor())) != 0) {

					actionlist.getWorkingCopy().setMariage(m);
					mariageallowed = true;

				}

			}

			if (mariageallowed) {

				// take barrel away
				gp.playingBlockTakeBarrelFrom(uibp);

			} else if (uibp.isOccupied()) {

				uibp.getBarrel().poke(0.03f, 1.0f);

			}

		}

	}

	/**
	 * Lock panel to show the tricks won by the web player
	 */
	public void mouseLockPanelWebTricks() {

		if (!gp.panellocked()) {

			// panellock is set before suspending, so the next mouseClicked unlocks. The game
			// thread stops at its next waitIfSuspended call; a step already running finishes
			// first.
			gp.panellock = WEBPLAYER;
			synchronized (suscond) {
				suscond.suspended = true;
			}
			gp.showTricks(gp.delayShort, WEBPLAYER);

		}


	}

	/**
	 * Lock panel to show the tricks won by the ai player
	 */
	public void mouseLockPanelAiTricks() {

		if (!gp.panellocked()) {

			gp.panellock = AIPLAYER;
			synchronized (suscond) {
				suscond.suspended = true;
			}
			gp.showTricks(gp.delayShort, AIPLAYER);

		}

	}

	/**
	 * Unlock game panel when hidden by locking method and thread 
	 * is waiting.
	 */
	public void mouseUnlockPanel() {

		// By Java's ||, hideMessage runs only if hideTricks returns false. The game thread resumes
		// only when something was actually hidden.
		if (gp.hideTricks() || gp.hideMessage()) {
			synchronized (suscond) {
				suscond.suspended = false;
				suscond.notifyAll();
			}
		}

	}

	/**
	 * This inner class is used as condition variable
	 * in order to be able to suspend the MasterOfCeremony thread
	 * if something concerning the GUI interaction needs to be done
	 * asynchronously by the panel/EDT.
	 */
	class SuspendedCondition {

		/** The suspended. */
		private boolean suspended = false;

	}

}
