package oblevo.schnapsen.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import oblevo.schnapsen.AOBPlayer;
import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.AiPlayer9;
import oblevo.schnapsen.AvgPlayer;
import oblevo.schnapsen.Bummerl;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Eam4BummerlPlayer1;
import oblevo.schnapsen.Eam4BummerlPlayer2;
import oblevo.schnapsen.Eam4BummerlPlayer3;
import oblevo.schnapsen.EamaPlayer6;
import oblevo.schnapsen.PlayerWithHand;
import oblevo.schnapsen.RuleSet;
import oblevo.schnapsen.gui.util.AIPlayerOptions;
import oblevo.schnapsen.gui.util.DisplayOptions;
import oblevo.schnapsen.gui.util.RulesOptions;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.util.MyLogger;

/**
 * Web Bummerl object, handles user authentication and session control.
 *	 
 * This class represents a server-side object to handle a user-authenticated 
 * Bummerl. After the socket to the web-client and the database are initialized 
 * options are negotiated and bummerl play routines are called.
 *
 * @see NetPlayer
 * @see NetController
 */
public class NetBummerl extends Thread {
  
  /**
   * return value <code>{@link Boolean#TRUE}</code> as a byte.
   */
  public static final byte M_TRUE=(byte)1;
  
  /**
   * return value <code>{@link Boolean#FALSE}</code> as a byte.
   */
  public static final byte M_FALSE=(byte)0;

  /**
   * array of allowed usernames for testing.
   */  
  public static final String[] GROUPS_ALLOWED={"Tester"};
  
  /**
   * prefix for an action list message.
   */
  
  public static final String PREFIX_ACTIONLIST="A:";
  
  /**
   * prefix for an extended action list message.
   */
  
  public static final String PREFIX_EXTENDED_ACTIONLIST="X:";
  
  /**
   * prefix for a web-client action.
   */  
  public static final String PREFIX_WEBACTION="W:";

  /**
   * prefix for a bummerl status message.
   */  
  public static final String PREFIX_BUMMERLSTATUS="B:";

  /**
   * prefix for a game status message.
   */  
  public static final String PREFIX_GAMESTATUS="S:";
  
  /**
   * prefix for a notification message.
   */  
  public static final String PREFIX_NOTIFICATION="N:";

  /**
   * prefix for an informative message.
   */  
  public static final String PREFIX_MESSAGE="M:";
  
  /**
   * prefix for an options ok message.
   */  
  public static final String PREFIX_OPTIONS="O:";
  
  /**
   * prefix for an error message.
   */  
  public static final String PREFIX_ERROR="E:";
  
  /**
   * prefix for a rating information message.
   */  
  public static final String PREFIX_RATING="R:";
  
  /**
   * postfix for a termination message, signalling client to close the connection.
   */    
  public static final String POSTFIX_BYE="BYE!";

  /**
   * title of this AI.
   */  
  public static final String AI_VERSION="DRS1";  
  
  /**
   * current protocol version, will be verified by the client to ensure interoperability.
   */  
  public static final String PROTOCOL_VERSION="0.7";
  
  /**
   * a random revision/serial of the server code, just for information.
   */  
  public static final int SERIAL_NUMBER=12;

  /**
   * the homepage.
   */  
  public static final String HOMEPAGE="http://www.cardserver.example/schnapsen/";

  /**
   * email adress to report problems and suggestions to.
   */  
  public static final String REPORT_EMAIL="devel@cardserver.example";

  /**
   * host name of the server.
   */  
  public static final String REALTYPE_HOST="www.cardserver.example";

  /**
   * current hardware configuration of the server, just for logging purposes.
   */  
  public static final String REALTYPE_HARDWARE="AMD Athlon(tm) 64 X2 Dual Core Processor 5600+";

  /**
   * current hardware configuration of the server, just for logging purposes.
   */  
  public static final String REALTYPE_FIN_HARDWARE="Intel(R) Core(TM) i7-7700 CPU @ 3.60GHz";

  /**
   * host name of the server.
   */  
  public static final String TESTHERMES_HOST="testserver.example";

  /**
   * current hardware configuration of the server, just for logging purposes.
   */  
  public static final String TESTHERMES_HARDWARE="Intel(R) Xeon(R) CPU X5650 @ 2.67GHz (2x via KVM)";

  /**
   * host name of the server.
   */  
  public static final String LAMETTRIE_HOST="workstation.example";

  /**
   * current hardware configuration of the server, just for logging purposes.
   */  
  public static final String LAMETTRIE_HARDWARE="Intel(R) Core(TM) i7-2600S CPU @ 2.80GHz";

  /**
   * host name of the server.
   */  
  public static final String APFEL_HOST="notebook.example";

  /**
   * current hardware configuration of the server, just for logging purposes.
   */  
  public static final String APFEL_HARDWARE="Genuine Intel(R) CPU T2500 @ 2.00GHz";

  /**
   * desrcription of a maxConnectionReached Exception -- also defined in client.
   */      
  public static final String ERRMSG_TOOMANY=PREFIX_ERROR+"001, Maximal concurrency exceeded. Please try again later!";

  /**
   * desrcription of an InvalidActionException -- also defined in client.
   */      
  public static final String ERRMSG_INVALIDACTION=PREFIX_ERROR+"002, INAPPROPRIATE ACTION!";

  /**
   * desrcription of a timed-out read -- also defined in client.
   */      
  public static final String ERRMSG_ACTIONTIMEDOUT=PREFIX_ERROR+"003, READING ACTION TIMED OUT!";

  /**
   * desrcription of a timed-out read -- also defined in client.
   */      
  public static final String ERRMSG_USERUNKNOWN=PREFIX_ERROR+"004, READING ACTION TIMED OUT!";
  
  /**
   * desrcription of no valid session for this user found -- also defined in client.
   */      
  public static final String ERRMSG_NOVALIDSESSION=PREFIX_ERROR+"005, READING ACTION TIMED OUT!";
  
  /**
   * desrcription of a sqlException / internal db error -- also defined in client.
   */      
  public static final String ERRMSG_SQLEXCEPTION=PREFIX_ERROR+"006, INTERNAL SERVER ERROR!";
  
  /**
   * Maximal timeout enforced by the server, expressed in second.
   */
  public static final int TIMEOUT_MAX=900;

  /**
   * Blackbox AI with 16 / 6000 configuration
   */  
  public static final int AITYPE_AOB_SERVER=0;

  /**
   * Blackbox AI with  2 / 8000 configuration to be run on workst
   */  
  public static final int AITYPE_AOB_WORKST=1;

  /**
   * Blackbox AI with  2 / 1000 configuration
   */  
  public static final int AITYPE_AOB_TEST=2;

  /**
   * Blackbox AI with 6 / 6000e configuration
   */  
  public static final int AITYPE_AOB_LAMETTRIE=3;
  
  /**
   * AiPlayer9 with 2 / 8.0 configuration
   */  
  public static final int AITYPE_AIP9_APFEL=4;

  /**
   * Blackbox AI with 2 / 6000e configuration
   */  
  public static final int AITYPE_AOB_REALTYPE=5;

  /**
   * Blackbox AI EamaPlayer with 2 / 6000 configuration
   */  
  public static final int AITYPE_EA6A_REALTYPE=6;
  
  /**
   * Experimental Bummerl AI Eam4BummerlPlayer1
   */  
  public static final int AITYPE_E4BB_REALTYPE=7;
  
  /**
   * public Bummerl Eam4BummerlPlayer2
   */  
  public static final int AITYPE_E42A_REALTYPE=8;
  
  /**
   * testing Bummerl Eam4BummerlPlayer2, this is E42A with the cores of the test server
   */  
  public static final int AITYPE_E42A_TESTHERMES=9;
    
  /**
   * Testing Bummerl Eam4BummerlPlayer3
   */  
  public static final int AITYPE_E43A_REALTYPE_FIN=10;

  /**
   * Testing Bummerl Eam4BummerlPlayer3
   */  
  public static final int AITYPE_E43A_TESTHERMES=11;
  
  /**
   * AI types from this value on are not recorded in the database
   */  
  public static final int AITYPE_NONDB=100;
  
  /**
   * GFAIALL
   */  
  public static final int AITYPE_FAUSTMANN=101;

  /**
   * the formatter to record the start time
   */  
  public static final DateFormat df=new SimpleDateFormat("yyyyddMMHHmmss");
  
  private Socket    soc;
  private BufferedReader inReader;
  private PrintWriter   outWriter;

  private int          optionstimeout;
  private int          gametimeout;
  private String       logprefix;
  private int          aitype;
  private NetPlayer      netp;
  private AiPlayer     aip;
  private Bummerl        bum;
  private MyLogger     replaylogger;
  private PrintStream  mainlg;

  private DbHandler    sdb;
  private List<String> activeusers;

  private DisplayOptions disopts;
  private int          disoptsid;
  
  private AIPlayerOptions aiopts;
  private int          aioptsid;
  
  private RulesOptions rules;
  private int          rulesid;

  //--this will contain the username of the user and be recorded in log
  private volatile String         username;           
  //--this will contain the http header sessionid of the user
  private String         sessionid;           
  //--this contains the unique id of this user
  private int             userid;

  //--this contains the medium the AI will be played via
  private String         playedvia;           
  
  private long           bummerlid;
  private int            dealer;
  

  /**
   * The Constructor.
   * 
   * @param soc the socket connection to the client 
   * @param sdb the connection handler to the database
   * @param activeusers list of strings containing the currently actice usernames
   * @param lg the main logging stream
   */  
  public NetBummerl(Socket soc,DbHandler sdb,List<String> activeusers,PrintStream lg) {
    super();

    this.soc             =soc;
    // Both timeouts are in seconds. The options timeout is applied in initBummerl, and the game
    // timeout, which TIMEOUT may change, is applied in playBummerl.
    optionstimeout       =180;
    gametimeout          =180;
    dealer=0;
    // The default AI type and the aiopts record below describe the same setup. A client that never
    // sends AITYPE therefore gets a matching record.
    aitype=AITYPE_E43A_TESTHERMES;

    this.sdb=sdb;
    this.activeusers=activeusers;
    
    mainlg=lg;
    
    bum=new Bummerl();
    
    playedvia="NULL";

    disopts=new DisplayOptions();
    disoptsid=0;

    aiopts=new AIPlayerOptions("NULL","NULL",0,"NULL","NULL");
    aioptsid=0;
    
    aiopts.setHost(NetBummerl.TESTHERMES_HOST);
    aiopts.setHardware(NetBummerl.TESTHERMES_HARDWARE);
    aiopts.setType("E43A");
    aiopts.setTime(6000);
    aiopts.setParameters("Consumers:5; MinOpenRated:37; FixedKnowledge:0.0; zerolead.bssl; zeroreply.bssl; EAMHYBRID_LOWEST; first_trick_lead.lib");

    // The rule flags come from Conf.rules, with point type 0 and no points counted after a close.
    rules=new RulesOptions.Builder()
    		  .extjWithZero(Conf.rules.allow_extj_with_zero)
    		  .extjOnLast(Conf.rules.allow_extj_on_last)
    		  .closeOnLast(Conf.rules.allow_close_on_last)
    		  .marriageWithZero(Conf.rules.allow_mariage_with_zero)
    		  .marriagePlayingQueen(Conf.rules.allow_mariage_playing_queen)
    		  .pointstype(0)
    		  .pointsCountAfterClose(false)
    		  .build();
    
    rulesid=0;
  }
  


  
  /**
   * The thread method.
   * 
   * This method contains the responsability loop of this Server socket.
   * What is says is that we initialize the bummerl, negotiate options, check for permission and then go into
   * the ongoing business of the bummerl play routines.
   */  
  public void run() {

    // A failure in initBummerl or negotiateOptions ends the thread here. Once options are read,
    // closeBummerl runs whether or not the user was permitted.
    if (!initBummerl()) return;
    
    if (!negotiateOptions()) return;

    if (isPermitted()) playBummerl();

    closeBummerl();
  }



  /**
   * Registers given username in a global list of active usernames
   * to avoid playing concurrent Bummerls.
   * 
   * @return <CODE>true</CODE> if the user could be registered;
   *         <CODE>false</CODE> if there was no username or another Bummerl in
   *                                      progress with the same username.
   */  
  private boolean registerUser() {
    // A missing or empty name is never registered.
    if (username==null || username.length()<1) return false;
    else {
      // The lock on the shared list makes the contains check and the add one step across
      // concurrent NetBummerl threads. A name is refused while it is in the list.
      synchronized(activeusers) {
        if (activeusers.contains(username)) return false;
        else activeusers.add(username);
      }
    }
    return true;
  }


  /**
   * Method to return the user associated with this Bummerl.
   * 
   * @return the username
   */  
  public String getUsername() {
    return username;
  }


  public boolean initBummerl() {

    //--connected successfully, we should know set the preliminary timeout of 180sec
    try {
      // Seconds become milliseconds here: 180 gives 180000 ms. A read that waits longer throws
      // SocketTimeoutException.
      soc.setSoTimeout(optionstimeout*1000);
    } catch (SocketException sex) {
      mainlg.println("Error setting initial socket timeout, terminating!");
      sex.printStackTrace(mainlg);
      return false;
    }

    try {
      // input of data from server
      inReader=new BufferedReader(new InputStreamReader(soc.getInputStream()),4095);

    } catch (IOException e) {
      mainlg.println(e);
      e.printStackTrace(mainlg);
      return false;
    }

    // Autoflush is on, so each println reaches the client without an explicit flush.
    try {
      // output of data from server
      outWriter=new PrintWriter(soc.getOutputStream(),true);
    } catch (IOException e) {
      mainlg.println("Setup socket outputstream failed!"+e);
      e.printStackTrace(mainlg);
      return false;
    } 

    return true;
  }

    
  /**
   * The banner carries AI_VERSION, PROTOCOL_VERSION and SERIAL_NUMBER, e.g. M:DRS1 (Protocol
   * Version 0.7, 12). It is sent before any option is read.
   */
  public boolean negotiateOptions() {
    //--transmit server options to the client
    outWriter.println(PREFIX_MESSAGE+AI_VERSION+" (Protocol Version "+PROTOCOL_VERSION+", "+SERIAL_NUMBER+")");
    
    if (!getOptions()) {
      close(PREFIX_ERROR+"READING OPTIONS TIMED OUT, CLOSING SOCKET, BYE!");
      return false;
    }

    return true;
  }



  /**
   * The checks run in a fixed order and stop at the first failure, each sending one E: line. The
   * order is: username given, session id given, user id known, user not already playing, and
   * session id equal to the stored one.
   */
  public boolean isPermitted() {

      if (username==null || username.isEmpty()) {
        outWriter.println(PREFIX_ERROR+"No username specified! Use the USERNAME option!");
        mainlg.println("No username specified!");        
        return false;
      }
      else {

        if (sessionid==null || sessionid.isEmpty()) {
          outWriter.println(PREFIX_ERROR+"No sessionid specified! Use the SESSIONID option!");
          mainlg.println("No sessionid specified!");        
          return false;
        }

        //--get userid from database, abort if database fails or user not found
        userid=0;
        try {
          userid=sdb.getUserID(username);
        }
        catch (Exception e) {
          mainlg.println(e);
          e.printStackTrace(mainlg);
        }
        
        // A user id of 0 covers both an unknown name and a failed lookup, because the field is
        // reset to 0 before the call.
        if (userid==0) {
          // The reference number goes to both the client and the main log, so a report can be
          // matched to its log entry.
          long refnr=Math.abs(Conf.rndFiDeck.nextLong());
          outWriter.println(PREFIX_ERROR+"Invalid username "+username+"! See "+HOMEPAGE+" for an account! (Ref: "+refnr+")");
          mainlg.println("Invalid userid "+userid+", ref: "+refnr);      
          return false;
        } 
        else {
          mainlg.println("Userid: "+userid);
        }

        
        //--now check if the requested userID is already registered for a bummerl
        if (!registerUser()) {      
          outWriter.println(PREFIX_ERROR+"Unable to register user: "+username+"! It seems you are playing another Bummerl right now!");
          mainlg.println("Unable to register user: "+username);      
          return false;      
        }
        else {
          mainlg.println("Registered user: "+username);      
        }
    
    
            
        //--now check if the supplied sessionid is valid        
        String dbsessionid=null;
        try {
          dbsessionid=sdb.getSessionID(userid);
        }
        catch (Exception e) {
          mainlg.println(e);        
          e.printStackTrace(mainlg);
        }
    
        // A null session covers both a missing stored session and a failed lookup.
        if (dbsessionid==null) {      
          long refnr=Math.abs(Conf.rndFiDeck.nextLong());
          outWriter.println(PREFIX_ERROR+"No valid session for user "+username+"! Login at "+HOMEPAGE+" to play! (Ref: "+refnr+")");
          mainlg.println("Found no sessionid for user: "+userid+", ref: "+refnr);      
          return false;      
        }

        else 
        {
          mainlg.println("DBSessionid found for user "+userid);      
        }
      
        // This is an exact, case-sensitive comparison with the stored id.
        if (!dbsessionid.equals(sessionid)) {    
          long refnr=Math.abs(Conf.rndFiDeck.nextLong());                
          outWriter.println(PREFIX_ERROR+"Invalid session for user "+username+"! Login at "+HOMEPAGE+" and start game from there! (Ref: "+refnr+")");
          mainlg.println("Invalid sessionid was provided for user "+userid+", ref: "+refnr);      
          return false;      
        }
      
        else {
          mainlg.println("Sessionid verified for user "+userid);      
          return true;
        }
      }
    }

  
	  public void playBummerl() {    
	
	    //--AI types from AITYPE_NONDB on are not recorded in the database
	    try {
	    	// The database is used only for aitype below 100, which is the value of AITYPE_NONDB.
	    	// For higher types every id is set to -1 and nothing is recorded.
	    	if (aitype<100) disoptsid=sdb.optionsID(disopts);
	    	else disoptsid=-1;
	    } catch (Exception ex) {
	      mainlg.println(ex);
	      ex.printStackTrace(mainlg);
	    }
	    
	    try {
	    	if (aitype<100) rulesid=sdb.rulesID(rules);
	    	else rulesid=-1;
	    } catch (Exception ex) {
	      mainlg.println(ex);
	      ex.printStackTrace(mainlg);
	    }

	    try {
	    	if (aitype<100) aioptsid=sdb.aiplayerID(aiopts);
	    	else aioptsid=-1;
	    } catch (Exception ex) {
	      mainlg.println(ex);
	      ex.printStackTrace(mainlg);
	    }
	    
	    // The dealer alternates per user across Bummerls: a last dealer of 0 gives 1, and a last
	    // dealer of 1 gives 0. If the lookup throws, dealer keeps its constructor value 0.
	    try {
	    	//--check last dealer and write accordingly
	    	// to continue to alternate the dealer for this user
	    	if (aitype<100) dealer=(sdb.getLastDealer(userid)+1)%2;
	    	else dealer=Math.random()<0.5 ? 0 : 1;
	    }
	    catch (Exception e) {
	      mainlg.println(e);
	      e.printStackTrace(mainlg);
	    }

	    // -1 marks a Bummerl without a database row. It stays -1 for types of 100 and above.
	    bummerlid=-1L;
	    
	    try {
	    	// A failure here is fatal for play. run still calls closeBummerl afterwards, so the
	    	// client gets the closing message.
	    	if (aitype<100) bummerlid=sdb.startBummerl(dealer,aioptsid,rulesid,disoptsid,sessionid,userid,playedvia);
	    } 
	    catch (Exception e) {       //catches database connection --> fatal error
	      long refnr=Math.abs(Conf.rndFiDeck.nextLong());                
	      outWriter.println(PREFIX_ERROR+"Error setting up Bummerl! Report to "+REPORT_EMAIL+" including ref: "+refnr+", giving as much information on as possible.");
	      mainlg.println(e+", ref: "+refnr);
	      e.printStackTrace(mainlg);
	      return;
	    }	 
	    	
	    
	    //--...das logprefix bestimmen!
	    try {
	    	// For unrecorded types the log name is a timestamp, and the pattern puts the day
	    	// before the month. If this step throws, play goes on and the client is told the
	    	// Bummerl is not recorded.
	    	if (aitype<100) logprefix=sdb.getBummerlLogprefix(bummerlid);
	    	else synchronized(df) {logprefix=df.format(Calendar.getInstance().getTime());}
	    } 
	    catch (Exception e) {       //catches database connection, the Bummerl is played unrecorded
	      long refnr=Math.abs(Conf.rndFiDeck.nextLong());                
	      outWriter.println(PREFIX_ERROR+"Error setting up replaylog , Bummerl will not be recorded. (Ref: "+refnr+")");
	      mainlg.println(e+", ref: "+refnr);
	      e.printStackTrace(mainlg);
	    }
	
	    //--successfully entered database, we should now set the timeout for the game
	    try {
	      // This switches from the options timeout to the negotiated game timeout. For example,
	      // TIMEOUT 999 was capped to 900, which gives 900000 ms for each blocking read.
	      soc.setSoTimeout(gametimeout*1000);
	    } catch (SocketException sex) {
	      mainlg.println("Error setting initial socket timeout, terminating!");
	      sex.printStackTrace(mainlg);
	      return;
	    }
	
	    MyLogger ml;
	    
	    // Type 101 writes its log and replay log under ../../guestai, relative to the working
	    // directory. All other types write under log/ and replaylog/.
	    if (aitype==AITYPE_FAUSTMANN) {
	      ml=new MyLogger("../../guestai/log/"+logprefix,false);
	      replaylogger=new MyLogger("../../guestai/replaylog/"+logprefix,false);
	    }
	    else {
	      ml=new MyLogger("log/"+logprefix,false);
	      replaylogger=new MyLogger("replaylog/"+logprefix,false);
	    }
	    
	    ml.println("Connection from "+soc.getInetAddress()+" ("+soc.getInetAddress().getHostName()+"):"+soc.getPort());
	    
	    //-- initialize the AI player
	
	    if (aitype==AITYPE_AOB_SERVER) {
	      aip=new AOBPlayer(ml,16,2,6000,3);
	    }
	    else if (aitype==AITYPE_AOB_WORKST) {
	      aip=new AOBPlayer(ml,2,1,8000,3);
	    }
	    else if (aitype==AITYPE_AOB_TEST) {
	      aip=new AOBPlayer(ml,2,1,1000);
	    }
	    else if (aitype==AITYPE_AOB_LAMETTRIE) {
	      aip=new AOBPlayer(ml,6,2,6000,7);
	      ((AvgPlayer)aip).setCycstyle(2);    
	      aip.disableNeed();    
	    }
	    else if (aitype==AITYPE_AIP9_APFEL) {
	      aip=new AiPlayer9(ml,2,1,8.0,7);
	    }
	
	    else if (aitype==AITYPE_AOB_REALTYPE) {
	      aip=new AOBPlayer(ml,2,1,6000,7);
	      ((AvgPlayer)aip).setCycstyle(2);    
	      aip.disableNeed();    
	    }
	    else if (aitype==AITYPE_EA6A_REALTYPE) {
	      aip=new EamaPlayer6(ml,2,6.0,7);
	      ((EamaPlayer6)aip).setCycstyle(2);    
	      aip.setName("EA6A");
	    }
	    else if (aitype==AITYPE_E4BB_REALTYPE) {
	      aip=new Eam4BummerlPlayer1(ml,2,6.0,7,0.0,"/home/schnapsen/server/fromreplaylog.bssl",false,EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
	      ((Eam4BummerlPlayer1)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
	      ((Eam4BummerlPlayer1)aip).setCycstyle(2);    
	      aip.setName("E4BB");
	    }
	    
	    else if (aitype==AITYPE_E42A_REALTYPE) {
	      aip=new Eam4BummerlPlayer2(ml,2,
	                                  6.0,
	                                  7, //min open rating
	                                  0.0, //knowledge FIXED
	                                  "zerolead.bssl","zeroreply.bssl",
	                                  EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
	      ((Eam4BummerlPlayer2)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
	      ((Eam4BummerlPlayer2)aip).setCycstyle(2);    
	      aip.setName("E42A");
	    }
	
	    else if (aitype==9) {
	      //--Eam4BummerlPlayer2 with 5 consumers for the test server
	      aip=new Eam4BummerlPlayer2(ml,
	                                  5, //number of consumers
	                                  6.0,
	                                  37, //open rating
	                                  0.0,   //knowledge FIXED
	                                  "zerolead.bssl","zeroreply.bssl",
	                                  EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
	      ((Eam4BummerlPlayer2)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
	      ((Eam4BummerlPlayer2)aip).setCycstyle(2);    
	      aip.setName("E42A");
	    }
	        
	
	    else if (aitype==AITYPE_E43A_TESTHERMES) {
	      aip=new Eam4BummerlPlayer3(ml,
	                                   5, //number of consumers
	                                   6.0,
	                                   37, //open rating
	                                   0.0,   //knowledge FIXED
	                                   "zerolead.bssl","zeroreply.bssl",
	                                   EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
	      ((Eam4BummerlPlayer3)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
	      ((Eam4BummerlPlayer3)aip).setCycstyle(2);    
	      aip.setName("E43A");
	    }
	    

	    else if (aitype==AITYPE_E43A_REALTYPE_FIN) {
	      aip=new Eam4BummerlPlayer3(ml,
	                                   4, //number of consumers
	                                   6.0,
	                                   37, //open rating
	                                   0.0,   //knowledge FIXED
	                                   "zerolead.bssl","zeroreply.bssl",
	                                   EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST);
	      ((Eam4BummerlPlayer3)aip).setComparator(EamK4BVector.PRESUMED_VALUE_TIEBREAKING_COMPARATOR);
	      ((Eam4BummerlPlayer3)aip).setCycstyle(2);    
	      aip.setName("E43A");
	    }
	
	    //--the GFAI, its external files have to be in place
	    else if (aitype==101) {
	      aip=new AOBPlayer(ml,2,1,1000);
	    }
	    else {
	      outWriter.println(PREFIX_ERROR+"Unknown AITYPE "+aitype+"!");
	      return;
	    }
	
	    //--the human player is represented by the network client
	    netp=new NetPlayer(ml,replaylogger,"Huma",outWriter,inReader);
	
	    //--setup the playerarray of the current NetBummerl
	    PlayerWithHand player[]=new PlayerWithHand[2];
	    // Index 0 is always the human and index 1 the AI. bum.getScore(0) and pointsP0Won()
	    // therefore refer to the human.
	    player[0]=netp;
	    player[1]=aip;  
	
	    // The dealer is set only once here; later games alternate through toggleDealer.
	    bum.setDealer(dealer);
	    
	    //--game loop play a match of schnapsen
	    while (bum.winner()==Bummerl.NO_WINNER) {
	
	      // A B: line with the human score, then the AI score, goes out before each game. It is
	      // sent once more after the loop, so the client always sees the final score.
	      outWriter.println(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
	      replaylogger.printlnLog(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
	      
	      // Hands are cleared before every game, and each game gets a fresh NetController led by
	      // bum.getLeader().
	      player[0].reset();
	      player[1].reset();    
	      
	      //--create new controller
	      NetController netc=new NetController(player,bum.getLeader(),outWriter,ml,replaylogger);    
	      netc.initBeforeShuffle();
	      netc.shuffle(ml);
	      netc.initAfterShuffle();
	
	      //--inform AI of opponents need
	      ((AiPlayer)player[1]).setNeed((byte)bum.getScore(1),(byte)bum.getScore(0));
	      // setNeed above takes the AI's own score first and the human's score second, both
	      // narrowed to byte.
	      ml.println("iNeed,opNeed: "+(((AiPlayer)player[1]).getINeed())+","+(((AiPlayer)player[1]).getOpNeed()));
	      
	      //--play the game, abort the Bummerl if play failed
	      if (!netc.play()) {
	        // A failed game ends the connection at once, and nothing is written for that game.
	        close(PREFIX_MESSAGE+"BUMMERL ABORTED, CLOSING SOCKET, BYE!");
	        return;     
	      }
	      //--the points we see --- added to the bummerl score
	      int p=0;
	      // If the final state is unexpected, p stays 0 and 0 is passed to writeScore.
	      try {
	        p=netc.pointsP0Won();
	      }
	      catch (RuleSet.UnexpectedFinalState ex) {ml.println(ex); ex.printStackTrace();}
	      bum.writeScore(p);
	      
	     
	      long gameid=-1L;
	      
	      try {
	        // This runs after writeScore, so the two scores stored are the running totals
	        // including this game. A database error is reported to the client, but play goes on.
	        if (aitype<100) gameid=sdb.writeGame(bummerlid,bum.getScore(0),bum.getScore(1),netc.pointsP0Won(),bum.getDealer());          
	      } 
	      catch (Exception e) {       //catches database connection, play goes on
	        long refnr=Math.abs(Conf.rndFiDeck.nextLong());                
	        outWriter.println(PREFIX_ERROR+"Error writing game result, gameid: "+gameid+"! Report to "+REPORT_EMAIL+" including ref: "+refnr+", giving as much information on as possible.");
	        mainlg.println(e+", ref: "+refnr);
	        e.printStackTrace(mainlg);
	      }
	
	      // The dealer is toggled only after the game is stored, so the recorded dealer is the one
	      // who dealt this game.
	      bum.toggleDealer();
	    }
	
	    
	    outWriter.println(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
	    replaylogger.printlnLog(PREFIX_BUMMERLSTATUS+bum.getScore(0)+","+bum.getScore(1));
	
	  }

  
  
  /**
   * Writes the final Bummerl status to the database and closes the connection.
   */

  private void closeBummerl() {
    mainlg.println("Final DB write for "+username);
    //--do the final DB write to update the status
    if (bum.winner()==Bummerl.NO_WINNER) {
      try {
        if (aitype<100) sdb.endBummerl((byte)2,bummerlid);
      } catch (SQLException e) {
        mainlg.println(e);
        e.printStackTrace(mainlg);        
      }
    }
    else {
      try {
        if (aitype<100) sdb.endBummerl((byte)1,bummerlid);
      } catch (SQLException e) {
        mainlg.println(e);
        e.printStackTrace(mainlg);        
      }    
    }
    
    close(PREFIX_MESSAGE+"BUMMERL ENDED, CLOSING SOCKET, BYE!");
    
  }


  /** 
   * closing the socket connection.
   * 
   * @param s the string to send to the client before closing connection, 
   *          must not be null.
   * @return true if the socket was closed, false if closing it failed
   */
  
  private boolean close(String s) {
    if (soc.isClosed()) return false;
    // Both players are ended before the closing message is sent. Either may still be null if play
    // never started.
    if (netp!=null) netp.end();
    if (aip!=null) aip.end();
    System.err.println("Closing connection with "+soc.getInetAddress().getHostName()+" ("+soc.getPort()+")");
    // The message, which normally ends in BYE!, tells the client to close its side. It is mirrored
    // into the replay log when one exists.
    outWriter.println(s);    
    if (replaylogger!=null) replaylogger.printlnLog(s);
    outWriter.close();
    try {
      inReader.close();
    } catch (IOException e) {
      mainlg.println(e);
      e.printStackTrace(mainlg);
    }
    mainlg.println("Closing connection with "+soc.getInetAddress().getHostName()+" ("+soc.getPort()+") for "+username);
    try{
      // This returns false only if closing the socket throws. The writer and reader have already
      // been closed by then.
      soc.close();
      return true;
    }catch(Exception ex){
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * simple helper method to get options sent from the client.
   * 
   * @return true if option input was completed successfully, or false if the 
   *         input ended or the client quit. 
   */  
  private boolean getOptions(){

    String s=null;
    
    // Options may arrive in any order and may be repeated; the last valid value wins. Every line
    // read gets exactly one reply.
    while(true){
      try{
        // input header if there is some
        //-- careful!!! readline will block until data is received!!
        s=inReader.readLine();
      } catch(IOException e) {
        mainlg.println(e);
        e.printStackTrace(mainlg);
        return false;
      }       

      // End of stream means the client went away. negotiateOptions then closes with the timeout
      // message.
      if (s==null) return false;
      
      if (s.equals("EOP")){        
        outWriter.println("O:EOP");
        return true;      
      }
      else if (s.equals("QUIT")){
        outWriter.println(PREFIX_MESSAGE+"TERMINATING");
        return false;
      }
      else if (Pattern.matches("^USERNAME.*$",s)) {
        if (Pattern.matches("^USERNAME [a-zA-Z0-9_\\-\\s\\.]{2,50}$",s)) {
          // "USERNAME " is 9 characters long, so the name starts at index 9. The pattern allows 2
          // to 50 letters, digits, underscores, hyphens, dots and whitespace.
          username=s.substring(9);
          outWriter.println(PREFIX_OPTIONS+"USERNAME SET TO "+username);
        }
        else outWriter.println(PREFIX_OPTIONS+"SYNTAX: USERNAME [a-zA-Z0-9_-\\s\\.]{2,50}");
      }
      else if (Pattern.matches("^SESSIONID.*$",s)) {
        if (Pattern.matches("^SESSIONID [a-z0-9]{2,50}$",s)) {
          // Offset 10 skips "SESSIONID ". Only 2 to 50 lowercase letters and digits are accepted.
          sessionid=s.substring(10);
          outWriter.println(PREFIX_OPTIONS+"SESSIONID SET TO "+sessionid);
        }
        else outWriter.println(PREFIX_OPTIONS+"SYNTAX: SESSIONID [a-f0-9]{2,50}");
      }
      
      else if (Pattern.matches("^PLAYEDVIA.*$",s)) {
        if (Pattern.matches("^PLAYEDVIA [0-9a-zA-Z_ \\.()]{1,255}$",s)) {
          // Offset 10 skips "PLAYEDVIA ", and up to 255 characters are accepted.
          playedvia=s.substring(10);
          outWriter.println(PREFIX_OPTIONS+"PLAYEDVIA SET TO "+playedvia);
        }
        else outWriter.println(PREFIX_OPTIONS+"SYNTAX: PLAYEDVIA [a-zA-Z0-9_-\\s\\.]{2,50}");
      }
      
      else if (Pattern.matches("^TIMEOUT.*$",s)) {
        // At most three digits are accepted, so values run from 0 to 999 before the cap. Only the
        // game timeout changes; the options phase keeps its own timeout.
        if (Pattern.matches("^TIMEOUT \\d{1,3}$",s)) {
          //--limit the timeout to TIMEOUT_MAX seconds
          gametimeout=Math.min(Integer.parseInt(s.substring(8)),TIMEOUT_MAX);
          outWriter.println(PREFIX_OPTIONS+"TIMEOUT WILL BE SET TO "+gametimeout);
        }
        else outWriter.println(PREFIX_OPTIONS+"SYNTAX: TIMEOUT [0-9]{1,3}");
      }
      
      else if (Pattern.matches("^DISPLAYOPTIONS.*$",s)) {     
        // The four flags are, in order, web tricks, web points, AI tricks and AI points. For
        // example, 1010 shows both players' tricks and no points. Offset 15 skips "DISPLAYOPTIONS
        // ".
        if (Pattern.matches("^DISPLAYOPTIONS [01]{4}$",s)) {
          String ldo=s.substring(15);
          disopts.setShowWebTricks(ldo.charAt(0)=='1');
          disopts.setShowWebPoints(ldo.charAt(1)=='1');
          disopts.setShowAiTricks(ldo.charAt(2)=='1');
          disopts.setShowAiPoints(ldo.charAt(3)=='1');
          outWriter.println(PREFIX_OPTIONS+"DISPLAYOPTIONS WILL BE SET TO "+ldo);
        }
        else outWriter.println(PREFIX_OPTIONS+"SYNTAX: DISPLAYOPTIONS [01]{4}");
      }      
              
      else if (Pattern.matches("^AITYPE.*$",s)) {
      
      
        if (Pattern.matches("^AITYPE [0-9]{1,3}$",s)) {
          // Any number below 100 is replaced by AITYPE_E43A_TESTHERMES, and a malformed AITYPE
          // line falls back to the same type. Only that type and values of 100 or more reach the
          // switch below unchanged.
          aitype=Integer.parseInt(s.substring(7));
          //--all database AI types are mapped to the current one
          if (aitype<100) {
        	  aitype=AITYPE_E43A_TESTHERMES;
          }
          outWriter.println(PREFIX_OPTIONS+"AITYPE SET TO "+aitype);
        }
        else {
        	aitype=AITYPE_E43A_TESTHERMES;
        	outWriter.println(PREFIX_OPTIONS+"SYNTAX: AITYPE [0-9]{1,3}");
        }      

        // This switch only fills aiopts, which is what gets recorded in the database. The player
        // itself is built from aitype in playBummerl, so the two places must be kept in step when
        // a type is added or changed.
        switch (aitype) {
          case AITYPE_AOB_TEST: 
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("AOB");
            aiopts.setTime(1000);
            aiopts.setParameters("Consumers:2,1");
            break;
          case AITYPE_AOB_LAMETTRIE: 
            aiopts.setHost(LAMETTRIE_HOST);
            aiopts.setHardware(LAMETTRIE_HARDWARE);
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
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("AOB");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:2,1; MinOpenRated:7; DispMax; NoNeed (WORKING)");
            break;
          case AITYPE_EA6A_REALTYPE: 
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("EA6A");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:2; MinOpenRated:7; DispMax; Need enabled");
            break;
          case AITYPE_E4BB_REALTYPE: 
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("E4BB");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:2; MinOpenRated:7; FixedKnowledge:0.0; "+
                                  "/home/schnapsen/server/fromreplaylog.bssl"+
                                  " not updating; EAMHYBRID_LOWEST");
            break;
          case AITYPE_E42A_REALTYPE: 
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("E42A");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:2; MinOpenRated:7; FixedKnowledge:0.0; zerolead.bssl; zeroreply.bssl; EAMHYBRID_LOWEST");
            break;
          case AITYPE_E43A_REALTYPE_FIN: 
            aiopts.setHost(REALTYPE_HOST);
            aiopts.setHardware(REALTYPE_FIN_HARDWARE);
            aiopts.setType("E43A");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:4; MinOpenRated:37; FixedKnowledge:0.0; zerolead.bssl; zeroreply.bssl; EAMHYBRID_LOWEST; "+Conf.firstTrickLeadLibFile);
            break;
          case AITYPE_E42A_TESTHERMES: 
            aiopts.setHost(TESTHERMES_HOST);
            aiopts.setHardware(TESTHERMES_HARDWARE);
            aiopts.setType("E42A");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:5; MinOpenRated:37; FixedKnowledge:0.0; zerolead.bssl; zeroreply.bssl; EAMHYBRID_LOWEST");
            break;
          case AITYPE_E43A_TESTHERMES: 
            aiopts.setHost(TESTHERMES_HOST);
            aiopts.setHardware(TESTHERMES_HARDWARE);
            aiopts.setType("E43A");
            aiopts.setTime(6000);
            aiopts.setParameters("Consumers:5; MinOpenRated:37; FixedKnowledge:0.0; zerolead.bssl; zeroreply.bssl; EAMHYBRID_LOWEST; "+Conf.firstTrickLeadLibFile);
            break;
          case AITYPE_FAUSTMANN: 
            aiopts.setHost("www.cardserver.example");
            aiopts.setHardware("AMD Athlon(tm) 64 X2 Dual Core Processor 5600+");
            aiopts.setType("GFAI");
            aiopts.setTime(6000);
            aiopts.setParameters("Guest Developer AI");
            break;
          default: 
            break;
        }

      }    
      else {
        //write out message
        outWriter.println(PREFIX_OPTIONS+"AVAILABLE OPTIONS: USERNAME, SESSIONID, PLAYEDVIA, TIMEOUT, DISPLAYOPTIONS, AITYPE");
      }
    }

  }

}
