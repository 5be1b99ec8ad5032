/*
 * Runs a standalone rating server. main builds the single instance from the properties file named
 * in args[0], and the private constructor fills static settings, sets up logging and creates a
 * fixed thread pool and a matching pool of AI players. main then accepts plain or TLS connections
 * forever and hands each socket to a RatingRequestHandler on the executor. Handlers read
 * maxTimeToThink, maxMinWorlds and evaluators directly, so these statics must be set before the
 * first connection is accepted.
 */
package oblevo.schnapsen.net.rating;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.SSLServerSocketFactory;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Eam4BummerlPlayer3;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.util.MyLogger;

public class RatingServer {
	
	/**
	 * Set once by main; later calls to main return at once.
	 */
	private static RatingServer INSTANCE;

	

	//General Information
	private int port = 49198;
	/**
	 * Also used as the base name for each AI player's own log file.
	 */
	private String logFile = "log/ratingServer.log";
	private int socketTimeout =0;

	private static Executor exec;

	Logger lg;

	Level level;



	//Runtime relevant Information
	static int nrOfPlayers = 4;
	/**
	 * Holds one AiPlayer per executor thread; handlers poll a player and offer it back.
	 */
	static ConcurrentLinkedQueue<AiPlayer> evaluators;
	/**
	 * Passed to every player's constructor, separate from the number of executor threads.
	 */
	static int threads = Runtime.getRuntime().availableProcessors();

	//Information relevant for AI
	static int maxMinWorlds =13000;
	/**
	 * Upper bound on the timeToThink a client may ask for; maxMinWorlds likewise caps minRated.
	 */
	static double maxTimeToThink = 10000;
	static double knowledgeFixedOnImperfectInformation = 0;
	static String bsslLeadFileName = "zerolead.bssl";
	static String bsslReplyFileName = "zeroreply.bssl";
	static String firstTrickLibFileName = "first_trick_lead.lib";

	//Encryption Issues
	static boolean usessl = false;
	
	private RatingServer(String confFile)
	{
		
		//read configuration
		Properties conf = new Properties();
		try {
			// try-with-resources closes the file even when load fails.
			try (FileInputStream confIn = new FileInputStream(confFile)) {
				conf.load(confIn);
			}
			if (conf.containsKey("port")){
				port = Integer.parseInt(conf.getProperty("port"));
			}
			
			if (conf.containsKey("nrofplayers")){
				nrOfPlayers = Integer.parseInt(conf.getProperty("nrofplayers"));
			}

			
			if (conf.containsKey("maxminworlds")){
				maxMinWorlds = Integer.parseInt(conf.getProperty("maxminworlds"));
			}
			if (conf.containsKey("maxtimetothink")){
				maxTimeToThink = Double.parseDouble(conf.getProperty("maxtimetothink"));
			}
			if (conf.containsKey("threads")){
				String threadsSetting = conf.getProperty("threads");
				// "default" means the number of available processors; any other value must parse
				// as an integer.
				if (threadsSetting.equals("default")){threads=Runtime.getRuntime().availableProcessors();
				}else{
					threads = Integer.parseInt(threadsSetting);
				}
			}
			if (conf.containsKey("knowledgeFixedOnImperfectInformation")){
				knowledgeFixedOnImperfectInformation = Double.parseDouble(conf.getProperty("knowledgeFixedOnImperfectInformation"));
			}
			if (conf.containsKey("bsslLeadFileName")){
				bsslLeadFileName = conf.getProperty("bsslLeadFileName");
			}
			if (conf.containsKey("bsslReplyFileName")){
				bsslReplyFileName = conf.getProperty("bsslReplyFileName");
			}
			
			
			if (conf.containsKey("sockettimeout")){
				socketTimeout = Integer.parseInt(conf.getProperty("sockettimeout"));
			}
			
			if (conf.containsKey("usessl")){
				String sslSetting = conf.getProperty("usessl");
				// Only the exact string "true" enables TLS.
				if (sslSetting.equals("true")){
					usessl = true;
				}else usessl = false;
			}

			if (conf.containsKey("logfile")){
				logFile = conf.getProperty("logfile");
			}
			if (conf.containsKey("loglevel")){
				String levelSetting = conf.getProperty("loglevel");
				// "finest" selects FINEST and any other value selects INFO. Without a loglevel
				// key, level stays null, and setLevel(null) makes the logger inherit its parent's
				// level.
				if (levelSetting!=null && levelSetting.equals("finest")) level = Level.FINEST;
				else level = Level.INFO;
				
			}
			//init Logger
			lg = Logger.getLogger("oblevo.schnapsen.net.rating");
			// The second argument makes the log file append across restarts.
			FileHandler fileHandler = new FileHandler(logFile,true);
			fileHandler.setFormatter(new SimpleFormatter());
			lg.addHandler(fileHandler);
			lg.setLevel(level);

		} catch (IOException e) {
			System.err.println(e);
			lg = Logger.getLogger("oblevo.schnapsen.net.rating");
		}

		//initAIPlayers
		
		exec = new ThreadPoolExecutor(nrOfPlayers, nrOfPlayers, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(
						2 * nrOfPlayers),
				new ThreadPoolExecutor.AbortPolicy());

		evaluators = new ConcurrentLinkedQueue<AiPlayer>();
		for (int i = 0; i < nrOfPlayers; i++) {
			// The static Conf field is set before each player is built, so every constructor sees
			// it.
			Conf.firstTrickLeadLibFile = firstTrickLibFileName;

			// Each player logs to its own file, such as "log/ratingServer.logPlayer0".
			evaluators.add(new Eam4BummerlPlayer3(new MyLogger(logFile+"Player"+i,true), threads,
					maxTimeToThink, maxMinWorlds,
					knowledgeFixedOnImperfectInformation,bsslLeadFileName,bsslReplyFileName,EamK4BRater.EamDecisionsRegime.EAMHYBRID_LOWEST));
		}


	}
	
	public static void main(String[] args) {

		if (INSTANCE!=null) return;
	
		// args[0] must name the configuration file.
		INSTANCE = new RatingServer(args[0]);
		ServerSocket serverSocket = null;
		
		try {
			
			//open server socket
			if (usessl){
				// The default SSL server factory takes its key material from the standard JSSE
				// system properties.
				serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(INSTANCE.port);
			}else{
				serverSocket = new ServerSocket(INSTANCE.port);
			}
			
			while (true) {
				Socket clientSocket = null;
				try {
					clientSocket = serverSocket.accept();
					// Sets a per-client read timeout; 0 means no limit.
					clientSocket.setSoTimeout(INSTANCE.socketTimeout);
					System.out.println("Socket timeout: "+clientSocket.getSoTimeout());
					INSTANCE.lg.log(Level.INFO, "Connection from "+
							clientSocket.getInetAddress()+
							" ("+clientSocket.getInetAddress().getHostName()+
							"):"+clientSocket.getPort());

					try {
						// execute throws RejectedExecutionException when all threads are busy and
						// the queue is full.
						exec.execute(new RatingRequestHandler(clientSocket));
					} catch (RejectedExecutionException e) {
						INSTANCE.lg.log(Level.WARNING, "Connection rejected, server busy");
						// An IOException from this close is caught by the catch below, and the
						// loop continues.
						clientSocket.close();
					}
				} catch (IOException e) {
					// Accept errors are logged and the loop keeps serving.
					INSTANCE.lg.log(Level.SEVERE,
							"Error accepting client", e);
				}
			}
		} catch (IOException e) {
			// Reached only when the server socket cannot be opened; main then ends.
			INSTANCE.lg.log(Level.WARNING,
					"Error opening server socket", e);
				System.err.println("Error opening server socket" + e);
				e.printStackTrace();
		} 

	}

	

}
