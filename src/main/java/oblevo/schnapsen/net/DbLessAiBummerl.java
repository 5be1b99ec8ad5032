/*
 * Runs one client connection as a thread. It sets up a line-based reader and writer on the socket
 * and sends a version greeting. It then reads option lines until EOP and checks that a username
 * and session id were given and that the user is not already playing. Only then does it play a
 * bummerl of games between a NetPlayer for the client and an Eam4BummerlPlayer1, before closing
 * the socket. The order in run matters: initBummerl creates the streams every later step writes
 * to, and the options read first set the username, session id and game timeout that isPermitted
 * and playBummerl use. The activeusers list is shared with the accepting server, and both sides
 * synchronize on it.
 */
package oblevo.schnapsen.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Bummerl;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Eam4BummerlPlayer1;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.RuleSet;
import oblevo.schnapsen.gui.util.AIPlayerOptions;
import oblevo.schnapsen.gui.util.DisplayOptions;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.util.MyLogger;

/**
* <p>A thread controlling an entire bummerl.</p>
*/
public class DbLessAiBummerl extends Thread{
	
	/**
	 * Flag to set int to TRUE.
	 */
	public static final byte M_TRUE						= 1;
	/**
	 * Flag to set int to FALSE.
	 */
	public static final byte M_FALSE					= 0;
	
	public static final String[] GROUPS_ALLOWED		= new String[]{"Tester"};
	
	/**
	 * Each line sent to the client starts with a prefix naming its kind; this class sends O: to
	 * answer option lines, M: for the greeting and closing messages, E: for errors, and B: for the
	 * bummerl score.
	 */
	public static final String PREFIX_ACTIONLIST		= "A:";
	
	public static final String PREFIX_WEBACTION			= "W:";
		
	public static final String PREFIX_BUMMERLSTATUS		= "B:";
	
	public static final String PREFIX_GAMESTATUS		= "S:";
	
	public static final String PREFIX_NOTIFICATION		= "N:";
	
	public static final String PREFIX_MESSAGE			= "M:";	
	
	public static final String PREFIX_OPTIONS			= "O:";	
	
	public static final String PREFIX_ERROR				= "E:";
	
	public static final String PREFIX_RATING			= "R:";
	
	public static final String POSTFIX_BYE				= "BYE!";
	
	/**
	 * AI_VERSION, PROTOCOL_VERSION and SERIAL_NUMBER form the greeting sent by negotiateOptions,
	 * which reads M:DRS1 (Protocol Version 0.7, 3).
	 */
	public static final String AI_VERSION				= "DRS1";
	
	public static final String PROTOCOL_VERSION			= "0.7";
	
	public static final int SERIAL_NUMBER				= 3;
	
	/**
	 * Appended to the session errors in isPermitted to tell the client where to log in.
	 */
	public static final String HOMEPAGE					= "http://www.cardgame.example/schnapsen/";
	
	public static final String REPORT_EMAIL				= "devel@cardgame.example";
	
	/**
	 * These host and hardware strings are only copied into aiopts by the AITYPE option handling.
	 */
	public static final String REALTYPE_HOST			= "www.cardgame.example";
	
	public static final String REALTYPE_HARDWARE		= "AMD Athlon(tm) 64 X2 Dual Core Processor 5600+";
	
	public static final String LAMETTRIE_HOST			= "workstation.example";
	
	public static final String LAMETTRIE_HARDWARE		= "Intel(R) Core(TM) i7-2600S CPU @ 2.80GHz";
	
	public static final String APFEL_HOST				= "notebook.example";
	
	public static final String APFEL_HARDWARE			= "Genuine Intel(R) CPU T2500 @ 2.00GHz";
	
	/**
	 * DbLessAiServer sends this line to a new client, then closes it, when the number of live
	 * bummerl threads has reached its limit.
	 */
	public static final String ERRMSG_TOOMANY			= "E:001, Maximal concurrency exceeded. Please try again later!";
	
	public static final String ERRMSG_INVALIDACTION		= "E:002, INAPPROPRIATE ACTION!";
	
	public static final String ERRMSG_ACTIONTIMEDOUT	= "E:003, READING ACTION TIMED OUT!";
	
	public static final String ERRMSG_USERUNKNOWN		= "E:004, READING ACTION TIMED OUT!";
	
	public static final String ERRMSG_NOVALIDSESSION	= "E:005, READING ACTION TIMED OUT!";
	
	public static final String ERRMSG_SQLEXCEPTION		= "E:006, INTERNAL SERVER ERROR!";
	
	/**
	 * Upper bound in seconds for the TIMEOUT option; TIMEOUT accepts up to three digits, so
	 * TIMEOUT 999 is reduced by Math.min to 900.
	 */
	public static final int TIMEOUT_MAX					= 900;
	
	/**
	 * Ids accepted by the AITYPE option; getOptions maps an id to a set of descriptive aiopts
	 * values.
	 */
	public static final int AITYPE_AOB_SERVER			= 0;
	
	public static final int AITYPE_AOB_WORKST			= 1;
	
	public static final int AITYPE_AOB_TEST				= 2;
	
	public static final int AITYPE_AOB_LAMETTRIE		= 3;
	
	public static final int AITYPE_AIP9_APFEL			= 4;
	
	public static final int AITYPE_AOB_REALTYPE			= 5;
	
	public static final int AITYPE_EA6A_REALTYPE		= 6;
	
	public static final int AITYPE_E4BB_REALTYPE		= 7;
	
	/**
	* <p>The underlying socket of this AiServer.</p>
	*/
	private Socket soc;
	
	/**
	* <p>The server's BufferedReader.</p>
	*/
	private BufferedReader inReader;
	
	/**
	* <p>The server's PrintWriter.</p>
	*/
	private PrintWriter outWriter;
	
	/**
	 * <p>The timeout in seconds for reading options.</p> 
	 */
	private int optionstimeout;
	
	/**
	 * <p>The timeout in seconds for playing actions.</p>
	 */
	private int gametimeout;
	
	/**
	 * <p>The prefix for all logged files.</p>
	 */
	private String logprefix;
	
	/**
	 * The AI type id from the AITYPE option; the constructor starts it at 2, which is
	 * AITYPE_AOB_TEST.
	 */
	private int aitype;
	
	/**
	 * The NetPlayer for the remote client; it is null until playBummerl creates it, and close
	 * checks for that before ending it.
	 */
	private NetPlayer netp;
	
	/**
	 * <p>The ai player.</p>
	 */
	private AiPlayer aip;
	
	/**
	* <p>The handler of the bummerl.</p>
	*/
	private Bummerl bum;
	
	/**
	 * <p>MyLogger to keep all replay settings which can be used to replay games.</p> 
	 */
	private MyLogger replaylogger;
	
	/**
	 * <p>Main aiserver logging.</p>
	 */
	private PrintStream mainlg;
	
	/**
	 * <p>List with all the names of the users currently playing at this server.</p>
	 */
	private List<String> activeusers;
	   
    /**
     * <p>Contains all options which affect the display settings.</p>
     */
    private DisplayOptions disopts;    
    
    /**
     * <p>The id of the display options.</p>
     */
    private int disoptsid;
    

    /**
     * Descriptive AI settings filled by the AITYPE option; the constructor sets each text field to
     * the string NULL.
     */
    private AIPlayerOptions aiopts;
    
    /**
     * <p>The id of the ai player options.</p>
     */
    private int aioptsid;
    
    
    /**
     * Rule options built in the constructor from the flags in Conf.rules, with points type 0 and
     * points not counted after a close.
     */
    private RulesOptions rules;
    
    /**
     * <p>The id of the rules options.</p>
     */
    private int rulesid;
	
	/**
	 * <p>Stores the username provided before game start.</p>
	 */
	private volatile String username;
	
	/**
	 * <p>Stores the provided sessionid.</p>
	 */
	private String sessionid;
		
	/**
	 * <p>Stores the userid for the provided sessionid.</p>
	 */
	private int userid;
	
	/**
	 * Free text from the PLAYEDVIA option; it stays the string NULL unless the client sets it.
	 */
	private String playedvia;
   
	/**
	 * <p>The gameid of the bummerl.</p>
	 */
	private long bummerlid;

	/**
	 * Index, 0 or 1, of the player who deals first; playBummerl picks it at random.
	 */
	private int dealer;
	
	/**
	 * <p>Construct a DbLessAiBummerl thread from a Socket, as returned from a SocketServer.</p>
	 * 
	 * @param soc the clients Socket, it's a new connection.
	 * @param activeusers List with all the names of the users currently playing at this server.
	 * @param lg appends to this logfile.
	 */
	public DbLessAiBummerl(Socket soc, List<String> activeusers, PrintStream lg){
		this.soc = soc;
		// Both timeouts are in seconds and are multiplied by 1000 for setSoTimeout; the TIMEOUT
		// option may replace gametimeout before play begins.
		this.optionstimeout = 180;
		this.gametimeout = 180;
		this.dealer = 0;
		this.aitype = 2;
		this.activeusers = activeusers;
		this.mainlg = lg;
		bum = new Bummerl();
		this.playedvia = "NULL";
		this.disopts = new DisplayOptions();
		this.disoptsid = 0;
		this.aiopts = new AIPlayerOptions("NULL", "NULL", 0, "NULL", "NULL");
		this.aioptsid = 0;
		// Reads Conf.rules, so it must be assigned before the first thread is built;
		// DbLessAiServer's main does this before accepting any connection.
		this.rules = new RulesOptions.Builder()
						.extjWithZero(oblevo.schnapsen.Conf.rules.allow_extj_with_zero)
						.extjOnLast(oblevo.schnapsen.Conf.rules.allow_extj_on_last)
						.closeOnLast(oblevo.schnapsen.Conf.rules.allow_close_on_last)
						.marriageWithZero(oblevo.schnapsen.Conf.rules.allow_mariage_with_zero)
						.marriagePlayingQueen(oblevo.schnapsen.Conf.rules.allow_mariage_playing_queen)
						.pointstype(0)
						.pointsCountAfterClose(false)
					  .build();
		this.rulesid = 0;
	}
	
	/**
	* <p>Overridden run method.</p>
	*/
	@Override
	public void run(){
		// When the streams cannot be set up, close() cannot be used because it writes to outWriter
		// and closes inReader, so the socket is closed directly.
		if(!initBummerl()){
			try{
				soc.close();
			}catch(IOException e){
				e.printStackTrace(mainlg);
			}
			return;
		}
		// negotiateOptions has already sent its error and closed the connection when it fails, so
		// run only returns.
		if(!negotiateOptions())
			return;	
	
		if(isPermitted()){
			playBummerl();
		}
		// Runs whether or not the user was permitted; when playBummerl already closed after an
		// abort, this second close returns false at once because the socket is closed.
		closeBummerl();
	}
	
	/**
	 * <p>Adds the username to the list of active users.</p>
	 * 
	 * @return false if no username is set or the user is already active.
	 */
	private boolean registerUser(){
		// The check and the add run inside one block synchronized on the shared list, so two
		// threads with the same name cannot both pass contains; DbLessAiServer removes the name
		// after the thread has terminated.
		if(username != null && username.length() >= 1){
			synchronized(activeusers){
				if(activeusers.contains(username)){
					return false;
				}else{
					activeusers.add(username);
					return true;
				}
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * Called by the server's accept loop from another thread; username is volatile so that thread
	 * sees the value set by getOptions, and it is null if the client never sent a valid USERNAME.
	 */
	public String getUsername(){
		return this.username;
	}

	/**
	 * <p>Creates all the user specific variables like soc, inReader and outWriter.</p>
	 * 
	 * @return success flag.
	 */
	public boolean initBummerl(){		
		try{
			// The options phase uses optionstimeout, so 180 s becomes 180000 ms; a read that waits
			// longer throws, and getOptions treats that like end of input.
			soc.setSoTimeout(this.optionstimeout * 1000);
		}catch(SocketException sex){
			mainlg.println("Error setting initial socket timeout, terminating!");
			sex.printStackTrace(this.mainlg);
			return false;
		}
		
		try {
			inReader = new BufferedReader(new InputStreamReader(soc.getInputStream()), 4095);
		} catch (IOException e) {
			mainlg.println(e);
			e.printStackTrace(mainlg);
			return false;
		}
		
		try {
			// Autoflush is on, so each println is sent at once; the line protocol relies on this
			// because the client answers each line.
			outWriter = new PrintWriter(soc.getOutputStream(), true);
		} catch (IOException e) {
			mainlg.println("Setup socket outputstream failed!" + e);
			e.printStackTrace(mainlg);
			return false;
		}	
		return true;
	}
	
	/**
	 * <p>Sends the version line and reads the client's options.</p>
	 * 
	 * @return false if reading the options failed.
	 */
	public boolean negotiateOptions(){
		outWriter.println(PREFIX_MESSAGE + AI_VERSION + " (Protocol Version " + PROTOCOL_VERSION + ", " + SERIAL_NUMBER + ")" );
		// getOptions returns false on QUIT, on end of stream or on any read error including a
		// timeout; close then sends the E: line and shuts the socket.
		if(!getOptions()){
			close("E:READING OPTIONS TIMED OUT, CLOSING SOCKET, BYE!");
			return false;
		}	
		return true;
	}
	
	
	/**
	 * <p>Checks if the username and sessionid are valid for this user.</p>
	 * 
	 * @return whether the username & sessionid is valid for the server.
	 */
	public boolean isPermitted(){
		// The checks run in order: username, session id, registration in activeusers, then the
		// session comparison. Each failure writes an E: line and returns false, so run skips play.
		if(username != null && !username.isEmpty()){
			if(sessionid != null && !sessionid.isEmpty()){
				
				this.userid = 0;
				
				mainlg.println("Userid: " + this.userid);
				
				// Registration happens before the session comparison, so a user who fails that
				// comparison stays in activeusers until the server deregisters the terminated
				// thread.
				if(!registerUser()){
					outWriter.println(PREFIX_ERROR + "Unable to register user: " + this.username + "! It seems you are playing another Bummerl right now!");
					mainlg.println("Unable to register user: " + this.username);
					return false;
				}else{
					mainlg.println("Registered user: " + this.username);
				}
				
				// The session id from the SESSIONID option must equal this fixed string exactly to
				// pass the comparison below.
				String dbsessionid = "sessionidplaceholder";
				
				if(dbsessionid == null){
					long refnr = Math.abs(oblevo.schnapsen.Conf.rndFiDeck.nextLong());
					outWriter.println(PREFIX_ERROR + "No valid session for user " + this.username + "! Login at " + HOMEPAGE + " to play! (Ref: " + refnr + ")");
					mainlg.println("Found no sessionid for user: " + this.userid + ", ref: " + refnr);
					return false;
				}else{
					mainlg.println("DBSessionid found for user " + this.userid);
				}
				if(!dbsessionid.equals(this.sessionid)){
					// A random reference number appears both in the client's error line and in the
					// log line, so the two can be matched.
					long refnr = Math.abs(oblevo.schnapsen.Conf.rndFiDeck.nextLong());
					outWriter.println(PREFIX_ERROR + "Invalid session for user " + this.username + "! Login at " + HOMEPAGE + " and start game from there! (Ref: " + refnr + ")");
					mainlg.println("Invalid sessionid was provided: " + this.sessionid + ", ref: " + refnr);
					return false;
				}else{
					mainlg.println("Sessionid verified for user " + this.userid);
				}
										
				return true;
			}else{
				outWriter.println(PREFIX_ERROR + "No sessionid specified! Use the SESSIONID option!");
				mainlg.println("No sessionid specified!");
				return false;
			}	
		}else{
			outWriter.println(PREFIX_ERROR + "No username specified! Use the USERNAME option!");
			mainlg.println("No username specified!");
			return false;
		}		
	}
	
	public void playBummerl(){	
		// Either side deals first with equal chance.
		if(Math.random() < 0.5)
			this.dealer = 0;
		else
			this.dealer = 1;
		this.bummerlid = -1;
		
		// The 14-digit timestamp, accurate to the second, names both log files of this bummerl.
		logprefix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		try{
			// Switches from the options timeout to the game timeout; for example, TIMEOUT 60 gives
			// 60000 ms per read while playing.
			soc.setSoTimeout(this.gametimeout * 1000);
		}catch(SocketException sex){
			mainlg.println("Error setting initial socket timeout, terminating!");
			sex.printStackTrace(this.mainlg);
			return ;
		}
		
		MyLogger ml = new MyLogger("log/" + logprefix, false);
		replaylogger = new MyLogger("replaylog/" + logprefix, false);	
		
		ml.println("Connection from " + soc.getInetAddress() + " (" + soc.getInetAddress().getHostName() + ")" + ":" + soc.getPort());
		
		// The AI is built with a fixed file path and numeric parameters; neither depends on aitype
		// or aiopts.
		aip = new Eam4BummerlPlayer1(ml, 4, 4.0, 7, 0.0, "/home/user/server/e4bb-e4bb_and_e4bbdrs.bssl", false, EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
		((Eam4BummerlPlayer1)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
		((Eam4BummerlPlayer1)aip).setCycstyle(2);
		aip.setName("E4BB");
		
		// The NetPlayer relays the client's moves over the same reader and writer used for the
		// options.
		netp = new NetPlayer(ml, replaylogger, "Huma", outWriter, inReader);
		netp.setUseExtendedActionList();
		
		// Seat 0 is the client and seat 1 the AI; the score indices, setNeed and pointsP0Won below
		// rely on this order.
		PlayerWithHand[] player = new PlayerWithHand[2];
		player[0] = netp;
		player[1] = aip;

		bum.setDealer(dealer);
		
		// Each pass plays one game: send the score, reset both hands, deal through a new
		// NetController, play, record the points and pass the deal.
		while(bum.winner() == Bummerl.NO_WINNER){			
			// Score line with the client's score first, for example B:3,7.
			outWriter.println("B:" + bum.getScore(0) + "," + bum.getScore(1));
			replaylogger.printlnLog("B:" + bum.getScore(0) + "," + bum.getScore(1));
			player[0].reset();
			player[1].reset();
			
			NetController netc = new NetController(player, bum.getLeader(), outWriter, ml, replaylogger);
			//Shuffling, dealer etc...
			netc.initBeforeShuffle();				
			netc.shuffle(ml);	
			netc.initAfterShuffle();
			
			((AiPlayer)player[1]).setNeed((byte)bum.getScore(1), (byte)bum.getScore(0));
			ml.println("iNeed,opNeed: " + ((AiPlayer)player[1]).getINeed() + "," + ((AiPlayer)player[1]).getOpNeed());
						
			// A false result from play ends the bummerl; close sends the abort message and shuts
			// the socket.
			if(!netc.play()){
				close("M:BUMMERL ABORTED, CLOSING SOCKET, BYE!");
				return;
			}

			// If the final state is unexpected, p stays 0 and writeScore receives 0.
			int p = 0;
			try {
				p = netc.pointsP0Won();
			} catch (RuleSet.UnexpectedFinalState ex) {
				ml.println(ex);
				ex.printStackTrace();
			}
			
			bum.writeScore(p);
			long gameid = -1;
			
			bum.toggleDealer();
		}

		// Sends the final score once a winner exists, so the client sees the closing result.
		outWriter.println("B:" + bum.getScore(0) + "," + bum.getScore(1));
		replaylogger.printlnLog("B:" + bum.getScore(0) + "," + bum.getScore(1));		
	}
	
	/**
	 * <p>Closes all threads together with used streams and sockets.</p>
	 */
	private void closeBummerl(){
		close("M:BUMMERL ENDED, CLOSING SOCKET, BYE!");
	}
	
	/**
	 * <p>private method used by all kinds of exit points (error,bummerl-end)</p>
	 *  
	 * @return success flag.
	 */
	private boolean close(String s){
		// A call on an already closed socket returns false without writing anything, which makes a
		// second call harmless.
		if(soc.isClosed())
			return false;
		// netp and aip are still null when the connection ends before playBummerl.
		if(netp != null)
			this.netp.end();
		if(aip != null)
			this.aip.end();
		
		System.err.println("Closing connection with " + soc.getInetAddress().getHostName() + " (" + soc.getPort() + ")");
		// The message is sent before the writer closes; replaylogger is null when play never
		// began.
		outWriter.println(s);
		if(replaylogger != null)
			replaylogger.printlnLog(s);
		outWriter.close();
		try {
			inReader.close();
		} catch (IOException e) {
			mainlg.println(e);			
			e.printStackTrace(mainlg);
		}
		
		mainlg.println("Closing connection with " + soc.getInetAddress().getHostName() + " (" + soc.getPort() + ") for " + this.username);
		
		try{
			soc.close();
			return true;
		}catch(Exception ex){
			// Unlike the other errors here, this one goes to standard error rather than mainlg.
			ex.printStackTrace();
			return false;
		}		
	}
	
	
	/**
	 * <p>Reads option lines until EOP; returns false on QUIT or when no more input can be read.</p>
	 */
	private boolean getOptions(){
		
		// Reads one line per pass. A later line for the same option overwrites the earlier value,
		// and any line that does not match gets a help or syntax reply without ending the loop.
		String s = null;
		while(true){
			try {
				s = inReader.readLine();
			} catch (IOException e) {
				mainlg.println(e);
				e.printStackTrace(mainlg);
				s = null;
			}
			
			if(s == null){
				return false;
			}else if(s.equals("EOP")){
				outWriter.println(PREFIX_OPTIONS + "EOP");
				return true;
			}else if(s.equals("QUIT")){
				outWriter.println(PREFIX_MESSAGE + "TERMINATING");
				return false;
			}else if(Pattern.matches("^USERNAME.*$", s)){
				// Requires one space and then 2 to 50 letters, digits, underscores, hyphens,
				// whitespace or dots; substring(9) drops USERNAME and its space, so USERNAME bob_1
				// gives bob_1.
				if(Pattern.matches("^USERNAME [a-zA-Z0-9_\\-\\s\\.]{2,50}$", s)){
					this.username = s.substring(9);
					outWriter.println(PREFIX_OPTIONS + "USERNAME SET TO " + this.username);
				}else{
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: USERNAME [a-zA-Z0-9_-\\s\\.]{2,50}");
				}				
			}else if(Pattern.matches("^SESSIONID.*$", s)){
				// Only lowercase letters and digits are accepted; substring(10) drops SESSIONID
				// and its space.
				if(Pattern.matches("^SESSIONID [a-z0-9]{2,50}$", s)){
					this.sessionid = s.substring(10);
					outWriter.println(PREFIX_OPTIONS + "SESSIONID SET TO " + this.sessionid);
				}else{
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: SESSIONID [a-f0-9]{2,50}");
				}				
			}else if(Pattern.matches("^PLAYEDVIA.*$", s)){
				// substring(10) drops PLAYEDVIA and its space, so PLAYEDVIA web (1) gives web (1).
				if(Pattern.matches("^PLAYEDVIA [0-9a-zA-Z_ \\.()]{1,255}$", s)){
					this.playedvia = s.substring(10);
					outWriter.println(PREFIX_OPTIONS + "PLAYEDVIA SET TO " + this.playedvia);
				}else{
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: PLAYEDVIA [a-zA-Z0-9_-\\s\\.]{2,50}");
				}				
			}else if(Pattern.matches("^TIMEOUT.*$", s)){
				if(Pattern.matches("^TIMEOUT \\d{1,3}$", s)){
					// For example, TIMEOUT 120 gives 120 and TIMEOUT 999 gives 900; TIMEOUT 0
					// makes setSoTimeout(0), which Java treats as no timeout.
					this.gametimeout = Math.min(Integer.parseInt(s.substring(8)), TIMEOUT_MAX);
					outWriter.println(PREFIX_OPTIONS + "TIMEOUT WILL BE SET TO " + this.gametimeout);
				}else{
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: TIMEOUT [0-9]{1,3}");
				}				
			}else if(Pattern.matches("^DISPLAYOPTIONS.*$", s)){
				// The four digits map in order to web tricks, web points, AI tricks and AI points;
				// for example, 1010 shows web tricks and AI tricks only.
				if(Pattern.matches("^DISPLAYOPTIONS [01]{4}$", s)){
					String ldo = s.substring(15);
					this.disopts.setShowWebTricks(ldo.charAt(0) == '1');
					this.disopts.setShowWebPoints(ldo.charAt(1) == '1');
					this.disopts.setShowAiTricks(ldo.charAt(2) == '1');
					this.disopts.setShowAiPoints(ldo.charAt(3) == '1');
					outWriter.println(PREFIX_OPTIONS + "DISPLAYOPTIONS WILL BE SET TO " + ldo);
				}else{
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: DISPLAYOPTIONS [01]{4}");
				}				
			}else if(Pattern.matches("^AITYPE.*$", s)){
				// The pattern becomes ^AITYPE [6]{1}$, so only AITYPE 6 matches, and the next line
				// then sets aitype to AITYPE_E4BB_REALTYPE, so the switch takes the E4BB case.
				if(Pattern.matches("^AITYPE [" + AITYPE_EA6A_REALTYPE + "]{1}$", s)){
					this.aitype = Integer.parseInt(s.substring(7));
					this.aitype = AITYPE_E4BB_REALTYPE;
					outWriter.println(PREFIX_OPTIONS + "AITYPE SET TO " + aitype);
					switch(aitype){
						case AITYPE_AOB_SERVER:
							break;
						case AITYPE_AOB_WORKST:
							break;
						case AITYPE_AOB_TEST:
							aiopts.setHost(this.REALTYPE_HOST);
							aiopts.setHardware(this.REALTYPE_HARDWARE);
							aiopts.setType("AOB");
							aiopts.setTime(1000);
							aiopts.setParameters("Consumers:2,1");
						break;
						case AITYPE_AOB_LAMETTRIE:
							aiopts.setHost(this.LAMETTRIE_HOST);
							aiopts.setHardware(this.LAMETTRIE_HARDWARE);
							aiopts.setType("AOB");
							aiopts.setTime(6000);
							aiopts.setParameters("Consumers:6,2; MinOpenRated:7; DispMax; NoNeed (WORKING)");
							break;
						case AITYPE_AIP9_APFEL:
							aiopts.setHost(APFEL_HOST);
							aiopts.setHardware(APFEL_HARDWARE);
							aiopts.setType("AiP9");
							aiopts.setTime(8000);
							aiopts.setParameters("Consumers:2,1; MinOpenRated:7; DispMax; NoNeed (WORKING)");
							break;
						case AITYPE_AOB_REALTYPE:
							aiopts.setHost(this.REALTYPE_HOST);
							aiopts.setHardware(this.REALTYPE_HARDWARE);
							aiopts.setType("AOB");
							aiopts.setTime(6000);
							aiopts.setParameters("Consumers:2,1; MinOpenRated:7; DispMax; NoNeed (WORKING)");
							break;
						case AITYPE_EA6A_REALTYPE:
							aiopts.setHost(this.REALTYPE_HOST);
							aiopts.setHardware(this.REALTYPE_HARDWARE);
							aiopts.setType("EA6A");
							aiopts.setTime(6000);
							aiopts.setParameters("Consumers:2; MinOpenRated:7; DispMax; Need enabled");
							break;
						case AITYPE_E4BB_REALTYPE:
							aiopts.setHost(this.REALTYPE_HOST);
							aiopts.setHardware(this.REALTYPE_HARDWARE);
							aiopts.setType("E4BB");
							aiopts.setTime(6000);
							aiopts.setParameters("Consumers:2; MinOpenRated:7; FixedKnowledge:0.0; /home/schnapsen/server/fromreplaylog.bssl not updating; EAMHYBRID_LOWEST");
							break;
					}
				}else{
					// An AITYPE line that does not match still fills aiopts with the EA6A values
					// before the syntax reply is sent.
					aiopts.setHost(this.REALTYPE_HOST);
					aiopts.setHardware(this.REALTYPE_HARDWARE);
					aiopts.setType("EA6A");
					aiopts.setTime(6000);
					aiopts.setParameters("Consumers:2; MinOpenRated:7; DispMax; Need enabled");
					outWriter.println(PREFIX_OPTIONS + "SYNTAX: AITYPE [" + AITYPE_EA6A_REALTYPE + "]");
				}				
			}else{
				// Unknown lines only list the options, and reading continues.
				outWriter.println(PREFIX_OPTIONS + "AVAILABLE OPTIONS: USERNAME, SESSIONID, PLAYEDVIA, TIMEOUT, DISPLAYOPTIONS, AITYPE");
			}				
		}		
	}
}
