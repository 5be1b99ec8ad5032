/*
 * Batch and interactive tools that load Schnapsen situations from serialized files or parse them
 * from strings, and pass them to AI players or to a rating server. The results are printed or
 * written out as ".rat" files. Most rating paths keep one order: read the Situation, reset the
 * player, set the turnup card, set the situation, call weightActions, then read the rated actions
 * back. readSituation and readSituationExtended return null instead of throwing, and several batch
 * methods repeat that reading inline. main seeds the random generator and then runs the
 * interactive loop over an example folder.
 */
package oblevo.schnapsen.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

import oblevo.math.sims.Conf;
import oblevo.schnapsen.AOBPlayer;
import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.AiPlayer11;
import oblevo.schnapsen.EamaPlayer2;
import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;
import oblevo.schnapsen.Situation;
import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.VectorPlayer;
import oblevo.schnapsen.net.rating.AiOptions;
import oblevo.schnapsen.net.rating.RatingClient;
import oblevo.schnapsen.net.rating.RatingRequest;
import oblevo.schnapsen.net.rating.RatingResponse;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.TimingData;

public class ProcessSituations {
	
	/**
	 * Each entry has the form "host:port:mode", where mode is ssl or clear; both testRatingClient
	 * variants pass the whole list to RatingClient.rate.
	 */
	public static final String[] serverlist= {"localhost:49199:ssl", "localhost:49198:clear"};
	
	public static void main(String[] args) throws UnknownHostException, IOException, ClassNotFoundException {
		// The imported Conf is oblevo.math.sims.Conf, and it is seeded before any player is built.
		Conf.setRandomSeed();
		processSituationsInteractively();
	}


	public static void rateWithEA2A(String situationString) {
		// The player is built with fixed constructor arguments, and end() is called only after the
		// chosen action has been printed.
		EamaPlayer2 eamaPlayer2= new EamaPlayer2( new MyLogger("log/eama_processsituations", false) , 8,6.0,5);
		Situation situation= Situation.fromString(situationString);
		eamaPlayer2.setSit(situation);
		eamaPlayer2.weightActions();
		System.out.println(eamaPlayer2.chooseAction());
		eamaPlayer2.end();
	}


	public static void rateWithDifferentPlayers(String situationString ) throws FileNotFoundException {
		
		AiPlayer11 aip1= new AiPlayer11(new MyLogger("log/AiPlayer11", false) ,8,2,5.0,7,-4.0);
		AOBPlayer aip2= new AOBPlayer(new MyLogger("log/AOBPlayer", false), 8, 2, 5000, 7);
		VectorPlayer aip3= new VectorPlayer(new MyLogger("log/VectorMinimax", false), 4, 5000.0,3);
		aip3.setRatingstyle(1);
		VectorPlayer aip4= new VectorPlayer(new MyLogger("log/PayoffReduction", false), 4, 5000.0,3);
		aip4.setRatingstyle(4);

		// Each of the four players gets its own Situation freshly parsed from the same string, so
		// none of them starts from an instance already handed to another player.
		Situation situation= Situation.fromString(situationString);
		aip1.setSit(situation);
		aip1.weightActions();
		System.out.println(aip1.getRatedSimplePlayersActionList());
		System.out.println(aip1.getBestSimplePlayersAction());

		situation= Situation.fromString(situationString);
		aip2.setSit(situation);
		aip2.weightActions();
		System.out.println(aip2.getRatedSimplePlayersActionList());
		System.out.println(aip2.getBestSimplePlayersAction());

		situation= Situation.fromString(situationString);
		aip3.setSit(situation);
		aip3.weightActions();
		System.out.println(aip3.getRatedSimplePlayersActionList());
		System.out.println(aip3.getBestSimplePlayersAction());

		situation= Situation.fromString(situationString);
		aip4.setSit(situation);
		aip4.weightActions();
		System.out.println(aip4.getRatedSimplePlayersActionList());
		System.out.println(aip4.getBestSimplePlayersAction());
		
		// All four players are ended only after every result has been printed.
		aip1.end();
		aip2.end();
		aip3.end();
		aip4.end();

	}


	
	public static void testRatingClient(final String s) throws IOException, ClassNotFoundException {
		// The work runs on a separate thread, so the caller returns at once; any failure is
		// printed from that thread rather than thrown to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SituationExtended sit= SituationExtended.fromString(s);
					System.out.println(sit);
					RatingClient rc= new RatingClient(Logger.getAnonymousLogger());
					// The reply carries both the weighted action list and the single chosen
					// action, which are printed in that order.
					RatingResponse reply=rc.rate(sit, serverlist);
					System.out.println(reply.getWeightedActions());
					System.out.println(reply.getChosenAction());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void testRatingServer(File s) throws UnknownHostException, IOException, ClassNotFoundException {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SituationExtended sit= readSituationExtended(s);
					AiOptions opts= new AiOptions();
					// The only option set is timeToThink, given as a Double of 4.
					opts.put("timeToThink", new Double(4));
					RatingRequest request= new RatingRequest (sit, opts);
					
					// This connects straight to localhost port 49198 without RatingClient, and
					// try-with-resources closes the socket once the reply has been read.
					try (Socket connection= new Socket("localhost", 49198)) {
					// The output stream is created first because the ObjectInputStream constructor
					// blocks until it reads the peer's stream header; if both sides opened their
					// input first, each would wait for the other.
					ObjectOutputStream oos= new ObjectOutputStream(connection.getOutputStream());
					ObjectInputStream ois= new ObjectInputStream(connection.getInputStream());
					// The exchange is one serialized RatingRequest sent out and one serialized
					// RatingResponse read back on the same connection.
					oos.writeObject(request);
					RatingResponse reply= (RatingResponse)ois.readObject();
					System.out.println(reply.getChosenAction());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void testRatingClient(final File s) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This works like the String variant, except that the situation is
					// deserialized from a file and readSituationExtended yields null if that
					// fails.
					SituationExtended sit= readSituationExtended(s);
					System.out.println(sit);
					RatingClient rc= new RatingClient(Logger.getAnonymousLogger());
					RatingResponse reply=rc.rate(sit, serverlist);
					System.out.println(reply.getWeightedActions());
					System.out.println(reply.getChosenAction());
				} catch (Exception e) {
				}
			}
		}).start();
	}


	/**
	 * Returns null when the file cannot be opened or names an unknown class; such errors are
	 * printed, not thrown.
	 */
	public static Situation readSituation(File s) {
		Situation sit=null;
		ObjectInputStream in;
		try (FileInputStream fis = new FileInputStream(s)) {
			in = new ObjectInputStream(fis);

			sit = (Situation)in.readObject();
				
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return sit;
		
	}


	/**
	 * Has the same contract as readSituation, but the stored object must be a SituationExtended.
	 */
	public static SituationExtended readSituationExtended(File s) {
		SituationExtended sit=null;
		ObjectInputStream in;
		try (FileInputStream fis = new FileInputStream(s)) {
			in = new ObjectInputStream(fis);

			sit = (SituationExtended)in.readObject();
				
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return sit;
		
	}



	/**
	 * Prepares p without rating anything: reset comes first, then the turnup card taken from the
	 * situation's deck, then the situation itself, which is the same order the rating methods use.
	 */
	public static void readSituation2Player(File s,  AiPlayer p) {

		Situation sit = readSituation(s);
		p.reset();

		p.setTurnup( sit.getS().getDeck().turnup() );
		p.setSit(sit);
	}


	/**
	 * Only the lower bounds are compared, because pruningWindow computes the upper bound the same
	 * way for both types. For example, windows (-3,10) and (0,10) give "(-3,10); (0,10)", while
	 * equal lower bounds give null.
	 */
	public static String pruningWindowsIfDifferent(File s) {
		int[] w1= pruningWindow(s,1);
		int[] w2= pruningWindow(s,2);
		if (w1[0]!=w2[0]) return "("+w1[0]+","+w1[1]+"); ("+w2[0]+","+w2[1]+")";
		return null;
	}
	
	
	
	
	/**
	 * Returns the text only when the type-2 lower bound is strictly above the type-1 one, meaning
	 * the type-2 window is narrower. For example, (-3,10) against (0,10) qualifies, but the
	 * reverse does not.
	 */
	public static String pruningWindowsIf2Narrower1(File s) {
		int[] w1= pruningWindow(s,1);
		int[] w2= pruningWindow(s,2);
		if (w1[0]<w2[0]) return "("+w1[0]+","+w1[1]+"); ("+w2[0]+","+w2[1]+")";
		return null;
	}
	
	
	
	
	/**
	 * Returns {lower, upper}. Type 2 takes the lower bound from worstForcibleResult(0), and every
	 * other type negates bestForcibleResult(1). The upper bound is always bestForcibleResult(0).
	 * The file is read again on every call.
	 */
	public static int[] pruningWindow(File s, int type) {
		int[] ret= new int[2];
		Situation sit = readSituation( s ) ;
		if (type==2) ret[0]=sit.getS().worstForcibleResult(0);
		else ret[0]=-sit.getS().bestForcibleResult(1);
		ret[1]=sit.getS().bestForcibleResult(0);
		return ret;
	}



	/**
	 * Only the current thread's CPU time, in nanoseconds, is measured around weightActions, so
	 * waiting and other threads are left out. Dividing by 1E06 gives milliseconds; for example,
	 * 2500000 ns gives 2.5ms.
	 */
	public static String weightSituation(File s,  AiPlayer p) {
		ThreadMXBean tb = ManagementFactory.getThreadMXBean();

		Situation sit = readSituation( s ) ;
		p.reset();

		p.setTurnup( sit.getS().getDeck().turnup() );
		p.setSit(sit);

		long time = tb.getCurrentThreadCpuTime();
		p.weightActions( );
		time = tb.getCurrentThreadCpuTime() - time;

		// The action list is read back from the situation after weighting, not from the player.
		ArrayList <SimplePlayersAction> pal = sit.getPas();

		return p.get4digitName()+"; "+time/1E06+"ms: "+pal;
	}
	

	/**
	 * 
	 * @param aiPlayer the player that rates the situations.
	 * @param inDir a folder containing the situations to rate.
	 * @param outDir the folder to write the rated situations.
	 * @throws FileNotFoundException
	 */
	public static void rateAllInDirToOutDir(AiPlayer aiPlayer, File inDir, File outDir) throws FileNotFoundException {
		
		// Both folders are checked before any work starts; a missing folder throws
		// FileNotFoundException, and the other checks throw IllegalArgumentException.
		validateDirectory(inDir);
		validateDirectory(outDir);
		
		MyLogger ml=aiPlayer.getLogger();
		TimingData timingData= new TimingData();
		
		File[] sitList= inDir.listFiles();
		
		int i=0; //number of situation
		// A file that cannot be read or deserialized is reported and skipped, and the loop
		// continues with the next file.
		for (File sitFile: sitList) {
			
			try (FileInputStream fis = new FileInputStream(sitFile)) {
				ObjectInputStream in = new ObjectInputStream(fis);
				Situation situation = (Situation)in.readObject();
				in.close();
				// The output name is the input file name, then "_", then the player name, then
				// ".rat"; for example, "s1" rated by "AB" gives outDir/s1_AB.rat.
				String outFile = outDir+ "/" + sitFile.getName() +"_" + aiPlayer.getName()+".rat";

				aiPlayer.reset();

				ml.println("----------");
				ml.println(situation);

				aiPlayer.setTurnup( situation.getS().getDeck().turnup() );
				aiPlayer.setSit(situation);

				// Unlike the other methods, this uses wall-clock nanoTime, and the measured time
				// includes chooseAction.
				long time = System.nanoTime();
				aiPlayer.weightActions( );
				PlayersAction choice=aiPlayer.chooseAction();
				time = System.nanoTime() - time;
				
				PrintWriter printWriter= new PrintWriter(new FileWriter(outFile));
				printWriter.println(situation);
				printWriter.println(choice);
				printWriter.println("Time thought: "+ time/1E06);
				
				// Each timing is grouped by cards on deck, lead, closed state and worlds rated,
				// and the collected table is logged once after the loop.
				timingData.addTiming(situation.nrOnDeck(), situation.isLeading(), situation.isClosed(), aiPlayer.worldsRated(), time/1E06);
				printWriter.close();
				// The counter advances only for situations that were rated and written.
				System.out.println(++i+", "+ sitFile +" -> "+ outFile);
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		ml.println( timingData);
		// The logger closed here is the one taken from the player, and it is closed only after the
		// timing summary.
		ml.close();
	}
	
	public static void pwd() {
		
	}
	
	/**
	 * Rates one file and writes the situation and its action list to outdir; if the read fails,
	 * sit stays null and the method returns without output.
	 */
	public static void rateSituation(AiPlayer p, File outdir, File s) {
		ThreadMXBean tb = ManagementFactory.getThreadMXBean();
		MyLogger ml=p.getLogger();

		Situation sit = null;
		ObjectInputStream in;

		try (FileInputStream fis = new FileInputStream(s)) {
			in = new ObjectInputStream(fis);

			sit = (Situation)in.readObject();
				
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}


		if (sit == null) return;

		// The base name is the fourth "/"-separated path segment with everything from ".sit"
		// onward removed, so the path needs at least four segments. For example,
		// "games/situations/process/a7.sit" gives "a7" and the output "<outdir>/a7_<name>.rat".
		String t = s.toString().split("/")[3];
		t=t.split("\\.sit")[0];
		File outfbase = new File(outdir+"/"+t);

		p.reset();

		ml.println("----------");
		ml.println(sit);

		p.setTurnup( sit.getS().getDeck().turnup() );
		p.setSit(sit);

		// Measures only this thread's CPU time, which is logged in milliseconds.
		long time = tb.getCurrentThreadCpuTime();
		p.weightActions( );
		time = tb.getCurrentThreadCpuTime() - time;

		ml.println("Timing: "+time/1E06+"ms");

		ArrayList <SimplePlayersAction> pal = sit.getPas();

		try {
			FileWriter outRat= new FileWriter(outfbase.toString()+"_"+p.getName()+".rat");
			System.out.println("Writing file: "+outfbase.toString()+"_"+p.getName()+".rat");
			PrintWriter pwRat= new PrintWriter(outRat);
			pwRat.println(sit);
			pwRat.println(pal);
			pwRat.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(s);
	}
	
	public static void processSituationsInteractively() throws FileNotFoundException {
		
		//Constants
		File inDir = new File ("games/situations/examples/");

		MyLogger ml=new MyLogger("games/situations/log/interactive", true);
		// The name is fully qualified because the imported Conf is the one from oblevo.math.sims.
		oblevo.schnapsen.Conf.OPERATOR_INFO = 50;
		
		//Logic
		validateDirectory(inDir);
		Scanner scanner= new Scanner(System.in);
		
		File[] sitArray = inDir.listFiles();
		// Arrays.asList gives a fixed-size list that can still be sorted, so situations are
		// visited in File natural order, which is by path name.
		List<File> sitList =Arrays.asList(sitArray);
		Collections.sort(sitList);

		for ( File sitFile : sitList ) {
			Situation sit = ProcessSituations.readSituation( sitFile ) ;
			// Unreadable files are skipped here without a further message, since readSituation has
			// already printed the error.
			if (sit == null) continue;
			//Disp
			ml.println(0, sit.altToString());
			//Disp Input
			System.out.print("To rate Situation "+sitFile+" type AiPlayer Name (QUIT to quit): ");
			// Because input is uppercased, commands match in any case, and player names reach
			// createPlayerByNameAndOptions in uppercase.
			String reply=scanner.nextLine().toUpperCase();
			// QUIT ends the whole session, while NEXT or N moves on to the next situation without
			// rating this one.
			if (reply==null || reply.equals("QUIT")) {
				break;
			}else if (reply.equals("NEXT") || reply.equals("N")) {
				continue;
			}
			// Each answer either logs the file as interesting or builds and runs the named player,
			// and the loop repeats until NEXT or N.
			do {
				
				if (reply!=null && reply.equals("LOG")){
					ml.println(0, "INTERESTING SITUATION: "+ sitFile);
				} else{
					AiPlayer aiPlayer=null;
					// An unknown name yields null, which is reported below without leaving the
					// loop.
					aiPlayer = AiPlayer.createPlayerByNameAndOptions(reply, null,ml);
					if (aiPlayer==null) {
						System.out.println(reply+" not found!");
					} else {
						System.out.println(aiPlayer.getSelfDescription());
						// The situation is reread from disk for each player, so every player
						// starts from the stored state rather than from an instance an earlier
						// player was given.
						aiPlayer.setSit(ProcessSituations.readSituation( sitFile ));
						aiPlayer.weightActions();
						aiPlayer.end();
					}
				}

				// Flushing after each answer keeps the log current while the loop waits for
				// console input.
				ml.flush();

				System.out.print("To rate Situation type AiPlayer Name (NEXT for next Situation): ");
				reply=scanner.nextLine().toUpperCase();
				
			}while (! (reply==null || reply.equals("NEXT") || reply.equals("N")));
		}
	}

	/**
	 * This is a batch variant with fixed folders, games/situations/process in and games/ratings
	 * out, and it takes no timing.
	 */
	public static void rateSituations(AiPlayer aip) throws FileNotFoundException {
		Situation sit = null;
		ObjectInputStream in;


		File indir=new File ("games/situations/process/");
		File outdir=new File ("games/ratings/");
		validateDirectory(indir);
		validateDirectory(outdir);
		MyLogger ml=aip.getLogger();

		File[] sitlist= indir.listFiles();
		for (File s : sitlist) {
			// sit is reset on every pass, so a failed read cannot reuse the previous file's
			// situation.
			sit = null;
			try (FileInputStream fis = new FileInputStream(s)) {
				in = new ObjectInputStream(fis);

				sit = (Situation)in.readObject();
					
				in.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}


			if (sit == null) continue;

			// This cuts at the first dot of the fourth path segment, whereas rateSituation cuts at
			// ".sit"; for example, "games/situations/process/s12.v2.sit" gives "s12" here.
			String t = s.toString().split("/")[3];
			t=t.split("\\.")[0];
			File outfbase = new File(outdir+"/"+t);

			aip.reset();

			ml.println("----------");
			ml.println(sit);

			aip.setTurnup( sit.getS().getDeck().turnup() );
			aip.setSit(sit);

			aip.weightActions( );

			ArrayList <SimplePlayersAction> pal = sit.getPas();

			try {
				FileWriter outRat= new FileWriter(outfbase.toString()+"_"+aip.getName()+".rat");
				PrintWriter pwRat= new PrintWriter(outRat);
				pwRat.println(sit);
				pwRat.println(pal);
				pwRat.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			
			System.out.println(s);
		}
	}
	
    
	/**
	* Directory is valid if it exists, does not represent a file, and can be read.
	*/
	private static void validateDirectory (File aDirectory) throws FileNotFoundException {
		// The checks run in the order null, existence, type, readability, so the first one that
		// fails decides which exception is thrown.
		if (aDirectory == null) {
			throw new IllegalArgumentException("Directory should not be null.");
		}
		if (!aDirectory.exists()) {
			throw new FileNotFoundException("Directory does not exist: " + aDirectory);
		}
		if (!aDirectory.isDirectory()) {
			throw new IllegalArgumentException("Is not a directory: " + aDirectory);
		}
		if (!aDirectory.canRead()) {
			throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
		} 
		
	}
}
