/*
 * Serves one client connection in its own thread. run first opens the socket reader and writer
 * under the options timeout, then switches to the game timeout and plays bummerl after bummerl.
 * The client plays seat 0 through a NetPlayer and the AI plays seat 1. A fresh NetController runs
 * each game, and afterwards the bummerl score is updated and the dealer toggled. "B:" score lines
 * go to the client and the replay log before every game and after every bummerl. The closed flag
 * lets close run only once, so an abort inside playBummerl and the later closeBummerl in run send
 * a single closing line.
 */
package oblevo.schnapsen.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Bummerl;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Eam4BummerlPlayer1;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.RuleSet;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.util.MyLogger;

/**
 * Handles one client connection.
 * 
 * The client plays bummerls against the computer player 'Drs'.
 */
public class HoferBummerl extends Thread {

  public static final byte M_TRUE = 1;
  public static final byte M_FALSE = 0;

  public static final String GROUPS_ALLOWED[] = { "Tester" };

  /**
   * One-letter prefixes that open each protocol line: "B:" carries the bummerl score, "S:" the
   * game status, "A:" the action list, "N:" the opponent's action, "W:" the chosen action, "R:"
   * the AI rating and "E:" an error.
   */
  public static final String PREFIX_ACTIONLIST = "A:";
  public static final String PREFIX_WEBACTION = "W:";
  public static final String PREFIX_BUMMERLSTATUS = "B:";
  public static final String PREFIX_GAMESTATUS = "S:";
  public static final String PREFIX_NOTIFICATION = "N:";
  public static final String PREFIX_MESSAGE = "M:";
  public static final String PREFIX_OPTIONS = "O:";
  public static final String PREFIX_ERROR = "E:";
  public static final String PREFIX_RATING = "R:";

  public static final String POSTFIX_BYE = "BYE!";

  public static final String AI_VERSION = "DRS1";
  public static final String PROTOCOL_VERSION = "0.7";
  public static final int SERIAL_NUMBER = 1;
  public static final String HOMEPAGE = "http://www.server.example/schnapsen/";
  public static final String REPORT_EMAIL = "schnapsen.devel@server.example";

  public static final String REALTYPE_HOST = "www.server.example";
  public static final String REALTYPE_HARDWARE = "AMD Athlon(tm) 64 X2 Dual Core Processor 5600+";
  public static final String LAMETTRIE_HOST = "host-b.example";
  public static final String LAMETTRIE_HARDWARE = "Intel(R) Core(TM) i7-2600S CPU @ 2.80GHz";
  public static final String APFEL_HOST = "host-c.example";
  public static final String APFEL_HARDWARE = "Genuine Intel(R) CPU T2500 @ 2.00GHz";

  public static final String ERRMSG_TOOMANY = "E:001, Maximal concurrency exceeded. Please try again later!";
  public static final String ERRMSG_INVALIDACTION = "E:002, INAPPROPRIATE ACTION!";
  public static final String ERRMSG_ACTIONTIMEDOUT = "E:003, READING ACTION TIMED OUT!";
  public static final String ERRMSG_USERUNKNOWN = "E:004, READING ACTION TIMED OUT!";
  public static final String ERRMSG_NOVALIDSESSION = "E:005, READING ACTION TIMED OUT!";
  public static final String ERRMSG_SQLEXCEPTION = "E:006, INTERNAL SERVER ERROR!";

  public static final int TIMEOUT_MAX = 900;
  /**
   * Turns the connection time into a 14-digit log name prefix of year, day, month, hour, minute
   * and second.
   */
  public static final DateFormat df = new SimpleDateFormat("yyyyddMMHHmmss");
  private Socket soc;
  private BufferedReader inReader;
  private PrintWriter outWriter;
  /**
   * Both values are in seconds and are multiplied by 1000 for setSoTimeout, so 180 becomes 180000
   * ms.
   */
  private int optionstimeout, gametimeout;
  private String logprefix;
  private NetPlayer netp;
  private AiPlayer aip;
  private Bummerl bum;
  private MyLogger replaylogger;
  private PrintStream mainlg;
  private RulesOptions rules;
  /**
   * Volatile so that getUsername, called from another thread, sees the latest assignment.
   */
  private volatile String username;

  /**
   * Index 0 or 1 of the first dealer of the current bummerl; it flips via (dealer + 1) % 2 after
   * each bummerl.
   */
  private int dealer;
  private boolean closed;


  /**
   * Reads the rule flags from Conf.rules, so Conf.rules must be assigned before any instance is
   * built, or a NullPointerException is thrown.
   */
  public HoferBummerl(Socket soc, int dealer, PrintStream lg) {
    this.soc = soc;
    optionstimeout = 180;
    gametimeout = 180;
    this.dealer = dealer;
    mainlg = lg;
    bum = new Bummerl();
    logprefix = "HS_" + df.format(Calendar.getInstance().getTime());
    rules = new RulesOptions.Builder().extjWithZero(Conf.rules.allow_extj_with_zero).extjOnLast(Conf.rules.allow_extj_on_last).closeOnLast(Conf.rules.allow_close_on_last).marriageWithZero(Conf.rules.allow_mariage_with_zero).marriagePlayingQueen(Conf.rules.allow_mariage_playing_queen).
        pointstype(0).pointsCountAfterClose(false).build();

    username = "Hofer";
  }

  /**
   * If initBummerl fails, run returns before closeBummerl, so no closing line is sent.
   */
  public void run() {
    if (!initBummerl())
      return;
    if (isPermitted()) {
      playBummerl();
    }
    closeBummerl();
  }

  private boolean registerUser() {
    return true;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Sets the socket timeout for the options phase and sets up the socket
   * reader and writer.
   * 
   * @return false, if the socket timeout could not be set or a socket stream could not be opened
   */
  public boolean initBummerl() {
    try {
      // Until playBummerl resets it, a client read that blocks longer than optionstimeout seconds
      // fails with a timeout exception.
      soc.setSoTimeout(optionstimeout * 1000);
    }
    catch (SocketException sex) {
      mainlg.println("Error setting initial socket timeout, terminating!");
      return false;
    }
    try {
      inReader = new BufferedReader(new InputStreamReader(soc.getInputStream()), 4095);
    }
    catch (IOException e) {
      mainlg.println(e);
      return false;
    }
    try {
      // Autoflush is on, so every println reaches the client at once; the line protocol depends on
      // this.
      outWriter = new PrintWriter(soc.getOutputStream(), true);
    }
    catch (IOException e) {
      mainlg.println("Setup socket outputstream failed!" + e);
      return false;
    }
    return true;
  }

  public boolean isPermitted() {
    return true;
  }

  /**
   * Loops forever over bummerls. It leaves only when the game timeout cannot be set or a game is
   * aborted, and in the abort case it closes the connection itself.
   */
  public void playBummerl() {
    try {
      // From here on, a move that is not read within gametimeout seconds makes NetPlayer return
      // null, which aborts the game.
      soc.setSoTimeout(gametimeout * 1000);
    }
    catch (SocketException sex) {
      mainlg.println("Error setting initial socket timeout, terminating!");
      return;
    }
    MyLogger ml = new MyLogger("log/" + logprefix, false);
    replaylogger = new MyLogger("replaylog/" + logprefix, false);
    ml.println("Connection from " + soc.getInetAddress() + " (" + soc.getInetAddress().getHostName() + "):" + soc.getPort());
    aip = new Eam4BummerlPlayer1(ml, 10, 3., 7, 0., "/home/user/synced/prog/java/sch0/ideasrc/schnapsen/fromreplaylog.bssl", true, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
    netp = new NetPlayer(ml, replaylogger, "Hofer", outWriter, inReader);
    // Seat indexes match the bummerl score indexes: 0 is the client and 1 is the AI.
    PlayerWithHand player[] = new PlayerWithHand[2];
    player[0] = netp;
    player[1] = aip;
    NetController netc;
    int p;
    // Counts whole bummerls won per seat over the connection; it is only logged.
    int score[] = new int[2];
    score[0] = 0;
    score[1] = 0;

    while (true) {
      // reset clears the previous bummerl before the alternating dealer is applied.
      bum.reset();
      bum.setDealer(dealer);
      while (bum.winner() == bum.NO_WINNER) {

        // bummerl score
        outWriter.println("B:" + bum.getScore(0) + "," + bum.getScore(1));
        replaylogger.printlnLog("B:" + bum.getScore(0) + "," + bum.getScore(1));
        // Both players are reset before each game, which for NetPlayer drops the old Situation.
        player[0].reset();
        player[1].reset();
        // A new controller per game starts with the leader the bummerl derives from its dealer.
        netc = new NetController(player, bum.getLeader(), outWriter, ml, replaylogger);
        netc.init();

        ((AiPlayer) (player[1])).setNeed((byte) bum.getScore(1), (byte) bum.getScore(0));
        ml.println("iNeed,opNeed: " + ((AiPlayer) (player[1])).getINeed() + "," + ((AiPlayer) (player[1])).getOpNeed());
        // play returns false when either player yields no action, for instance after an invalid
        // choice or a read timeout.
        if (netc.play()) {
          // If pointsP0Won throws, p stays 0 and that 0 is still passed to writeScore.
          p = 0;
          try {
            p = netc.pointsP0Won();
          }
          catch (RuleSet.UnexpectedFinalState ex) {
            ml.println(ex);
            ex.printStackTrace();
          }

          bum.writeScore(p);

          bum.toggleDealer();
        }
        else {
          // Closing here sets closed, so the closeBummerl that run calls next sends nothing more.
          close("M:BUMMERL ABORTED, CLOSING SOCKET, BYE!");
          return;
        }
      }

      // Sends the final score of the finished bummerl before the next one resets it.
      outWriter.println("B:" + bum.getScore(0) + "," + bum.getScore(1));
      replaylogger.printlnLog("B:" + bum.getScore(0) + "," + bum.getScore(1));

      if (bum.winner() == bum.WINNER_IS_0) score[0]++;
      else if (bum.winner() == bum.WINNER_IS_1) score[1]++;

      ml.println(10, score[0] + ":" + score[1] + ", Hofer:Drs");
      // Alternates the first dealer between bummerls, for example 0, 1, 0.
      dealer = (dealer + 1) % 2;
    }
  }

  /**
   * Closes resources and socket, also includes message "M:BUMMERL ENDED, CLOSING SOCKET, BYE!"
   */
  private void closeBummerl() {
    // Does nothing if close already ran.
    close("M:BUMMERL ENDED, CLOSING SOCKET, BYE!");
  }


  /**
   * Closes resources and socket.
   */
  private boolean close(String s) {
    // Makes repeated calls no-ops and returns true, so only the first message is sent.
    if (closed) return true;
    closed = true;
    // Both players are ended before the farewell line is written and the streams are closed.
    if (netp != null) netp.end();
    if (aip != null) aip.end();
    System.err.println("Closing connection with " + soc.getInetAddress().getHostName() + " (" + soc.getPort() + ")");
    outWriter.println(s);
    if (replaylogger != null) {
      replaylogger.printlnLog(s);
    }
    // Closing the writer also closes the socket's output stream.
    outWriter.close();
    try {
      inReader.close();
    }
    catch (IOException e) {
      mainlg.println(e);
      e.printStackTrace(mainlg);
    }
    // Returns true only if the socket itself closes without an exception.
    try {
      soc.close();
      return true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  private boolean getOptions() {
    String s = null;
    while (true) {
      try {
        s = inReader.readLine();
      }
      catch (IOException e) {
        mainlg.println(e);
        e.printStackTrace(mainlg);
      }
      if (s == null) return false;
      if (s.equals("EOP")) {
        outWriter.println("O:EOP");
        return true;
      }
      if (s.equals("QUIT")) {
        outWriter.println("M:TERMINATING");
        return false;
      }

      if (Pattern.matches("^USERNAME.*$", s)) {
        if (Pattern.matches("^USERNAME [a-zA-Z0-9_\\-\\s\\.]{2,50}$", s)) {
          username = s.substring(9);
          outWriter.println("O:USERNAME SET TO " + username);
          continue;
        }
        outWriter.println("O:SYNTAX: USERNAME [a-zA-Z0-9_-\\s\\.]{2,50}");
        continue;
      }
      outWriter.println("O:AVAILABLE OPTIONS: USERNAME");
    }
  }
}
