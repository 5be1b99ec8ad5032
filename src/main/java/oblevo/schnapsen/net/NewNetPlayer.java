/*
 * Connects a remote client to the PlayerWithHand interface. Game events are applied to a Situation
 * and echoed to the client as "N:" lines. Each move is asked for by writing the legal actions as
 * an "A:" line and reading one line back. The Situation is created lazily by notifyLeader or
 * notifyAction and cleared by reset, so one of them must run before preparePlayersAction. A null
 * result tells the controller to abort the game.
 */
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
 * A player who reads in actions and writes out his move to a socket stream.
 */
public class NewNetPlayer extends PlayerWithHand implements NamedPlayer {

  private static final long serialVersionUID = 107L;

  protected String name;

  protected Situation sit;

  protected int nraction;
  private final PrintWriter out;
  private final BufferedReader inReader;

  private final MyLogger ml;
  private final MyLogger replaylogger;

  public NewNetPlayer(MyLogger ml, MyLogger replaylogger, String name, PrintWriter out, BufferedReader inReader) {
    // initialize player
    this.name = name;
    sit = null;
    nraction = 0;
    this.out = out;
    this.inReader = inReader;
    this.ml = ml;
    this.replaylogger = replaylogger;
  }

  public String getSelfDescription() {
    return "NewNetPlayer";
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
   * Maps the client's line to an action through sit.getFromPas. It returns null and sends "E:002"
   * for an unknown choice, and sends "E:003" when nothing could be read.
   */
  public PlayersAction preparePlayersAction() {
    String choice = null;

    sit.createActions();
    out.println("A:" + sit.pureActionString());
    replaylogger.println("A:" + sit.pureActionString());
    ml.println(80, getName() + "'s view of the situation:\n" + sit);
    try {
      choice = inReader.readLine();
    }
    catch (IOException e) {
      ml.println(e);
    }
    if (choice != null) {
      pa = sit.getFromPas(choice);
      if (pa != null) {
        ml.println(25, "Playing: " + pa);
        replaylogger.println("W:" + pa);
        // The own move is played into the Situation before returning, so the player's view stays
        // in step with the game.
        sit.playMyAction(pa);
        return pa;
      }
      else {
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
    if (sit == null) sit = new Situation(this);
    sit.initLeader(0);
  }

  public void notifyAction(PlayersAction pa) {
    if (sit == null) sit = new Situation(this);
    sit.playHerAction(pa);
    out.println("N:" + pa.actionString());
    replaylogger.println("N:" + pa.actionString());
  }

  public void notifyLastTrick() {
    sit.playAutocheckout();
  }

  public void addCard(Card c) {
    // The card always goes into the hand but reaches the Situation only if it already exists.
    hand.add(c);
    if (sit != null) sit.addCard(c);
  }

  /**
   * Uses the action chosen by the last successful preparePlayersAction.
   */
  public boolean checkout() {return pa.checkout();}

  /**
   * Pads the name to four characters for aligned log lines.
   */
  public String get4digitName() {
    return MyFormatter.padTo(name, 4);
  }
}
