/*
 * Chooses moves for a bummerl-aware Schnapsen AI by building a rated list of vectors for the
 * current situation and reading every later answer from that list. weightActions fills
 * eamK4BVectorList either from the first-trick lead library or from the rater, then shuffles and
 * sorts it with the comparator. chooseAction, getBestSimplePlayersAction, the list getters,
 * parsefriendlyRatingString and worldsRated all read that list, so weightActions must run first in
 * each turn. The lead and reply statistic lists are loaded once in the constructor and handed to
 * the rater. setNeed keeps pointsNeededInBummerl and the rater's need values in step.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4B2BsslsRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BPlayersAction;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BProducer;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BRater;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVector;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.EamK4BVectorList;
import oblevo.schnapsen.rating.pieamc.kbpsv4b.FirstTrickLeadLib;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;
import oblevo.schnapsen.util.bummerlstats.BummerlState;
import oblevo.schnapsen.util.bummerlstats.BummerlStateStatisticList;

public class Eam4BummerlPlayer3 extends AiPlayer implements SimsTableUser{
	private static final long serialVersionUID = 108L;

	private static final boolean WRITE_KNOWLEDGEBASED_SITUATIONS=false;

	private final static boolean OUTPUT_HACK_4_THESIS=true;

	private final static Level logLevel = Level.FINE;

	private static final int DEBUG=10;

	static {
		// Static initializers run in textual order, so this call must stay above the field that
		// copies Conf.firstTrickLeadLib.
		Conf.oneTimeInitializationOfFirstTrickLeadLib();
	}
	/**
	 * May be null; weightActions checks for that and then always uses the rater.
	 */
	private static final FirstTrickLeadLib firstTrickLeadLib=Conf.firstTrickLeadLib;

	private final EamK4B2BsslsRater eamK4B2BsslsRater;
	private EamK4BRater.EamDecisionsRegime eamDecisionsRegime;

	/**
	 * Holds the rating of the latest weightActions or weightSituationExtended call and is replaced
	 * on each call; it is null until the first one.
	 */
	private EamK4BVectorList eamK4BVectorList;
	/**
	 * Ordering passed to sortDescending; it starts as the presumed-value bummerl state comparator
	 * and setComparator replaces it.
	 */
	private Comparator<EamK4BVector<PlayersAction>> comparator; //does this work if other cards should not only be rated but also weighted?

	/**
	 * Serves two purposes: the minimum passed to makeEamVectorPlayersActionList, and the number of
	 * evaluated worlds a library entry needs before weightActions uses it.
	 */
	private int minRated;
	private final Logger logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv4b");
	private final MyLogger ml;
	// for debugging purposes
	private long nrOfDecisions;
	/**
	 * Only chooseAction updates these counters, and setupLogger resets them: the first counts
	 * decisions where presumedProbabilityMakesTheDifference returned a positive code, the second
	 * counts code 1 and the third counts code 2.
	 */
	private long nrOfPresumedProbabilityBasedDecisions;
	private long nrOfTiesBroken;
	private long nrOfDecisionsInverted;

	// additional private member to play Bummerls
	private final PointsNeededInBummerl pointsNeededInBummerl;
	/**
	 * Goes to the rater as its fixed fraction of known information, and to weightKnowledges on the
	 * library path.
	 */
	private final double knowledgeFixedOnImperfectInformation;

	private BummerlStateStatisticList bsslLead;
	private BummerlStateStatisticList bsslReply;


	/**
	 * A failure reading either statistic file ends construction with IllegalArgumentException. The
	 * thinking time is cut to whole milliseconds.
	 */
	public Eam4BummerlPlayer3(MyLogger ml, int nrConsQ, double secondsToThink, int minRated, double knowledgeFixedOnImperfectInformation,
			String bsslLeadFileName, String bsslReplyFileName, EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		super(null, "E43A");
		setupLogger();
		this.ml=ml;
		int nCQ;
		// A count of zero or less selects Conf.defaultOpenThreads().
		if (nrConsQ<=0) {
			nCQ=Conf.defaultOpenThreads();
		}
		else {
			nCQ=nrConsQ;
		}

		try {
			bsslLead = BummerlStateStatisticList.readFromFile(bsslLeadFileName);
			ml.println("BSSLLead: "+bsslLead.toSignatureString());
		}
		catch (Exception e) {
			logger.log(Level.INFO,"Could not open BummerlStateStaticList "+bsslLeadFileName);
			ml.println(0, "Could not open BummerlStateStaticList "+bsslLeadFileName);
			// The caught exception is not chained, so the caller sees only the file name.
			throw new IllegalArgumentException("Cannot open "+bsslLeadFileName);
		}

		try {
			bsslReply = BummerlStateStatisticList.readFromFile(bsslReplyFileName);
			ml.println("BSSLReply: "+bsslReply.toSignatureString());
		}
		catch (Exception e) {
			logger.log(Level.INFO,"Could not open BummerlStateStaticList "+bsslReplyFileName);
			ml.println(0, "Could not open BummerlStateStaticList "+bsslReplyFileName);
			throw new IllegalArgumentException("Cannot open "+bsslReplyFileName);
		}

		// The cast truncates, e.g. 1.9999 s gives 1999 ms and 0.0005 s gives 0 ms.
		eamK4B2BsslsRater=new EamK4B2BsslsRater(nCQ, (int) (secondsToThink*1000.0), bsslLead, bsslReply);
		this.eamDecisionsRegime = eamDecisionsRegime;
		eamK4B2BsslsRater.setEamDecisionsRegime(eamDecisionsRegime)
		.setFixedFractionOfInformationKnown(knowledgeFixedOnImperfectInformation)
		.setKnowledgeCalculation(EamK4BProducer.KnowledgeCalculation.KNOWLEDGE_CALCULATION_E43A);

		this.comparator=EamK4BVector.PRESUMED_VALUE_BUMMERL_STATE_COMPARATOR;
		this.minRated=minRated;

		pointsNeededInBummerl = new PointsNeededInBummerl();
		this.knowledgeFixedOnImperfectInformation=knowledgeFixedOnImperfectInformation;
		// The need values start at 7 and 7, and are passed on to the rater, until setNeed is
		// called.
		enableNeed(); // TODO check whether noneed is possible
	}

	/**
	 * Logger.getLogger returns one shared logger per name, so the /dev/null handler is added only
	 * while that logger has no handlers. FINE records are thrown away until
	 * setInternalsLoggerToRealFile attaches a file. An IOException is ignored, and the logger then
	 * has no handler.
	 */
	private void setupLogger() {
		FileHandler fh = null;
		try {
			logger.setLevel(Level.FINE);
			if (logger.getHandlers().length==0) {
				fh = new FileHandler("/dev/null", true);
				fh.setFormatter(new OneLineLogFormatter());
				logger.addHandler(fh);
			}
		} catch (IOException e) {

		}
		nrOfDecisions=0;
		nrOfPresumedProbabilityBasedDecisions=0;
		nrOfTiesBroken=0;
		nrOfDecisionsInverted=0;
	}

	/**
	 * Each call adds one more time-stamped file handler under the log directory, next to any
	 * handlers already attached. It then writes the sorted lead and reply statistics at FINE.
	 */
	public void setInternalsLoggerToRealFile() {
		FileHandler fh=null;
		try {
			fh = new FileHandler("log/e4b1-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.setLevel(Level.FINE);
			logger.addHandler(fh);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(logLevel, "Logger setup!");
		logger.log(Level.FINE, bsslLead.toMySortedString()+bsslReply.toMySortedString());
	}

	/* (non-Javadoc)
	 * @see oblevo.schnapsen.AiPlayer#getSelfDescription()
	 */
	@Override
	public String getSelfDescription() {
		return "Eam4BummerlPlayer3 (using pieamc.kbpsv4b.EamK4BRater), iNeed: "+getINeed()+", opNeed: "+getOpNeed()+", "+comparator+", knowledgeFixedOnImperfectInformation: "+knowledgeFixedOnImperfectInformation
				+", FirstTrickLeadLib: "+firstTrickLeadLib.toString()
				+", "+eamK4B2BsslsRater.descriptionString();
	}


	/* ---------------------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void enableNeed() {// TODO can be done more intelligent
		// Turns on both mind flags before storing 7/7, which also forwards the values to the
		// rater.
		pointsNeededInBummerl.mindWhatINeed(true);
		pointsNeededInBummerl.mindWhatOpNeed(true);
		setNeed((byte) 7,(byte) 7);
	}

	@Override
	public void disableNeed() {
		// Clears only the mind flags; the stored need values and the rater's values stay as they
		// were.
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

	/* (non-Javadoc)
	 * @see oblevo.schnapsen.SimsTableUser#setMinRated(int)
	 */
	@Override
	public void setMinRated(int minRated) {
		this.minRated=minRated;
	}

	/* (non-Javadoc)
	 * @see oblevo.schnapsen.AiPlayer#setCycstyle(int)
	 */
	@Override
	public void setCycstyle(int cycstyle) {
		eamK4B2BsslsRater.setCycstyle(cycstyle);

	}

	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		pointsNeededInBummerl.setINeed(iNeed);
		pointsNeededInBummerl.setOpNeed(opNeed);
		eamK4B2BsslsRater.setNeed(iNeed, opNeed);
	}

	public void setComparator(Comparator<EamK4BVector<PlayersAction>> comparator) {
		this.comparator = comparator;	
	}


	@Override
	public void setSecondsToThink(double secondsToThink) {
		// Stores the value in the inherited field and passes it to the rater in truncated
		// milliseconds.
		this.secondsToThink=secondsToThink;
		eamK4B2BsslsRater.setMillisecondsToThink((int)(secondsToThink*1000.0));
	}

	public void setEamDecisionsRegime(EamK4BRater.EamDecisionsRegime eamDecisionsRegime) {
		this.eamDecisionsRegime=eamDecisionsRegime;
		eamK4B2BsslsRater.setEamDecisionsRegime(eamDecisionsRegime);
	}

	public void logSelfDescription() {
		logger.log(Level.INFO,getSelfDescription());
	}
	/***
	 * Weights the given situation and returns the rating, the expected solution (if given) placed last before sorting
	 */
	public String weightSituationExtended(SituationExtended situationExtended, PlayersAction expectedSolution) {
		// The int needs from the situation are narrowed to byte. The expected solution is moved
		// last after weightActions has already shuffled and sorted, and the list is then sorted
		// again with the same comparator.
		setSit(situationExtended);
		setNeed((byte)situationExtended.getiNeed(), (byte)situationExtended.getOpNeed()); 
		weightActions();
		if (expectedSolution!=null) {
			eamK4BVectorList.putActionInLastPlace(expectedSolution);
		}
		eamK4BVectorList.sortDescending(comparator);
		return eamK4BVectorList.toShortestString();
	}

	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;

		// Code 1 means a tie was broken by presumed probability and code 2 means the decision was
		// inverted. The counters are pre-incremented inside the message, e.g. the third such case
		// among ten decisions logs "(3/10)".
		int ppmtd=eamK4BVectorList.presumedProbabilityMakesTheDifference();

		if (ppmtd>0) {
			StringBuilder logline=new StringBuilder();
			logline.append("Different by presumedProbability ("+(++nrOfPresumedProbabilityBasedDecisions)+"/"+nrOfDecisions+"), ");
			if (ppmtd==1) {
				logline.append("tie broken ("+(++nrOfTiesBroken)+").");
			}
			if (ppmtd==2) {
				logline.append("decision inverted ("+(++nrOfDecisionsInverted)+").");
			}
			logger.log(Level.FINE,logline.toString());
		}

		ml.println(49,eamK4BVectorList.getBest().toString(Conf.uptofiveafterdot));

		return eamK4BVectorList.getBest().getId();
	}

	/***
	 * Returns the best simplePlayersAction after weightActions() has been called before.
	 * If this function is called before weightActions() a NullPointerException will occur
	 * @return the best action weighted with its presumed probability
	 */
	@Override
	public SimplePlayersAction getBestSimplePlayersAction() {
		// The returned action carries the best vector's presumed probability as its weight.
		SimplePlayersAction spa=new SimplePlayersAction(eamK4BVectorList.getBest().getId());
		spa.setWeight(eamK4BVectorList.getBest().getPresumedProbability());
		return spa;
	}

	/**
	 * Returns an ArrayList containing the actions rated in this turn by this AI 
	 * @return the rating; weightActions() has to be called before
	 */
	@Override
	public ArrayList<PlayersAction> getRatedPlayersActionList() {
		// One EamK4BPlayersAction is built per vector, in the list's current order, carrying the
		// presumed, minimal and tiebreaking probabilities.
		ArrayList<PlayersAction> ret=new ArrayList<>();
		for (EamK4BVector<PlayersAction> eamK4BVectorPa:eamK4BVectorList) {
			ret.add(new EamK4BPlayersAction(eamK4BVectorPa.getId(), eamK4BVectorPa.getPresumedProbability(), eamK4BVectorPa.getMinimalProbability(), eamK4BVectorPa.getTiebreakingProbability()));
		}		
		return ret;
	}

	public ArrayList<EamK4BPlayersAction> getRatedK4BPlayersActionList() {
		ArrayList<EamK4BPlayersAction> ret=new ArrayList<>();
		for (EamK4BVector<PlayersAction> eamK4BVectorPa:eamK4BVectorList) {
			ret.add(new EamK4BPlayersAction(eamK4BVectorPa.getId(), eamK4BVectorPa.getPresumedProbability(), eamK4BVectorPa.getMinimalProbability(), eamK4BVectorPa.getTiebreakingProbability()));
		}		
		return ret;
	}


	public EamK4BVectorList getEamK4BVectorList() {
		return EamK4BVectorList.fromEamK4BVectorList(eamK4BVectorList);
	}

	public void writeRunningAveragesGnuplotFile(boolean nextDealLead, String filename) {
		// Uses the inherited iNeed/opNeed rather than pointsNeededInBummerl, and picks the lead or
		// reply statistics by the flag.
		eamK4BVectorList.writeRunningAveragesToGnuplotFile(BummerlState.fromValues(iNeed, opNeed), nextDealLead?bsslLead:bsslReply, filename);
	}


	/**
	 * This method is somehow a bridge that transforms the received sit into the format and invocation style of the EamK4BRater
	 */
	@Override
	public void weightActions() {
		// TODO assign a signature to the holding trump twenty and marriage value make building a library quite easy  
		CardList.Signature signature=CardList.Signature.fromHandAndTurnup(sit.me.getHand(), sit.me.turnup());
		// The library is used only on the first lead (nine cards on deck, leading), and only if it
		// exists and holds at least minRated evaluated worlds for this hand-and-turnup signature.
		// Otherwise the rater evaluates the situation.
		if (sit.nrOnDeck()==9 && sit.isLeading() && firstTrickLeadLib!=null && firstTrickLeadLib.worldsEvaluated(signature.toInt())>=minRated) {
			System.err.println("Getting Value for Signature: "+signature.toInt());
			eamK4BVectorList=firstTrickLeadLib.getValue(signature.toInt());

			// The library vectors are first weighted with the fixed knowledge fraction, and their
			// probabilities are then computed for the current need state against the reply
			// statistics.
			eamK4BVectorList=EamK4BVectorList.weightKnowledges(eamK4BVectorList, knowledgeFixedOnImperfectInformation);
			eamK4BVectorList.calculateProbabilities(BummerlState.fromValues(pointsNeededInBummerl.getINeed(), pointsNeededInBummerl.getOpNeed()), bsslReply, true);
			// The signature's inverse suit map translates the library entry's actions into this
			// hand's actual suits.
			eamK4BVectorList=EamK4BVectorList.applySuitBijection(eamK4BVectorList, signature.getInverseSuitMap());

			List<PlayersAction> sitActions = sit.playersActions();
			// Both lists are sorted with the same reverse lexicographic order, so equals compares
			// the two action sets regardless of their original order.
			Collections.sort(sitActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
			List<PlayersAction> libActions = eamK4BVectorList.playersActions();
			Collections.sort(libActions, Collections.reverseOrder(new PlayersAction.LexicographicComparator()));
			
			ml.println(59,"Lib: "+signature+", "+signature.toInt()+", hash: "+signature.hashCode());
			if (!sitActions.equals(libActions)) {
				ml.println(29, "Action mismatch! SitActions: "+sitActions+", LibActions: "+libActions);
				ml.println(29, "Sig: "+signature+", "+signature.toInt() +", ForwardMap: "+ signature.getForwardSuitMap()+", InverseMap: "+signature.getInverseSuitMap());
				ml.println(29,"Calculating fallback");

				// If the library's actions differ from the legal ones, the rater evaluates the
				// situation in the same way as the else branch.
				eamK4B2BsslsRater.init((SituationExtended) sit);
				eamK4BVectorList=eamK4B2BsslsRater.makeEamVectorPlayersActionList(minRated);
				int rated=eamK4BVectorList.getUniqueVectorLength();
				long total=eamK4B2BsslsRater.nrOfWorldsOfCurrentSituation();
				// The percentage is computed in double, e.g. 300 rated of 1200 worlds prints 25. A
				// total of zero yields Infinity or NaN rather than an exception.
				ml.println(49, String.format("R:"+rated+"/"+total+"="+Conf.mpercf.format((rated*100.0/total)))+"%");
			}
		}
		else { // no FirstTrickLeadLib present or us beeing too young to access this knowledge
			eamK4B2BsslsRater.init((SituationExtended) sit);
			eamK4BVectorList=eamK4B2BsslsRater.makeEamVectorPlayersActionList(minRated);
			int rated=eamK4BVectorList.getUniqueVectorLength();
			long total=eamK4B2BsslsRater.nrOfWorldsOfCurrentSituation();
			ml.println(49, String.format("R:"+rated+"/"+total+"="+Conf.mpercf.format((rated*100.0/total)))+"%");	

		}
		for (EamK4BVector<PlayersAction> eamK4BVector:eamK4BVectorList) {
			PlayersAction pa=eamK4BVector.getId();
			// Each action's checkout is qualified against the current situation before sorting.
			pa.setQualifyedCheckout(sit); // TODO I would like this action to be done within the rating process (does this have any impact?)
		}
		// Shuffling first randomizes the input order of actions the comparator rates as equal.
		eamK4BVectorList.shuffle();
		eamK4BVectorList.sortDescending(comparator);
		ml.println(49,eamK4BVectorList.toShortestString());

		// sanity check of the evaluation
		Double bestPresumedProbability=eamK4BVectorList.getBest().getPresumedProbability();
		// Allows 0.01 of slack outside [0,1]. A value beyond that is only logged, and the list is
		// still used.
		if (bestPresumedProbability < -0.01 || bestPresumedProbability>1.01) {
			ml.println(9,"SEVERE EVALUATION ERROR: "+eamK4BVectorList.toString());
		}
	}

	@Override
	public void notifyAction(PlayersAction pa) {
		// Creates the SituationExtended lazily, since weightActions casts sit to that type.
		if (sit==null) {
			sit=new SituationExtended(this);
		}
		sit.playHerActionOPPM(pa);
	}

	@Override
	public void notifyLeader() {
		if (sit==null) {
			sit=new SituationExtended(this);
		}
		sit.initLeader(0);
	}

	@Override
	public int worldsRated() {
		// Counts all vectors in the list, whereas the log lines above use getUniqueVectorLength.
		return eamK4BVectorList.getLength();
	}

	@Override
	public void end() {
		eamK4B2BsslsRater.end();
	}
}
