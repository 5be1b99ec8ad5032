package oblevo.schnapsen.net;

import java.io.PrintWriter;
import java.util.ArrayList;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Card;
import oblevo.schnapsen.Deck;
import oblevo.schnapsen.FiDeck;
import oblevo.schnapsen.FiSchnapsen;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.util.MyLogger;

/**
 * On the server side, this class controls a game and sends the game status
 * to the client.
 */
public class NetController extends FiSchnapsen {

  private static final long serialVersionUID = 109L;

  protected PrintWriter out;

  protected MyLogger ml;

  protected MyLogger replaylogger;

  /**
   * Calls the constructor FiSchnapsen.
   * @param player an array of player objects that are responding to a choice of possible actions in a certain situation
   * @param leader the id of the leader in first trick
   * @param out for writing the game status
   * @param ml for the current logfile
   * @param replaylogger extra logfile for network log
   */
  public NetController(PlayerWithHand[] player, int leader, PrintWriter out, MyLogger ml, MyLogger replaylogger) {
    super(player, leader);
    this.out = out;
    this.ml = ml;
    this.replaylogger = replaylogger;
  }

  /**
   * Plays the game trick by trick, writing the status after each action
   * to the client, the replay log and the logfile.
   *
   * @return true if the game ends, false if a player terminates
   */
  public boolean play() {
    PlayersAction pa;

    player[leader].notifyLeader();

    // The client gets the status without the AI's hand, while the replay log gets it with the
    // hand.
    out.println("S:" + netStatus(false));
    replaylogger.printlnLog("S:" + netStatus(true));
    ml.printlnLog(getStatus(true, true));
    while (true) {

      pa = player[leader].preparePlayersAction();
      // A rating line is logged only after player 1 decides, and the cast requires player 1 to be
      // an AiPlayer. It is logged before the null check, so it also appears when the action is
      // missing.
      if ( leader == 1 ) replaylogger.printlnLog( "R:" + ((AiPlayer)player[leader]).parsefriendlyRatingString() );
      if (pa == null) return false;

      ml.printlnLog(player[leader].get4digitName() + ": " + pa);

      lead(pa);

      player[(leader + 1) % 2].notifyAction(pa);
      out.println("S:" + netStatus(false));
      replaylogger.printlnLog("S:" + netStatus(true));
      ml.printlnLog(getStatus(true, true));

      // This check covers a checkout made when leading, before any reply is asked for.
      if (checkout != -1) {
        showRemainingCards();
        return true;
      }

      pa = player[(leader + 1) % 2].preparePlayersAction();
      if ( leader == 0 ) replaylogger.printlnLog( "R:" + ((AiPlayer)player[(leader + 1) % 2]).parsefriendlyRatingString() );
      if (pa == null) return false;

      ml.printlnLog(player[(leader + 1) % 2].get4digitName() + ": " + pa);

      reply(pa);
      player[prevLeader].notifyAction(pa);
      out.println("S:" + netStatus(false));
      replaylogger.printlnLog("S:" + netStatus(true));
      ml.printlnLog(getStatus(true, true));

      if (checkout != -1) {
        showRemainingCards();
        return true;
      }

      // finishTrick can change the leader, so the status is sent again before the next lead.
      finishTrick();
      replaylogger.printlnLog("S:" + netStatus(true));
      out.println("S:" + netStatus(false));
      ml.printlnLog(getStatus(true, true));

      // Checkout value 2 notifies both players of the last trick instead of revealing the
      // remaining cards.
      if (checkout == 2) {
        player[leader].notifyLastTrick();
        player[(leader + 1) % 2].notifyLastTrick();
        return true;
      }

      if (checkout != -1) {
        showRemainingCards();
        return true;

      }
    }
  }

  /**
   * Extj and close are recorded only while the deck is still open. Card, marriage and checkout are
   * always recorded.
   */
  public void lead(PlayersAction pa) {
    if (!deck.isClosed()) {
      pa.setExtj(trickExTJ());
      pa.setClose(trickClose());
    }
    pa.setCard(trickLead());
    pa.setMariage(trickMariage());
    pa.setCheckout(trickCheckout());
  }

  public void reply(PlayersAction pa) {
    pa.setCard(trickReply());
    pa.setCheckout(trickCheckout());
  }

  /**
   * Status string of the game.
   *
   * @param showAIHand whether the hand of the AI player is included
   * @return the status string
   */
  public String netStatus(boolean showAIHand) {
    return statusString(showAIHand);
  }

  /**
   * Shuffles the deck and writes it in a file.
   * @param file the path of the deck file
   * @param ml for the current logfile
   */
  public void shuffle(String file, MyLogger ml) {
    ((FiDeck) deck).shuffle();
    writeDeck(file);
    ml.println("DECK:" + deck);
  }

  /**
   * Shuffles the deck without writing it in a file.
   * @param ml for the current logfile
   */
  public void shuffle(MyLogger ml) {
    ((FiDeck) deck).shuffle();
    ml.println("DECK:" + deck);
  }

  public void readShuffled(String file, MyLogger ml) {
    readDeck(file);
    ml.println("DECK:" + deck);
  }

  /**
   * Reads the deck from a string "cards;card;closed", cards separated by
   * commas, closed being "-" for -1.
   */
  public void readShuffled(String s) {
    // The input needs three ';'-separated fields. Fewer throw ArrayIndexOutOfBoundsException, and
    // a closed field that is neither "-" nor an integer throws NumberFormatException. A third
    // field of "-" gives -1, and "3" gives 3.
    String b[] = s.split(";");

    String c[] = b[0].split(",");
    ArrayList<Card> scard = new ArrayList<Card>();
    for (String t : c) scard.add(Deck.getCard(t));

    int closed;
    if (b[2].equals("-")) closed = -1;
    else closed = Integer.parseInt(b[2]);
    deck = new FiDeck(scard, closed, Deck.getCard(b[1]));
  }
}
