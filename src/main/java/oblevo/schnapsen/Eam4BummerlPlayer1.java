/*
 * Rates each legal action with the EamK4BRater and plays the action at the head of the rated list.
 * The game calls notifyLeader and notifyAction to keep the situation current. weightActions then
 * fills eamK4BVectorList, which chooseAction, parsefriendlyRatingString, getRatedPlayersActionList
 * and worldsRated all read, so it must run before them. The points needed are kept both in
 * PointsNeededInBummerl and in the rater. When state tracking is on, notifyPointsScored records
 * each bummerl's sequence of states and adds finished sequences to the statistic list the rater
 * was built with.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BPlayersAction;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVectorList;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

/**
 * An AI-Player that is based on a deck-configuration simulators and makes an evaluation taking the bummerl state into account.
 * This AI plays with a predefined amount of Knowledge and calculates three different averages: 
 * presumedValue, minimalValue and tieBreakingValue.
 *  
 */
public class Eam4BummerlPlayer1 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;

	private static final boolean WRITE_KNOWLEDGEBASED_SITUATIONS = false;
	private static final Level logLevel = Level.FINE;

	/**
	 * Built once in the constructor with the thread count, the time budget in milliseconds and the
	 * statistic list; every rating and setter below goes through it.
	 */
	private final EamK4BRater eamK4BRater;

	private EamK4BRater.EamDecisionsRegime eamDecisionsRegime;
	
	/**
	 * Result of the latest weightActions; it stays null until the first rating, so the methods
	 * reading it must not be called before then.
	 */
	private EamK4BVectorList eamK4BVectorList;
	/**
	 * Ordering for sortDescending; after sorting, the head of the list (getBest) is the action
	 * played.
	 */
	private Comparator<EamK4BVector<PlayersAction>> comparator;

	private final int minRated;
	
	/**
	 * Logger.getLogger returns one shared instance per name, so the handlers added by every player
	 * instance attach to the same logger.
	 */
	private final Logger logger = Logger
			.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
	private final MyLogger ml;
	/**
	 * Both handlers are kept so that end can detach and close them.
	 */
	private FileHandler nullHandler;
	private FileHandler realFileHandler;

	/**
	 * Decision statistics, reset in setupLogger and counted up in chooseAction for the log line.
	 */
	private long nrOfDecisions;
	private long nrOfPresumedProbabilityBasedDecisions;
	private long nrOfTiesBroken;
	private long nrOfDecisionsInverted;
	
	private final PointsNeededInBummerl pointsNeededInBummerl;
	
	private final double knowledgeFixedOnImperfectInformation;
	
	/**
	 * Loaded from a file in the constructor, or empty if loading fails; finished bummerls are
	 * added in notifyPointsScored.
	 */
	private  BummerlStateStatisticList bummerlStateStatisticList;

	/**
	 * States of the bummerl in progress, starting at (7,7); null switches tracking off.
	 */
	private final List<BummerlState> bummerlStateList;
	
	/**
	 * Constructor.
	 * 
	 * @param ml         - a {@link MyLogger}.
	 * @param nrConsQ    - number of concurrent threads, a default is used if not positive.
	 * @param secondsToThink - maximum seconds for a rating.
	 * @param minRated   - passed to the rater when building the rated list.
	 * @param knowledgeFixedOnImperfectInformation - the fixed fraction of information known.
	 * @param bummerlStateFileName - the file of the statistic list for evaluation
	 * @param updateStateList - whether the bummerl states played are added to the statistic list
	 * @param eamDecisionsRegime - the decisions regime of the rater
	 */
	public Eam4BummerlPlayer1(final MyLogger ml, int nrConsQ, double secondsToThink,
			int minRated, double knowledgeFixedOnImperfectInformation, String bummerlStateFileName, boolean updateStateList, final EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		super(null, "E4B1");
		// Field initializers have already run after super, so the logger exists here.
		setupLogger();
		this.ml = ml;
		int nCQ;
		// For example, nrConsQ 0 or -3 uses Conf.defaultOpenThreads(), and nrConsQ 4 uses 4
		// threads.
		if (nrConsQ <= 0) {
			nCQ = Conf.defaultOpenThreads();
		} else {
			nCQ = nrConsQ;
		}
		try {
			this.bummerlStateStatisticList = BummerlStateStatisticList.readFromFile(bummerlStateFileName);
		} catch (Exception e) {
			logger.log(Level.INFO, "Could not open BummerlStateStaticList " + bummerlStateFileName);
			ml.println(0, "Could not open BummerlStateStaticList " + bummerlStateFileName);
			// If readFromFile throws, the field was never assigned, so it is still null and an
			// empty list takes its place; the print below depends on that.
			if (bummerlStateStatisticList == null) {
				bummerlStateStatisticList = new BummerlStateStatisticList();
			}
		}
		ml.println("Read BummerlStateStaticList:\n" + bummerlStateStatisticList.toMySortedString());
		// Just a list containing an (7,7)-state at the start
		if(updateStateList) {
			bummerlStateList = new ArrayList<>();
			bummerlStateList.add(BummerlState.fromValues(7, 7));
		} else {
			bummerlStateList = null;
		}
		// Seconds become truncated milliseconds: 2.5 gives 2500, and 0.0004 gives 0.
		eamK4BRater = new EamK4BRater(nCQ, (int) (secondsToThink * 1000), bummerlStateStatisticList);
		this.eamDecisionsRegime = eamDecisionsRegime;
		eamK4BRater.setEamDecisionsRegime(eamDecisionsRegime);
		eamK4BRater.setFixedFractionOfInformationKnown(knowledgeFixedOnImperfectInformation);
		comparator = EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR;
		
		this.minRated = minRated;
		pointsNeededInBummerl = new PointsNeededInBummerl();
		this.knowledgeFixedOnImperfectInformation = knowledgeFixedOnImperfectInformation;
		// Must come after the rater is created, because setNeed forwards the values to
		// eamK4BRater.
		enableNeed();
	}

	/**
	 * Attaches a handler that writes to /dev/null and sets the logger level to FINE, so FINER and
	 * FINEST records are dropped. If opening it fails, nullHandler stays null and end skips it.
	 */
	private void setupLogger() {
		FileHandler fh = null;
		try {
			fh = new FileHandler("/dev/null", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.setLevel(Level.FINE);
			logger.addHandler(fh);
			nullHandler = fh;
		} catch (IOException e) {
			e.printStackTrace();
		}
		nrOfDecisions = 0;
		nrOfPresumedProbabilityBasedDecisions = 0;
		nrOfTiesBroken = 0;
		nrOfDecisionsInverted = 0;
	}
	
	/**
	 * Opens a dated log file under log/ and swaps it in for the previous real handler. If the new
	 * file cannot be opened, the old handler stays attached, because the release happens only
	 * after construction succeeds.
	 */
	public void setInternalsLoggerToRealFile() {
		FileHandler fh = null;
		try {
			fh = new FileHandler("log/e4b1-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.setLevel(Level.FINE);
			releaseHandler(realFileHandler);
			logger.addHandler(fh);
			realFileHandler = fh;
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(logLevel, "Logger setup!");
		// Safe to dereference, since the constructor never leaves the statistic list null.
		logger.log(Level.FINE, bummerlStateStatisticList.toMySortedString());
	}

	@Override
	public void setIsMax(boolean isMax) {
		// The argument is ignored; the rater is always set to maximize.
		eamK4BRater.setIsMax(true);
	}

	@Override
	public String getSelfDescription() {
		return "Eam4BummerlPlayer1 (using pieamc.kbpsv4b.EamK4BRater), iNeed: " + getINeed() + ", opNeed: " + getOpNeed() + ", " + comparator + ", knowledgeFixedOnImperfectInformation: "
				+ knowledgeFixedOnImperfectInformation +  ", " + eamK4BRater.descriptionString();
	}

	/**
	 * Turns minding back on for both sides and resets both values to 7, which is also what the
	 * constructor ends with.
	 */
	@Override
	public void enableNeed() {
		pointsNeededInBummerl.mindWhatINeed(true);
		pointsNeededInBummerl.mindWhatOpNeed(true);
		setNeed((byte)7, (byte)7);
	}

	/**
	 * Only the minding flags in PointsNeededInBummerl change; the need values held by the rater
	 * are left as they were.
	 */
	@Override
	public void disableNeed() {
		disableINeed();
		disableOpNeed();
	}
	
	@Override
	public String parsefriendlyRatingString() {
		return eamK4BVectorList.parsefriendlyRatingString();
	}

	@Override
	public void disableOpNeed() {
		pointsNeededInBummerl.mindWhatOpNeed(false);
	}

	@Override
	public void disableINeed() {
		pointsNeededInBummerl.mindWhatINeed(false);
	}

	@Override
	public byte getINeed() {
		return pointsNeededInBummerl.getINeed();
	}

	@Override
	public byte getOpNeed() {
		return pointsNeededInBummerl.getOpNeed();
	}

	@Override
	public void setCycstyle(int cycstyle) {
		eamK4BRater.setCycstyle(cycstyle);
	}

	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		// Both the local holder and the rater are written so that they agree.
		pointsNeededInBummerl.setINeed(iNeed);
		pointsNeededInBummerl.setOpNeed(opNeed);
		eamK4BRater.setNeed(iNeed, opNeed);
	}

	/**
	 * Set the comparator used for {@link EamK4BVector}s.
	 * 
	 * @param comparator - the comparator.
	 */
	public void setComparator(Comparator<EamK4BVector<PlayersAction>> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void setSecondsToThink(double secondsToThink) {
		this.secondsToThink = secondsToThink;
		eamK4BRater.setMillisecondsToThink((int) (secondsToThink * 1000));
	}
	
	public void setEamDecisionsRegime(EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		this.eamDecisionsRegime = eamDecisionsRegime;
		eamK4BRater.setEamDecisionsRegime(eamDecisionsRegime);
	}
	
	public void logSelfDescription() {
		logger.log(Level.INFO, getSelfDescription());
	}

	/**
	 * Rates a given situation with its own need values. The expected solution is moved to last
	 * place before a second descending sort, and the sorted list is returned as a short string.
	 */
	public String weightSituationExtended(SituationExtended situationExtended, PlayersAction expectedSolution) {
		setSit(situationExtended);
		setNeed((byte)situationExtended.getiNeed(), (byte)situationExtended.getOpNeed());
		weightActions();
		if(null != expectedSolution) {
			eamK4BVectorList.putActionInLastPlace(expectedSolution);
		}
		eamK4BVectorList.sortDescending(comparator);
		return eamK4BVectorList.toShortestString();
	}
	
	/**
	 * Relies on weightActions having filled the list. A result of 1 from
	 * presumedProbabilityMakesTheDifference is logged as a tie broken, 2 as a decision inverted.
	 * For example, the third such case in ten decisions logs "(3/10)".
	 */
	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;
		int ppmtd = eamK4BVectorList.presumedProbabilityMakesTheDifference();
		if(ppmtd > 0) {
			// presumedProbability made the difference!
			StringBuilder logline = new StringBuilder();
			logline.append("Different by presumedProbability (" + (++nrOfPresumedProbabilityBasedDecisions) + "/" + nrOfDecisions + "), ");
			if(ppmtd == 1) {
				logline.append("tie broken (" + (++nrOfTiesBroken) + ").");
			}
			if(ppmtd == 2) {
				logline.append("decision inverted (" + (++nrOfDecisionsInverted) + ").");
			}
			logger.log(Level.FINE, logline.toString());
		}
		ml.println(49, eamK4BVectorList.getBest().toString(Conf.uptofiveafterdot));
		return (PlayersAction)eamK4BVectorList.getBest().getId();
	}
	
	/**
	 * The situation must be a SituationExtended, or the cast fails. The rater rates it, each
	 * action gets its checkout flag from the situation, and the list is shuffled and then sorted.
	 */
	@Override
	public void weightActions() {
		eamK4BRater.init((SituationExtended) sit);
		
		eamK4BVectorList = eamK4BRater.makeEamVectorPlayersActionList(minRated);
		
	
		// add qualifying stroke idea:
		for (EamK4BVector<PlayersAction> eamK4BVector : eamK4BVectorList) {
			PlayersAction pa = (PlayersAction) eamK4BVector.getId();
			pa.setQualifyedCheckout(sit);
		}
		logger.log(Level.FINE, "Rating over: " + sit.altToString());
		
		// Shuffle before sort so that equal values end up in random order.
		eamK4BVectorList.shuffle();
		eamK4BVectorList.sortDescending(comparator);
		
		ml.println(49, eamK4BVectorList.toShortestString());
		// minimal checks:
		Double bestPresumedProbability = eamK4BVectorList.getBest().getPresumedProbability();
		// The allowed range is 0 to 1 with a 0.01 margin: 1.005 passes, while 1.02 is printed as
		// an error. Either way, rating goes on.
		if(bestPresumedProbability < -0.01 || bestPresumedProbability > 1.01) {
			ml.println(9, "SEVERE EVALUATION ERROR: " + eamK4BVectorList.toString());
		}

		// With the FINE level set in setupLogger, only this first of the three records is written.
		logger.log(Level.FINE, String.valueOf(eamK4BVectorList.toShortestString()));
		logger.log(Level.FINER, String.valueOf(eamK4BVectorList.toShortString()));
		logger.log(Level.FINEST, String.valueOf(eamK4BVectorList.toString()));
	}

        @Override
        public ArrayList<PlayersAction> getRatedPlayersActionList() {
                // Copies the list in its current sorted order, pairing each action with its
                // presumed, minimal and tie-breaking probabilities.
                ArrayList<PlayersAction> ret = new ArrayList<>();
                for (EamK4BVector<PlayersAction> eamK4BVectorPa : eamK4BVectorList) {
                        ret.add(new EamK4BPlayersAction((PlayersAction) eamK4BVectorPa.getId(), eamK4BVectorPa.getPresumedProbability(),
                                        eamK4BVectorPa.getMinimalProbability(), eamK4BVectorPa.getTiebreakingProbability()));
                }
                return ret;
        }

        @Override
        public void notifyAction(PlayersAction pa) {
                // Creates the situation on first use, so notifications can arrive before any
                // rating.
                if (sit == null) {
                        sit = new SituationExtended(this);
                }
                ((SituationExtended) sit).playHerActionOPPM(pa);
        }

        @Override
        public void notifyLeader() {
                if (sit == null) {
                        sit = new SituationExtended(this);
                }
                sit.initLeader(0);
        }

        @Override
        public void notifyPointsScored(int points) {
        	if(null != bummerlStateList) {
	        	// The next state is derived from the points just scored and the last recorded
	        	// state, which always exists because the list restarts at (7,7).
	        	BummerlState current = BummerlState.derivedByPayoff(points, bummerlStateList.get(bummerlStateList.size() - 1));
	        	bummerlStateList.add(current);
				// A finished bummerl adds its whole sequence to the statistics, and tracking
				// restarts at (7,7) for the next one.
				if (current.isTerminal()) {
					bummerlStateStatisticList.add(bummerlStateList);
					bummerlStateList.clear();
					bummerlStateList.add(BummerlState.fromValues(7, 7));
				}
        	}
			// Logged on every call, whether or not tracking is on.
			logger.log(Level.FINEST, "\n" + bummerlStateStatisticList);
        }

        @Override
        public int worldsRated() {
                return eamK4BVectorList.getLength();
        }

        @Override
        public void end() {
                // The rater is ended first. The handler fields are then set to null, so a second
                // end call finds nothing left to release.
                eamK4BRater.end();
                releaseHandler(nullHandler);
                nullHandler = null;
                releaseHandler(realFileHandler);
                realFileHandler = null;
        }

        /**
         * Null-tolerant: a handler that failed to open, or was already released, is skipped.
         */
        private void releaseHandler(FileHandler h) {
                if (h != null) {
                        logger.removeHandler(h);
                        h.close();
                }
        }
}
