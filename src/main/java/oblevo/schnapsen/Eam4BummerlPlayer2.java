/*
 * Rates each legal action with an EamK4B2BsslsRater built on two statistic lists, one for leading
 * and one for replying, and plays the action at the head of the sorted list. Both files must load,
 * or construction fails with an IllegalArgumentException. notifyLeader and notifyAction keep the
 * situation current. weightActions fills eamK4BVectorList, and chooseAction, the list accessors
 * and worldsRated read it afterwards, so it must run first. The points needed are mirrored in
 * PointsNeededInBummerl and the rater, and this player records no bummerl states.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4B2BsslsRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BPlayersAction;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVectorList;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

/**
 * An AI-Player that is based on a deck-configuration simulators and makes an evaluation taking the bummerl state into account.
 * This AI plays with a predefined amount of Knowledge and calculates three different averages: 
 * presumedValue, minimalValue and tieBreakingValue.
 *  
 */
public class Eam4BummerlPlayer2 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;

	private static final boolean WRITE_KNOWLEDGEBASED_SITUATIONS = false;
	private static final Level logLevel = Level.FINE;

	/**
	 * Created once in the constructor with the thread count, the time budget in milliseconds and
	 * both statistic lists; all ratings and setters go through it.
	 */
	private final EamK4B2BsslsRater eamK4B2BsslsRater;
	
	private EamK4BRater.EamDecisionsRegime eamDecisionsRegime;
	
	/**
	 * Null until the first weightActions; every reader of it depends on that call.
	 */
	private EamK4BVectorList eamK4BVectorList;
	private Comparator<EamK4BVector<PlayersAction>> comparator;

	private int minRated;
	
	/**
	 * The named logger is shared by every instance, so each instance's handlers accumulate on it.
	 */
	private final Logger logger = Logger
			.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
	private final MyLogger ml;
	private FileHandler nullFileHandler;
	private FileHandler realFileHandler;

	/**
	 * Counters reset in setupLogger and counted up in chooseAction for the log line.
	 */
	private long nrOfDecisions;
	private long nrOfPresumedProbabilityBasedDecisions;
	private long nrOfTiesBroken;
	private long nrOfDecisionsInverted;
	
	private final PointsNeededInBummerl pointsNeededInBummerl;
	
	private final double knowledgeFixedOnImperfectInformation;
	
	/**
	 * Both lists are required; the constructor throws instead of falling back to an empty list.
	 */
	private  BummerlStateStatisticList bsslLead;
	private  BummerlStateStatisticList bsslReply;
	
	/**
	 * Constructor.
	 * 
	 * @param ml         - a {@link MyLogger}.
	 * @param nrConsQ    - number of concurrent threads, a default is used if not positive.
	 * @param secondsToThink - maximum seconds for a rating.
	 * @param minRated   - passed to the rater when building the rated list.
	 * @param knowledgeFixedOnImperfectInformation - the fixed fraction of information known.
	 * @param bsslLeadFileName - the file of the statistic list used when leading
	 * @param bsslReplyFileName - the file of the statistic list used when replying
	 * @param eamDecisionsRegime - the decisions regime of the rater
	 */
	public Eam4BummerlPlayer2(final MyLogger ml, int nrConsQ, double secondsToThink,
			int minRated, double knowledgeFixedOnImperfectInformation, 
			String bsslLeadFileName, String bsslReplyFileName,
			final EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		super(null, "E42A");
		// Runs after the field initializers, so the logger is already available.
		setupLogger();
		this.ml = ml;

		int nCQ;
		// A count of zero or less selects Conf.defaultOpenThreads(); for example, 0 gives the
		// default and 6 gives 6.
		if (nrConsQ <= 0) {
			nCQ = Conf.defaultOpenThreads();
		} else {
			nCQ = nrConsQ;
		}
		try {
			this.bsslLead = BummerlStateStatisticList.readFromFile(bsslLeadFileName);
			ml.println("BSSLLead: " + bsslLead.toSignatureString());
		} catch (Exception e) {
			logger.log(Level.INFO, "Could not open BummerlStateStaticList " + bsslLeadFileName);
			ml.println(0, "Could not open BummerlStateStaticList " + bsslLeadFileName);
			// Any failure to read the lead file aborts construction, before the reply file is even
			// tried.
			throw new IllegalArgumentException("Cannot open " + bsslLeadFileName);
		}
		try {
			this.bsslReply = BummerlStateStatisticList.readFromFile(bsslReplyFileName);
			ml.println("BSSLReply: " + bsslReply.toSignatureString());
		} catch (Exception e) {
			logger.log(Level.INFO, "Could not open BummerlStateStaticList " + bsslReplyFileName);
			ml.println(0, "Could not open BummerlStateStaticList " + bsslReplyFileName);
			// The reply file is read only after the lead file succeeded.
			throw new IllegalArgumentException("Cannot open " + bsslReplyFileName);
		}
		// Time is converted to truncated milliseconds, so 1.25 seconds becomes 1250.
		eamK4B2BsslsRater = new EamK4B2BsslsRater(nCQ, (int) (secondsToThink * 1000), bsslLead, bsslReply);
		this.eamDecisionsRegime = eamDecisionsRegime;
		eamK4B2BsslsRater.setEamDecisionsRegime(eamDecisionsRegime);
		eamK4B2BsslsRater.setFixedFractionOfInformationKnown(knowledgeFixedOnImperfectInformation);
		comparator = EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR;
		this.minRated = minRated;
		pointsNeededInBummerl = new PointsNeededInBummerl();
		this.knowledgeFixedOnImperfectInformation = knowledgeFixedOnImperfectInformation;
		// Placed last because setNeed forwards to the rater, which exists only from here on.
		enableNeed();
	}

	/**
	 * Sends records to /dev/null at level FINE, so FINER and FINEST output is dropped, and resets
	 * the decision counters.
	 */
	private void setupLogger() {
		FileHandler fh = null;
		try {
			fh = new FileHandler("/dev/null", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.setLevel(Level.FINE);
			logger.addHandler(fh);
			nullFileHandler = fh;
		} catch (IOException e) {
			e.printStackTrace();
		}
		nrOfDecisions = 0;
		nrOfPresumedProbabilityBasedDecisions = 0;
		nrOfTiesBroken = 0;
		nrOfDecisionsInverted = 0;
	}
	
	/**
	 * Each call adds another dated handler under log/. The field keeps only the latest one, and
	 * that is the one end closes.
	 */
	public void setInternalsLoggerToRealFile() {
		FileHandler fh = null;
		try {
			fh = new FileHandler("log/e4b1-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.setLevel(Level.FINE);
			logger.addHandler(fh);
			realFileHandler = fh;
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(logLevel, "Logger setup!");
		// Both lists are non-null here, since the constructor throws otherwise.
		logger.log(Level.FINE, bsslLead.toMySortedString() + bsslReply.toMySortedString());
	}

	@Override
	public String getSelfDescription() {
		return "Eam4BummerlPlayer2 (using pieamc.kbpsv4b.EamK4BRater), iNeed: " + getINeed() + ", opNeed: " + getOpNeed() + ", " + comparator + ", knowledgeFixedOnImperfectInformation: "
				+ knowledgeFixedOnImperfectInformation +  ", " + eamK4B2BsslsRater.descriptionString();
	}

	/**
	 * Re-enables minding for both sides and sets both needs to 7, as at construction.
	 */
	@Override
	public void enableNeed() {
		pointsNeededInBummerl.mindWhatINeed(true);
		pointsNeededInBummerl.mindWhatOpNeed(true);
		setNeed((byte)7, (byte)7);
	}

	/**
	 * Only the minding flags change; the rater keeps its current need values.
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

	/**
	 * Sets the value passed to the rater when building the rated list.
	 * 
	 * @param minRated - the new value.
	 */
	@Override
	public void setMinRated(int minRated) {
		this.minRated = minRated;
	}

	@Override
	public void setCycstyle(int cycstyle) {
		eamK4B2BsslsRater.setCycstyle(cycstyle);
	}

	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		// Written to both holder and rater so that they agree.
		pointsNeededInBummerl.setINeed(iNeed);
		pointsNeededInBummerl.setOpNeed(opNeed);
		eamK4B2BsslsRater.setNeed(iNeed, opNeed);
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
		eamK4B2BsslsRater.setMillisecondsToThink((int) (secondsToThink * 1000));
	}
	
	public void setEamDecisionsRegime(EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		this.eamDecisionsRegime = eamDecisionsRegime;
		eamK4B2BsslsRater.setEamDecisionsRegime(eamDecisionsRegime);
	}
	
	public void logSelfDescription() {
		logger.log(Level.INFO, getSelfDescription());
	}

	/**
	 * Rates a given situation with its own need values, moves the expected solution to last place,
	 * sorts again, and returns the list as a short string.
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
	 * Needs a prior weightActions. Result 1 is logged as a tie broken and 2 as a decision
	 * inverted; for example, the second such case in five decisions logs "(2/5)".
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
	 * Wraps the best action and uses its presumed probability as the weight.
	 */
	@Override
	public SimplePlayersAction getBestSimplePlayersAction() {
		SimplePlayersAction spa = new SimplePlayersAction((PlayersAction) eamK4BVectorList.getBest().getId());
		spa.setWeight(eamK4BVectorList.getBest().getPresumedProbability());
		return spa;
	}


	@Override
	public ArrayList<PlayersAction> getRatedPlayersActionList() {
		ArrayList<PlayersAction> ret = new ArrayList<>();
		for (EamK4BVector<PlayersAction> eamK4BVectorPa : eamK4BVectorList) {
			ret.add(new EamK4BPlayersAction((PlayersAction) eamK4BVectorPa.getId(), eamK4BVectorPa.getPresumedProbability(),
					eamK4BVectorPa.getMinimalProbability(), eamK4BVectorPa.getTiebreakingProbability()));
		}
		return ret;
	}

	/**
	 * Same content as getRatedPlayersActionList, but typed as EamK4BPlayersAction so callers can
	 * read the three probabilities.
	 */
	public ArrayList<EamK4BPlayersAction> getRatedK4BPlayersActionList() {
		ArrayList<EamK4BPlayersAction> ret = new ArrayList<>();
		for (EamK4BVector<PlayersAction> eamK4BVectorPa : eamK4BVectorList) {
			ret.add(new EamK4BPlayersAction((PlayersAction) eamK4BVectorPa.getId(), eamK4BVectorPa.getPresumedProbability(),
					eamK4BVectorPa.getMinimalProbability(), eamK4BVectorPa.getTiebreakingProbability()));
		}
		return ret;
	}

	/**
	 * Returns the result of EamK4BVectorList.fromEamK4BVectorList instead of the field itself.
	 */
	public EamK4BVectorList getEamK4BVectorList() {
		return EamK4BVectorList.fromEamK4BVectorList(eamK4BVectorList);
	}

	
	/**
	 * The situation must be a SituationExtended. Actions get their checkout flags, and the list is
	 * shuffled before sorting so that equal ratings fall in random order.
	 */
	@Override
	public void weightActions() {
		eamK4B2BsslsRater.init((SituationExtended) sit);

		eamK4BVectorList = eamK4B2BsslsRater.makeEamVectorPlayersActionList(minRated);
		
	
		// add qualifying stroke idea:
		for (EamK4BVector<PlayersAction> eamK4BVector : eamK4BVectorList) {
			PlayersAction pa = (PlayersAction) eamK4BVector.getId();
			pa.setQualifyedCheckout(sit);
		}
		logger.log(Level.FINE, "Rating over: " + sit.altToString());
		
		// Shuffle before sort so that equal values end up in random order.
		eamK4BVectorList.shuffle();
		eamK4BVectorList.sortDescending(comparator);
		
		// Coverage of the rating: for example, 150 unique vectors out of 600 worlds prints 25
		// percent. A total of 0 gives Infinity or NaN from the double division, not an exception.
		int rated = eamK4BVectorList.getUniqueVectorLength();
		long total = eamK4B2BsslsRater.nrOfWorldsOfCurrentSituation();
		ml.println(49,
				String.format("R:" + rated + "/" + total + "=" + Conf.mpercf.format(rated * 100d / total)) + "%");
		ml.println(49, eamK4BVectorList.toShortestString());
		// minimal checks:
		Double bestPresumedProbability = eamK4BVectorList.getBest().getPresumedProbability();
		// Presumed probabilities outside 0 to 1 by more than 0.01 are printed as severe; rating
		// continues anyway.
		if(bestPresumedProbability < -0.01 || bestPresumedProbability > 1.01) {
			ml.println(9, "SEVERE EVALUATION ERROR: " + eamK4BVectorList.toString());
		}

		// At the level set in setupLogger, only the FINE line is emitted.
		logger.log(Level.FINE, String.valueOf(eamK4BVectorList.toShortestString()));
		logger.log(Level.FINER, String.valueOf(eamK4BVectorList.toShortString()));
		logger.log(Level.FINEST, String.valueOf(eamK4BVectorList.toString()));
	}

	@Override
	public void notifyAction(PlayersAction pa) {
		// Creates the situation lazily, so a notification can come before any rating.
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
    public int worldsRated() {
        return eamK4BVectorList.getLength();
    }

	@Override
	public void end() {
	 		// Ends the rater, then detaches and closes both handlers; the fields keep their values
	 		// afterwards.
	 		eamK4B2BsslsRater.end();
	 		closeHandler(nullFileHandler);
	 		closeHandler(realFileHandler);
	}

	/**
	 * Skips null, which is the case when a handler never opened.
	 */
	private void closeHandler(FileHandler fh) {
		if (fh != null) {
			logger.removeHandler(fh);
			fh.close();
		}
	}
}
