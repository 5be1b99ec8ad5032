package oblevo.schnapsen.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.regex.Pattern;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Bummerl;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.RuleSet;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.util.MyLogger;

/**
 * The server side of one connection: the remote player plays Bummerl after Bummerl against the AI player.
 * 
 * Before the games start the client sends options ("USERNAME name"), ended by "EOP" or "QUIT".
 */
public class StroemerBummerl extends Thread {
	
	public static final byte M_TRUE = 1;
	public static final byte M_FALSE = 0;
	
	/**
	 * Group names allowed for this game.
	 */
	public static final String[] GROUPS_ALLOWED = {"Tester"};

	/**
	 * Prefix for game actions.
	 */
	public static final String PREFIX_ACTIONLIST = "A:";

	/**
	 * Prefix for web actions.
	 */
	public static final String PREFIX_WEBACTION = "W:";
	
	/**
	 * Prefix for players' bummerl score.
	 */
	public static final String PREFIX_BUMMERLSTATUS = "B:";
	
	/**
	 * Prefix for ongoing game information as "S:nn,XX"
	 */
	public static final String PREFIX_GAMESTATUS = "S:";

	/**
	 * Prefix for notifications.
	 */
	public static final String PREFIX_NOTIFICATION = "N:";
	
	/**
	 * Prefix for general messages from the server sent to the client.
	 */
	public static final String PREFIX_MESSAGE = "M:";
	
	/**
	 * Prefix for option replies sent to the client.
	 */
	public static final String PREFIX_OPTIONS = "O:";
	
	/**
	 * Prefix for error messages.
	 */
	public static final String PREFIX_ERROR = "E:";
	
	/**
	 * Prefix for rating messages.
	 */
	public static final String PREFIX_RATING = "R:";	

	/**
	 * Closing message as "BYE!" 
	 */
	public static final String POSTFIX_BYE = "BYE!";
	
	/**
	 * Program or AI version. 
	 */
	public static final String AI_VERSION = "DRS1";
	/**
	 * Protocol version (greeting). 
	 */	
	public static final String PROTOCOL_VERSION = "0.7";
	
	/**
	 * Serial number of the executable.
	 */
	public static final int SERIAL_NUMBER = 1; 
	
	/**
	 * Homepage for the AI project.
	 */
	public static final String HOMEPAGE = "http://www.gamehost.example/schnapsen/";

	/**
	 * Email for reporting.
	 */
	public static final String REPORT_EMAIL = "schnapsen.devel@gamehost.example";

	//Server hardware description
	
	/**
	 * Main server hostname.
	 */
	public static final String REALTYPE_HOST = "www.gamehost.example";

	/**
	 * Main server hardware description.
	 */
	public static final String REALTYPE_HARDWARE = "AMD Athlon(tm) 64 X2 Dual Core Processor 5600+";

	/**
	 * Second hostname.
	 */
	public static final String LAMETTRIE_HOST = "hostb.example";
	
	/**
	 * Second host hardware description.
	 */
	public static final String LAMETTRIE_HARDWARE = "Intel(R) Core(TM) i7-2600S CPU @ 2.80GHz";
	
	/**
	 * Third hostname.
	 */
	public static final String APFEL_HOST = "hostc.example";
	
	/**
	 * Third host hardware description.
	 */
	public static final String APFEL_HARDWARE = "Genuine Intel(R) CPU T2500 @ 2.00GHz";
	
	/**
	 * What is the main error message for error client error: too many concurrent bummerln?
	 */
	public static final String ERRMSG_TOOMANY = PREFIX_ERROR+"001, Maximal concurrency exceeded. Please try again later!";

	/**
	 * What is the main error message for inappropriate actions. 
	 */
	public static final String ERRMSG_INVALIDACTION = PREFIX_ERROR+"002, INAPPROPRIATE ACTION!";	
	
	/**
	 * What is the main error message for timing out reading actions from the client? 
	 */
	public static final String ERRMSG_ACTIONTIMEDOUT = PREFIX_ERROR+"003, READING ACTION TIMED OUT!";

	/**
	 * What is the main error message for a User who is unknown to the server?
	 */
	public static final String ERRMSG_USERUNKNOWN = PREFIX_ERROR+"004, READING ACTION TIMED OUT!";
	
	/**
	 * What is the main error message for a No valid session error?
	 */
	public static final String ERRMSG_NOVALIDSESSION = PREFIX_ERROR+"005, READING ACTION TIMED OUT!";	
	
	/**
	 * What is the main error message for an internal server error?
	 */
	public static final String ERRMSG_SQLEXCEPTION = PREFIX_ERROR+"006, INTERNAL SERVER ERROR!";	
	
	/**
	 * Maximum timeout in seconds.
	 */
	public final static int TIMEOUT_MAX = 15*60;
	
	/**
	 * Socket.
	 */
	private Socket soc;

	/**
	 * Input stream reader from the client.
	 */
	private BufferedReader inReader;
	
	/**
	 * Output stream writer to the client.
	 */
	private PrintWriter outWriter;
	
	/**
	 * Timeout for getting the options at beginning of connection. In seconds.
	 */
	private int optionstimeout;
	
	/**
	 * Socket timeout during game play. In seconds.
	 */
	private int gametimeout;
		
	/**
	 * Random prefix for the log file names.
	 */
	private String logprefix;

	/**
	 * Both players are created only in playBummerl. close checks them for null because it can run
	 * before that.
	 */
	private NetPlayer netp;
	private AiPlayer aip;
	
	/**
	 * The bummerl instance.
	 */
	private Bummerl bum;
	
	
	/**
	 * The replay logger.
	 */
	private MyLogger replaylogger;

	private PrintStream mainlg;
	
	/**
	 * Rules used in this session.
	 */
	private RulesOptions rules;

	/**
	 * User of this session. Null, if no user is known.
	 */
	private volatile String username;
	
	/**
	 * Dealer of the first game of the next Bummerl. When it starts at 0 or 1, it alternates
	 * between them after each Bummerl.
	 */
	private int dealer;

	/**
	 * Construct a bummerl handler for the connection stored in soc.
	 * @param soc The socket for the connection.
	 * @param dealer The dealer of the first game.
	 * @param lg The main log.
	 */
	public StroemerBummerl(Socket soc, int dealer, PrintStream lg)
	{
		this.soc = soc;
		// Both timeouts are in seconds and the setters multiply by 1000, so 180 becomes 180000 ms.
		this.optionstimeout = 180;
		this.gametimeout = 180;
		this.dealer = dealer;
		this.mainlg = lg;
		bum = new Bummerl();
		// Math.abs of Long.MIN_VALUE stays negative, so in that one case the prefix is digits with
		// a leading minus.
		logprefix = Long.toString(Math.abs(Conf.rndFiDeck.nextLong()));
		// The session rules copy the flags of the global Conf.rules, so Conf.rules must be set
		// before any instance is built.
		rules = new RulesOptions.Builder()
		.extjWithZero(Conf.rules.allow_extj_with_zero)
		.extjOnLast(Conf.rules.allow_extj_on_last)
		.closeOnLast(Conf.rules.allow_close_on_last)
		.marriageWithZero(Conf.rules.allow_mariage_with_zero)
		.marriagePlayingQueen(Conf.rules.allow_mariage_playing_queen)
		.pointstype(0)
		.pointsCountAfterClose(false)
		.build();
	}
	
	@Override public void run() 
	{	
		// If reading options fails, initBummerl has already sent the closing message, so run
		// returns instead of closing a second time.
		if(!initBummerl())
		{
			return;
		}
		if(isPermitted())
		{
			playBummerl();
		}
		closeBummerl();
	}

	/**
	 * Register user.
	 * @return True if the user is the one allowed to play.
	 */
	private boolean registerUser()
	{
		// Only a username equal to this one fixed string may play. Any other name is refused.
		if (username == null || username.length()<1) return false;
		return (username.equals("Remote_ACCESS_TOKEN"));	
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public boolean initBummerl()
	{
		try {
			// A readLine that waits longer than this throws, and getOptions treats that like end
			// of input.
			soc.setSoTimeout(1000*optionstimeout);
		} catch (SocketException sex) {
			mainlg.println("Error setting initial socket timeout, terminating!");
			return false;
		}

		try {
			inReader = new BufferedReader(new InputStreamReader(soc.getInputStream()),4095);
		} catch (IOException e) {
			mainlg.println(e);
			return false;
		}
		try {
			outWriter = new PrintWriter(soc.getOutputStream(), true);
		} catch (IOException e) {
			mainlg.println("Setup socket outputstream failed!"+e);
			return false;
		}
		// The greeting goes out before any option is read, e.g. "M:DRS1 (Protocol Version 0.7,
		// 1)".
		outWriter.println(PREFIX_MESSAGE+AI_VERSION+" (Protocol Version "+PROTOCOL_VERSION+", "+SERIAL_NUMBER+")");
		
		if (!getOptions())
		{
			close(PREFIX_ERROR+"READING OPTIONS TIMED OUT, CLOSING SOCKET, "+POSTFIX_BYE);
			return false;
		}
		return true;
	}
	
	public boolean isPermitted()
	{
		//We need a username.
		if (username == null || username.isEmpty())
		{
			outWriter.println("E:No username specified! Use the USERNAME option!");
			mainlg.println("No username specified!");
			return false;
		}
		//Has someone registered with this user?
		if (!registerUser())	
		{
			outWriter.println("E:Unable to register user: "+username+"! It seems you are playing another Bummerl right now!");
			mainlg.println("Unable to register user: "+username);
			return false;
		}
		mainlg.println("Registered user: "+username);
		return true;
	}

	public void playBummerl()
	{
		//Set the socket timeout for game play.
		try {
			// Play uses its own timeout, which replaces the options timeout set in initBummerl.
			soc.setSoTimeout(1000*gametimeout);
		} catch (SocketException sex) {
			mainlg.println("Error setting initial socket timeout, terminating!");
			return;
		}
		
		MyLogger ml = new MyLogger("log/"+logprefix, false);
		replaylogger = new MyLogger("replaylog/"+logprefix, false);

		ml.println("Connection from "+soc.getInetAddress()+" ("+soc.getInetAddress().getHostName()+"):"+soc.getPort());
		//Create the player working on the players hand.
		aip = AiPlayer.createPlayerByNameAndOptions("DRS2012", "10/2/3.0/7", ml);
		netp = new NetPlayer(ml, replaylogger, "Remote", outWriter, inReader);
	
		PlayerWithHand [] player = new PlayerWithHand[2];
		player[0] = netp;
		player[1] = aip;
		int [] score = new int[2];
		score[0] = 0;
		score[1] = 0;
		
		// Bummerl follow each other without limit. The method is left only through a return, when
		// a game aborts or the timeout can't be set.
		while (true) //For every bummerl
		{
			bum.reset();
			
			bum.setDealer(dealer);
			
			//For every game - play game
			while(bum.winner() == Bummerl.NO_WINNER)
			{		
				// The score is sent before every game and once more after the last game, so the
				// client also sees the final result.
				outWriter.println(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
				replaylogger.printlnLog(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
				player[0].reset();
				player[1].reset();
				//Create controller
				NetController netc = new NetController(player, bum.getLeader(), outWriter, ml, replaylogger);
				netc.init();
				//inform player 1 about the points both players still need
				((AiPlayer)player[1]).setNeed((byte)bum.getScore(1), (byte) bum.getScore(0));
				ml.println("iNeed,opNeed: "+((AiPlayer)player[1]).getINeed()+","+((AiPlayer)player[1]).getOpNeed());
				if(!netc.play())
				{
					close(PREFIX_MESSAGE+"BUMMERL ABORTED, CLOSING SOCKET, "+POSTFIX_BYE);
					return;
				}
				// If the final state is unexpected, the game is scored with p left at 0.
				int p = 0;
				try {
					p = netc.pointsP0Won();
				} catch (RuleSet.UnexpectedFinalState ex) {
					ml.println(ex);
					ex.printStackTrace();
				} 
				//Write points.
				bum.writeScore(p);
				//Toggle the dealer.
				bum.toggleDealer();
			}

			{
				outWriter.println(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
				replaylogger.printlnLog(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
			}
			if(bum.winner() == Bummerl.WINNER_IS_0)
			{
				score[0]++;
			}
			else if(bum.winner() == Bummerl.WINNER_IS_1)
			{
				score[1]++;
			}
			ml.println(10, score[0]+":"+score[1]+", Remote:Drs");
			
			//Toggle the dealer.
			dealer = (dealer+1)%2;
		}
	}
	
	/**
	 * Close socket to client.
	 */
	private void closeBummerl()
	{
		close(PREFIX_MESSAGE+"BUMMERL ENDED, CLOSING SOCKET, "+POSTFIX_BYE);
	}
	
	/**
	 * Close socket to client.
	 */
	private boolean close(String s)
	{
		if (soc.isClosed()) return false;
		//Close all threads
		if (netp != null) netp.end();    	    
		if (aip != null) aip.end();
    	System.err.println("Closing connection with "+soc.getInetAddress().getHostName()+ " ("+soc.getPort()+")");
    	// The final message is written and logged before the writer, reader and socket are closed.
    	// The writer flushes on each println.
    	outWriter.println(s);
    	if (replaylogger != null) replaylogger.printlnLog(s);
		outWriter.close();
		try {
			inReader.close();
		} catch (IOException e) {
			mainlg.println(e);
			e.printStackTrace(mainlg);
		}
		try {
			soc.close();
			// Returns true only when the socket itself closed without error.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Read options until EOP.
	 * @return True: Successfully read the options. False, when encountering EOF (line == null), a read error 
	 * such as a timeout, or if the client quit.
	 */
	private boolean getOptions()
	{
		String s = null;
		for(;;)
		{
			try {
				// A read timeout arrives here as an IOException and is handled like end of input.
				s = inReader.readLine();
			} catch (IOException e) {
				mainlg.println(e);
				e.printStackTrace(mainlg);
				s = null;
			}
			if (s == null) return false;
			if (s.equals("EOP"))
			{
				//Send END OF OPTIONS message
				outWriter.println(PREFIX_OPTIONS+"EOP");
				return true;
			}
			if (s.equals("QUIT"))
			{
				//Confirm termination
				outWriter.println(PREFIX_MESSAGE+"TERMINATING");
				return false;
			}

			// Any line starting with USERNAME is handled here, so a malformed one gets the syntax
			// reply rather than the option list.
			if (Pattern.matches("^USERNAME.*$", s))
			{
				if (Pattern.matches("^USERNAME [a-zA-Z0-9_\\-\\s\\.]{2,50}$", s))
				{
					// "USERNAME " is 9 characters, so the rest is the name: 2 to 50 letters,
					// digits, '_', '-', '.' or whitespace. For example, "USERNAME bob_1" gives
					// "bob_1". A later valid USERNAME line overwrites an earlier one.
					username = s.substring(9);
					outWriter.println(PREFIX_OPTIONS+"USERNAME SET TO "+username);
				} 
				else 
				{
					outWriter.println(PREFIX_OPTIONS+"SYNTAX: USERNAME [a-zA-Z0-9_-\\s\\.]{2,50}");
					
				}
				continue;
			}
			// Unknown lines get this reply and reading continues. Only EOP, QUIT, end of input or
			// a read error leave the loop.
			outWriter.println(PREFIX_OPTIONS+"AVAILABLE OPTIONS: USERNAME");
		}
	}
}
