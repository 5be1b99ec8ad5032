package oblevo.schnapsen.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.NamedPlayer;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.util.MyFormatter;
import oblevo.schnapsen.util.MyLogger;

/**
 * A remote human player whose actions are read from a socket stream.
 */
public class NetPlayer extends PlayerWithHand implements NamedPlayer {

  private static final long serialVersionUID = 107L;

  protected String name;

  protected Situation sit;

  protected int nraction;
  private final PrintWriter out;
  private final BufferedReader inReader;

  private final MyLogger ml;
  private final MyLogger replaylogger;
  private boolean useExtendedActionList = false;

  /**
   * Only sets the name of the player and the network streams.
   * His actual decisions are read in preparePlayersAction().
   * @param ml the logger to be used
   * @param replaylogger extra logfile for network log
   * @param name the name of the player
   * @param out for writing action lists and notifications
   * @param inReader for reading in actions the network player wants to make
   */
  public NetPlayer(MyLogger ml, MyLogger replaylogger, String name, PrintWriter out, BufferedReader inReader) {
    // initialize player
    this.name = name;
    sit = null;
    nraction = 0;
    this.out = out;
    this.inReader = inReader;
    this.ml = ml;
    this.replaylogger = replaylogger;
    useExtendedActionList = false;
  }

  public void setUseExtendedActionList(){
    useExtendedActionList = true;
  }
    
  public String getSelfDescription() {
    return "NetPlayer";
  }

  /**
   * Resets hand and the gameSituation.
   */
  public void reset() {
    super.reset();
    sit = null;
    nraction = 0;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Writes the action list to the stream, reads the chosen action and
   * plays it in the Situation.
   *
   * @return the chosen action, or null if it is inappropriate or could not be read
   */
  public PlayersAction preparePlayersAction() {
    String choice = null;

    // Needs sit, which notifyLeader or notifyAction creates first. The actions must be created
    // before they can be listed.
    sit.createActions();
    // The extended list goes out with the prefix "X:", but the replay log always records the plain
    // "A:" list.
    if (!useExtendedActionList) out.println("A:" + sit.pureActionString());
    else out.println("X:" + sit.extendedActionString());
    replaylogger.println("A:" + sit.pureActionString());
    ml.println(80, getName() + "'s view:\n" + sit.toLogString());
    try {
      // Blocks until a line arrives or the socket timeout fires. Both a timeout and end of stream
      // leave choice null, which is reported as E:003.
      choice = inReader.readLine();
    }
    catch (IOException e) {
      ml.println(e);
    }
    if (choice != null) {
      // The choice is stored in the inherited pa, which checkout() reads later.
      pa = sit.getFromPas(choice);
      if (pa != null) {
        ml.println(25, "Playing: " + pa);
        replaylogger.println("W:" + pa);
        // The own move is applied to the situation before it is returned to the controller.
        sit.playMyAction(pa);
        return pa;
      }
      else {
        // Same text as HoferBummerl.ERRMSG_INVALIDACTION.
        out.println("E:002, INAPPROPRIATE ACTION!");
        replaylogger.println("E:002, INAPPROPRIATE ACTION!");
        ml.printlnLog("NetPlayer chose inappropriate action, game aborted!");
        return null;
      }
    }
    else {
      out.println("E:003, READING ACTION TIMED OUT!");
      replaylogger.println("E:003, READING ACTION TIMED OUT!");
      ml.printlnLog("Reading action from NetPlayer timed out, game aborted!");
      return null;
    }
  }

  public void notifyLeader() {
    // Created on first use. reset() clears it, so each game builds a new one.
    if (sit == null) sit = new Situation(this);
    sit.initLeader(0);
  }

  /** Applies the opponent's action to the situation and notifies the client.
  */
  public void notifyAction(PlayersAction pa) {
    if (sit == null) sit = new Situation(this);
    sit.playHerAction(pa);
    // The client learns the opponent's move only through this "N:" line.
    out.println("N:" + pa.actionString());
    replaylogger.println("N:" + pa.actionString());
  }

  public void notifyLastTrick() {
    // Needs sit, which exists once the game has started.
    sit.playAutocheckout();
  }

  /** Add card is assumed to be drawing a card.
   */
  public void addCard(Card c) {
    hand.add(c);
    // Cards drawn before a situation exists go to the hand only.
    if (sit != null) sit.addCard(c);
  }

  public boolean checkout() {return pa.checkout();}

  /**
   * Queries the player to get a 4digit name.
   * @return a 4 digit name for a player
   */
  public String get4digitName() {
    return MyFormatter.padTo(name, 4);
  }
}
