/*
 * Starts and runs a match between two players from command-line arguments and keeps its
 * statistics. main builds the players, logger, random generators and rule set from positional
 * arguments. It then calls either play(), which runs bummerl after bummerl, or playOutPoints(),
 * which runs a fixed number of games. Each game is driven by a Controller when a human takes part
 * and by a FiController otherwise. Its payoff p, counted for player 0, goes to both players, to
 * BummerlStatistics, to GameStatistics and to the per-bummerl BummerlState list.
 */
package oblevo.schnapsen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oblevo.schnapsen.util.BummerlStatistics;
import oblevo.schnapsen.util.GameStatistics;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.MyReader;
import oblevo.schnapsen.util.SituationWriter;
import oblevo.schnapsen.util.TimingData;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

public class Dealer {
	public static int NO_WINNER = -1;
	public static int WINNER_IS_0 = 0;
	public static int WINNER_IS_1 = 1;
	public static int DRAW = 2;
	
	private final static boolean WRITE_REPLAY_LOG = true; // TODO make configurable
	private final static String REPLAY_LOG_PREFIX = "replaylog/AI_AI"; // TODO make configurable
	/**
	 * Shared replay log, replaced by a new MyLogger at the start of each bummerl in play() and
	 * closed after it; only FiController games are given it.
	 */
	private static MyLogger replayLogger = null;
	
	private int bummerlToPlay;
	private boolean realdeck; 	// true when a human plays
	boolean playoutpoints;
	/**
	 * Index 0 or 1, flipped by toggleDealer.
	 */
	private int dealer;
	private Player [] player;
	private MyLogger ml;

	private BummerlStatistics bummerlStatistics;
	private BummerlStateStatisticList bummerlStateStatisticList;
	
	// Constructor
	public Dealer(MyLogger ml, boolean realdeck, Player[] player, int bummerlToPlay) {
		this.realdeck = realdeck;
		this.player = player;
		dealer = 0;
		this.ml = ml;
		// A different logger replaces the global Conf.lg, and the file named by the old logger's
		// toString() is deleted.
		if ( ml != Conf.lg ) {
			File del = new File(Conf.lg.toString());
			Conf.lg = ml;
			del.delete(); // remove old lgfile
		}
		playoutpoints = false;
		// The third argument is true only for a positive bummerl count; with it, play() runs until
		// matchEnded() instead of asking the operator.
		bummerlStatistics = new BummerlStatistics(false, bummerlToPlay, bummerlToPlay > 0);
		bummerlStateStatisticList = new BummerlStateStatisticList();
	}

	// main
	public static void main( String[] arg ) throws IOException {
		boolean realdeck = false;
		Player[] player = new Player[2];
		// The log name joins the two player types, so arguments A and B give log/A-B.
		MyLogger tl = new MyLogger( "log/"+arg[0]+"-"+arg[2], true );

		// arg[8] "n" replaces the three generators with unseeded Random instances, so runs differ
		// each time; any other value leaves them as Conf sets them.
		if ( arg[8].equals("n") ) {
			Conf.rndFiDeck = new Random();
			Conf.rndSituation = new Random();
			oblevo.math.sims.Conf.rnd = new Random(); // unseeded random generators
		}

		// "Huma" makes a HumanPlayer, sets realdeck so play() uses Controller, and takes a
		// non-empty arg[1] as its name; any other value creates an AI with arg[1] as its options.
		if ( arg[0].equals("Huma") ) {
			realdeck = true;
			player[0] = new HumanPlayer( tl );
			if ( !arg[1].equals("") )
				((NamedPlayer)player[0]).setName( arg[1] );
		} else
			player[0] = AiPlayer.createPlayerByNameAndOptions( arg[0], arg[1], tl );

		if ( arg[2].equals("Huma") ) {
			realdeck = true;
			player[1] = new HumanPlayer( tl );
			if ( !arg[3].equals("") )
				((NamedPlayer)player[1]).setName( arg[3] );
		} else
			player[1] = AiPlayer.createPlayerByNameAndOptions( arg[2], arg[3], tl );

		// Player 0 is set as the max side and player 1 as the min side.
		if ( player[0] instanceof AiPlayer )
			((AiPlayer)player[0]).setIsMax( true );
		if ( player[1] instanceof AiPlayer )
			((AiPlayer)player[1]).setIsMax( false );

		// arg[10] "y" starts one SituationWriter thread per player, each writing its own log file.
		if ( arg[10] != null && arg[10].equals("y")) {

			SituationWriter sw0 = SituationWriter.fromFilename("log/Player0_Situations.log");
			SituationWriter sw1 = SituationWriter.fromFilename("log/Player1_Situations.log");

			Thread threadSw0 = new Thread(sw0);
			Thread threadSw1 = new Thread(sw1);

			threadSw0.start();
			threadSw1.start();

			((AiPlayer)player[0]).setSituationWriter(sw0);
			((AiPlayer)player[1]).setSituationWriter(sw1);
		}
		
		// arg[5] gives the bummerl count, and arg[4] equal to 1 toggles the dealer from 0 to 1.
		Dealer d = new Dealer(tl, realdeck, player, Integer.parseInt(arg[5])); // dealer 0
		if ( Integer.parseInt(arg[4]) == 1 )
			d.toggleDealer();

		Conf.OPERATOR_INFO = Integer.parseInt(arg[6]);

		tl.println(100, "Processor: " +System.getenv("PROCESSOR_MODEL_NAME") +", Cores: " + Runtime.getRuntime().availableProcessors() + ", realCardDeck: " +realdeck );
		tl.println(100, "P0: " +((NamedPlayer)player[0]).getSelfDescription() );
		tl.println(100, "P1: " +((NamedPlayer)player[1]).getSelfDescription() );
		d.ml.println(40, "Processor: " +System.getenv("PROCESSOR_MODEL_NAME") +", Cores: " + Runtime.getRuntime().availableProcessors() + ", realCardDeck: " +realdeck );
		d.ml.println(40, "P0: " +((NamedPlayer)player[0]).getSelfDescription() );
		d.ml.println(40, "P1: " +((NamedPlayer)player[1]).getSelfDescription() );

		Conf.rules = RuleSet.createRuleSet( arg[7] );

		// START 
		int playoutpoints = Integer.parseInt(arg[9]); // > 0: play out points instead of bummerl
		// arg[9] above 0 plays that many games for points; otherwise a bummerl match is played
		// with arg[11] as the target.
		if ( playoutpoints > 0 )
			d.playOutPoints( playoutpoints );
		else
			d.play( Integer.parseInt(arg[11]) );

		// Situation writers are closed only after the whole match.
		if ( player[0] instanceof AiPlayer )
			((AiPlayer)player[0]).closeSituationWriter();
		if ( player[1] instanceof AiPlayer )
			((AiPlayer)player[1]).closeSituationWriter();

	}
	
	public void toggleDealer() {
		dealer = (dealer+1) % 2;
	}
	
	/**
	 * Default target of 7 per bummerl.
	 */
	public void play() {
		play(7);
	}
	
	public void play( int toPlayFor ) {
		GameStatistics gameStatistics = new GameStatistics();
		TimingData [] timingData = {new TimingData(), new TimingData()};

		// Each bummerl's list starts at (toPlayFor, toPlayFor) and gains one state per game,
		// derived from the last one by that game's payoff.
		List<BummerlState> bummerlStateList = new ArrayList<>(); // cleared for every new bummerl
		
		// && binds tighter than ||: with a predefined length the match runs until matchEnded();
		// otherwise the operator is asked before each bummerl.
		while ( bummerlStatistics.isPredefinedMatchLength() && !bummerlStatistics.matchEnded() ||
				!bummerlStatistics.isPredefinedMatchLength() && MyReader.read1More("Another Bummerl?") ){
			bummerlStatistics.addBummerl(toPlayFor);
			bummerlStateList.clear();
			bummerlStateList.add(BummerlState.fromValues(toPlayFor, toPlayFor));

			replayLogger = new MyLogger(REPLAY_LOG_PREFIX, WRITE_REPLAY_LOG );
			replayLogger.printlnLog("B:"+bummerlStatistics.getScore(0)+","+bummerlStatistics.getScore(1));
			// One pass per game until the bummerl ends.
			while ( !bummerlStatistics.bummerlEnded() ) {
				ml.println(0,"~~~~~~~~~~ BUMMERL ~~~~~~~~~~~~ ("+bummerlStatistics.totalBummerl()+") ~~~~~~~~~~~~ BUMMERL ~~~~~~~~~~");
				ml.println(0, status() + ", "+ ((NamedPlayer)player[bummerlStatistics.getGameDealer()]).getName() + " deals, " + 
						((NamedPlayer)player[ bummerlStatistics.getGameLeader() ]).getName() + " leads!");

				// p stays 0 when pointsP0Won throws UnexpectedFinalState, and the game is still
				// recorded with that 0.
				int p = 0;
				if ( realdeck ) {
					Controller c = new Controller( player, bummerlStatistics.getGameLeader() );
					c.init();
	
					// Each AI gets its own score first and the opponent's second, narrowed to
					// byte.
					if ( player[0] instanceof AiPlayer )
						((AiPlayer)player[0]).setNeed( (byte) bummerlStatistics.getScore(0),(byte) bummerlStatistics.getScore(1) );
					if ( player[1] instanceof AiPlayer )
						((AiPlayer)player[1]).setNeed( (byte) bummerlStatistics.getScore(1),(byte) bummerlStatistics.getScore(0) );
	
					c.play();
	
					try {
						p = c.pointsP0Won();
					} catch (RuleSet.UnexpectedFinalState ex) {
						ml.println(ex);
						ex.printStackTrace();
					}
	
					// p counts for player 0, so player 1 gets the negation; p = 2 notifies player
					// 0 of 2 and player 1 of -2.
					player[0].notifyPointsScored(p);
					player[1].notifyPointsScored(-p);

					// gameStatistics reads the scores before writeScore(p) adds this game, so it
					// sees the score the game started from.
					gameStatistics.add(p, bummerlStatistics.getScore(0),bummerlStatistics.getScore(1), c.deck.whoClosed(), c.pointsClosedFor(), c.checkout==2);
					bummerlStatistics.writeScore( p );
					bummerlStateList.add(BummerlState.derivedByPayoff(p, bummerlStateList.get(bummerlStateList.size()-1)));
				} else {
					// For FiController both players are cast to PlayerWithHand; a new controller
					// is built for each game.
					PlayerWithHand[] playerwh = new PlayerWithHand[2]; // new controller object for each game
					playerwh[0] = (PlayerWithHand) player[0];
					playerwh[1] = (PlayerWithHand) player[1];
					FiController fc = new FiController( playerwh, bummerlStatistics.getGameLeader() );
					fc.init();

					fc.setReplayLogger(replayLogger);

					if ( player[0] instanceof AiPlayer )
						((AiPlayer)player[0]).setNeed( (byte) bummerlStatistics.getScore(0),(byte) bummerlStatistics.getScore(1) );
					if ( player[1] instanceof AiPlayer )
						((AiPlayer)player[1]).setNeed( (byte) bummerlStatistics.getScore(1),(byte) bummerlStatistics.getScore(0) );

					fc.play(timingData);

					try {
						p = fc.pointsP0Won();
					} catch (RuleSet.UnexpectedFinalState ex) {
						ml.println(ex);
						ex.printStackTrace();
					}

					player[0].notifyPointsScored(p);
                    player[1].notifyPointsScored(-p);

					gameStatistics.add(p, bummerlStatistics.getScore(0),bummerlStatistics.getScore(1), fc.deck.whoClosed(), fc.pointsClosedFor(), fc.checkout==2);
					bummerlStatistics.writeScore( p );
					bummerlStateList.add(BummerlState.derivedByPayoff(p, bummerlStateList.get(bummerlStateList.size()-1)));
					ml.println(10, ((AiPlayer)player[0]).getName()+" scored "+p );
					// After each game the replay log gets the new scores in the same
					// B:score0,score1 form as its first line.
					replayLogger.printlnLog("B:"+bummerlStatistics.getScore(0)+","+bummerlStatistics.getScore(1));
				}
			} // bummerl
			
			// After a bummerl its state list joins the match-wide list and the replay log closes.
			// Statistics and timing, cumulative over the match so far, are then logged.
			bummerlStatistics.logBummerl();

			bummerlStateStatisticList.add(bummerlStateList);
			
			replayLogger.close();

			ml.println(22, bummerlStatistics.toString());
			ml.println(45, bummerlStatistics.wonFromString());
			ml.println(55, bummerlStateStatisticList.toMySortedString());

			ml.println(22, gameStatistics.toString());
			ml.println(45, "TimigData P0:\n"+timingData[0]);
			ml.println(45, "TimigData P1:\n"+timingData[1]);
			
		} // while match
		
		ml.println(0, status());
		ml.println(45, "Total Bummerl Record:");
		ml.println(45, bummerlStatistics.toTotalString());
		// winnersName() is called only when the result is not a draw.
		if ( bummerlStatistics.matchWinner() != BummerlStatistics.Winner.DRAW )
			ml.println(0, "Winner: "+ winnersName());
		else
			ml.println(0, "We call it a draw!");
		player[0].end();
		player[1].end();
	}

	public void playOutPoints( int nrofgames ) {
		TimingData [] timingData = {new TimingData(), new TimingData()};
		
		int[] points = new int[2];
		points[0] = 0; points[1] = 0;
		// A local dealer, starting at 0 on each call and alternating per game, is passed to
		// FiController as the leader index; the field of the same name is not used here.
		int dealer = 0;

		for ( int i=1; i<= nrofgames; i++ ) {
				ml.println(0, ((NamedPlayer)player[(dealer+1)%2]).getName() + " deals, " + 
						((NamedPlayer)player[ dealer ]).getName() + " leads!");
					PlayerWithHand[] playerwh = new PlayerWithHand[2];
					playerwh[0] = (PlayerWithHand) player[0];
					playerwh[1] = (PlayerWithHand) player[1];
					FiController fc = new FiController( playerwh, dealer );
					fc.init();

					fc.play(timingData);

					int p = 0;
					try {
						p = fc.pointsP0Won();
	        		} catch (RuleSet.UnexpectedFinalState ex) {
						ml.println(ex);
						ex.printStackTrace();
	        		}

		            player[0].notifyPointsScored(p);
		            player[1].notifyPointsScored(-p);

		            // A negative p adds its absolute value to player 1, e.g. p = -3 raises
		            // points[1] by 3; p = 0 changes neither total.
		            if (p > 0) // adjust score
						points[0] += p;
					else
						points[1] -= p;
		            
		            ml.println(0, ((NamedPlayer)player[0]).getName()+" - "+((NamedPlayer)player[1]).getName()+" ["+
					 	points[0] +"|"+ points[1] +"] "+i+"/"+nrofgames);
				dealer = (dealer + 1) % 2; // alternate dealer

				ml.println(22, bummerlStatistics.toString());
				ml.println(45, "TimingData P0:\n"+timingData[0]);
				ml.println(45, "TimingData P1:\n"+timingData[1]);
		}
		player[0].end();
		player[1].end();
	}

	/**
	 * Returns null for any result other than WINNER_IS_0 or WINNER_IS_1.
	 */
	public String winnersName() {
		if ( bummerlStatistics.matchWinner() == BummerlStatistics.Winner.WINNER_IS_0 )
			return	((NamedPlayer)player[0]).getName();
		else if ( bummerlStatistics.matchWinner() == BummerlStatistics.Winner.WINNER_IS_1 )
			return	((NamedPlayer)player[1]).getName();
		else
			return null;
	}
	
	
	public String status() {
		int b0 = bummerlStatistics.bummerlWon(0);
		int b1 = bummerlStatistics.bummerlWon(1);
		
		StringBuilder s = new StringBuilder();
		
		s.append(((NamedPlayer)player[0]).getName());
		s.append(" - ");
		s.append(((NamedPlayer)player[1]).getName());
		
		s.append(": ");
		s.append("(");
		s.append(b0);
		// Percentages appear only after at least one bummerl is won, which avoids dividing by
		// zero; b0 = 3 and b1 = 1 give 75 and 25 in Conf.percf's format.
		if ( b0+b1 > 0 ) {
			s.append(" (");
			s.append(Conf.percf.format(b0 * 100d / (b0+b1)));
			s.append("%)");
		}
		s.append("|");
		s.append(b1);
		if ( b0+b1 > 0 ){
			s.append(" (");
			s.append(Conf.percf.format(b1 * 100d / (b0+b1)));
			s.append("%)");
		}
		s.append(") ");

		s.append(bummerlStatistics.currentBummerlString());
		return s.toString();
	}
}
