package oblevo.schnapsen;

import at.softwisdom.eam.EamKnowledgeVector;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.kbpsv.EamKnowledgeRater;
import oblevo.schnapsen.rating.pieamc.kbpsv.EamKnowledgeVectorList;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;

/**
 * AI using EamAlgo from modules pieamc.kbpsv
 */
public class EamaPlayer7 extends AiPlayer implements SimsTableUser {
	/**
	 * The rater keeps its own need values, so this class pushes every change of need to both the
	 * local holder and the rater.
	 */
	private static final long serialVersionUID = 107L;

	private static final boolean WRITE_KNOWLEDGEBASED_SITUATIONS = false;

	private final EamKnowledgeRater eamKnowledgeRater;

	private EamKnowledgeRater.EamDepthRegime eamDepthRegime;

	private EamKnowledgeVectorList eamKnowledgeVectorList;

	private Comparator<EamKnowledgeVector> comparator;

	private final int minRated;

	/**
	 * Logger.getLogger returns one shared logger per name, so the file handler is added to it only
	 * once and shared by all instances.
	 */
	private final Logger logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc.kbpsv");

	private static FileHandler fileHandler;

	private final MyLogger ml;
	private long nrOfDecisions;
	private long nrOfKnowledgeBasedDecisions;

	private final PointsNeededInBummerl pointsNeededInBummerl;

	/**
	 * A non-positive nrConsQ falls back to Conf.defaultOpenThreads(). Think time reaches the rater
	 * as whole milliseconds, truncated: 1.5 s gives 1500, 0.0004 s gives 0.
	 */
	public EamaPlayer7(MyLogger ml, int nrConsQ, double secondsToThink, int minRated) {
		super(null, "EAM7");

		setupLogger();
		this.ml = ml;
		// Number of updaters: given value, or the configured default if not positive
		final int nCQ;
		if (nrConsQ <= 0) nCQ = Conf.defaultOpenThreads();
		else nCQ = nrConsQ;
		eamKnowledgeRater = new EamKnowledgeRater(nCQ, (int) (secondsToThink * 1000));
		// The default regime is kept in the field as well as in the rater; setEamDepthRegime
		// updates both so they stay equal.
		eamDepthRegime = EamKnowledgeRater.EamDepthRegime.EAMHYBRID_LOWEST;
		eamKnowledgeRater.setEamDepthRegime(eamDepthRegime);
		comparator = EamKnowledgeVector.KNOWLEDGE_BASED_PRESUMED_VALUE_COMPARATOR;
		this.minRated = minRated;
		pointsNeededInBummerl = new PointsNeededInBummerl();
	}

	/**
	 * Sets up the file logger and resets the decision counters
	 */
	private void setupLogger() {
		FileHandler fh = null;
		synchronized (EamaPlayer7.class) {
			if (fileHandler == null) {
				try {
					// Appends when a file of the same dated name already exists. If the file cannot be
					// opened, the trace is printed and the player still runs without a file handler.
					fh = new FileHandler("log/eama7-" + Conf.logfileDateFormat.format(new Date())
							+ ".log", true);
					fh.setFormatter(new OneLineLogFormatter());
					logger.setLevel(Level.FINE);
					logger.addHandler(fh);
					fileHandler = fh;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		logger.log(Level.FINE, "Logger setup!");
		nrOfDecisions = 0;
		nrOfKnowledgeBasedDecisions = 0;
	}

	/** Returns a comprehensive description of this EamaPlayer */
	@Override
	public String getSelfDescription() {
		return "EamaPlayer7 (using pieamc.kbpsv.KbpsvRater), iNeed: " + getINeed()
				+ ", opNeed: " + getOpNeed() + ", " + comparator
				+ ", fixedFractionOfInfKnown: " + getFixedFractionOfInformationKnown()
				+ ", infLeakedPerTrick: " + getInformationLeakedEachTrickPlayedOpen()
				+ ", " + eamKnowledgeRater.descriptionString();
	}

	/**
	 * Returns the information leaked each trick played open.
	 */
	public double getInformationLeakedEachTrickPlayedOpen() {
		return eamKnowledgeRater.getInformationLeakedEachTrickPlayedOpen();
	}

	/**
	 * Returns the fixed fraction of information known.
	 */
	public double getFixedFractionOfInformationKnown() {
		return eamKnowledgeRater.getFixedFractionOfInformationKnown();
	}

	/**
	 * @param fixedFractionOfInformationKnown   will be set directly
	 * @param informationLeakedEachTrickPlayedOpen, relative to the part not known,
	 *                                          (1.0 - fixedFractionOfInformationKnown)
	 */
	public void setInformationValuesRelative(double fixedFractionOfInformationKnown,
	                                         double informationLeakedEachTrickPlayedOpen) {
		eamKnowledgeRater.setFixedFractionOfInformationKnown(fixedFractionOfInformationKnown);
		// The leak rate is scaled to the unknown part: fixed 0.4 and leak 0.5 give the rater 0.6 *
		// 0.5 = 0.3.
		eamKnowledgeRater.setInformationLeakedEachTrickPlayedOpen((1.0 - fixedFractionOfInformationKnown)
				* informationLeakedEachTrickPlayedOpen);
	}

	/**
	 * @param fixedFractionOfInformationKnown   will be set directly
	 * @param informationLeakedEachTrickPlayedOpen, will be set directly
	 */
	public void setInformationValuesAbsolute(double fixedFractionOfInformationKnown,
	                                         double informationLeakedEachTrickPlayedOpen) {
		eamKnowledgeRater.setFixedFractionOfInformationKnown(fixedFractionOfInformationKnown);
		// Both values reach the rater unchanged, unlike setInformationValuesRelative.
		eamKnowledgeRater.setInformationLeakedEachTrickPlayedOpen(informationLeakedEachTrickPlayedOpen);
	}

	/** Enables minding my need, and opponents need, for Bummerl */
	@Override
	public void enableNeed() {
		pointsNeededInBummerl.mindWhatINeed(true);
		pointsNeededInBummerl.mindWhatOpNeed(true);
		// Both needs start at 7 and also reach the rater through setNeed.
		this.setNeed((byte) 7, (byte) 7);
	}

	/** Disables minding my need, and opponents need, for Bummerl */
	@Override
	public void disableNeed() {
		// Only switches minding off; the stored need values stay as they were and the rater is not
		// told.
		this.disableINeed();
		this.disableOpNeed();
	}

	/** Disables minding my opponents need for Bummerl */
	@Override
	public void disableOpNeed() {
		pointsNeededInBummerl.mindWhatOpNeed(false);
	}

	/** Disables minding my need for Bummerl */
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

	/** Set the style for choosing the best move after ratings */
	@Override
	public void setCycstyle(int cycstyle) {
		eamKnowledgeRater.setCycstyle(cycstyle);
	}


	/**
	 * Sets Points needed in bummerl for me(iNeed) and opponent (opNeed).
	 */
	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		pointsNeededInBummerl.setINeed(iNeed);
		pointsNeededInBummerl.setOpNeed(opNeed);
		eamKnowledgeRater.setNeed(iNeed, opNeed);
	}

	/**
	 * @param comparator Comparator used for sorting the rated actions when choosing a move
	 */
	public void setComparator(Comparator<EamKnowledgeVector> comparator) {
		this.comparator = comparator;
	}

	/**
	 * Sets the secondsToThink used by this EamAlgo for processing the calculations
	 */
	@Override
	public void setSecondsToThink(double secondsToThink) {
		this.secondsToThink = secondsToThink;
		eamKnowledgeRater.setMillisecondsToThink((int) (secondsToThink * 1000));
	}

	/**
	 * Sets the milliseconds to think used by this EamAlgo for processing the calculations
	 */
	public void setMillisecondsToThink(int millisecondsToThink) {
		// Divides by 1000.0 so the seconds keep their fraction: 1500 ms gives 1.5.
		this.secondsToThink = millisecondsToThink / 1000.0;
		eamKnowledgeRater.setMillisecondsToThink(millisecondsToThink);
	}

	/**
	 * The EamDepthRegime stating with how many cards to be processed first.
	 */
	public void setEamDepthRegime(EamKnowledgeRater.EamDepthRegime eamDepthRegime) {
		this.eamDepthRegime = eamDepthRegime;
		eamKnowledgeRater.setEamDepthRegime(eamDepthRegime);
	}

	public void logSelfDescription() {
		logger.log(Level.INFO, getSelfDescription());
	}

	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;
		// Requires weightActions to have run for this decision, because the list is only built
		// there. The log shows how often the knowledge-based value changed the pick, as "3/10".
		if (eamKnowledgeVectorList.knowledgeBasedPresumedValueOverridesAverageOrder()) {
			nrOfKnowledgeBasedDecisions++;
			logger.log(Level.FINE, "Different by KBPSV ("
					+ nrOfKnowledgeBasedDecisions + "/" + nrOfDecisions + ") only!");
		}
		ml.println(49, eamKnowledgeVectorList.getBest().toString(Conf.uptofiveafterdot));
		// The best entry is the head of the list after the descending sort in weightActions.
		return (PlayersAction) eamKnowledgeVectorList.getBest().getId();
	}

	@Override
	public void weightActions() {
		// sit must be a SituationExtended; notifyAction and notifyLeader create it as one.
		this.eamKnowledgeRater.init((SituationExtended) this.sit);
		eamKnowledgeVectorList = eamKnowledgeRater.makeEamVectorPlayersActionList(minRated);
		// mark actions that bring my points over 65 as checkout
		for (EamKnowledgeVector<PlayersAction> eamKnowledgeVector : eamKnowledgeVectorList) {
			final PlayersAction pa = eamKnowledgeVector.getId();
			// Leading: checkout when the marriage value lifts my points above 65, for example 46 +
			// 20 = 66. Replying: checkout when the leader's card does not take the trick and both
			// cards plus my points pass 65, for example 50 + 11 + 10 = 71.
			if (!sit.getS().lcSet() && pa.mariageValue() + this.getPoints() > 65) {
				pa.setCheckout(true);
			} else if (sit.getS().lcSet()
					&& !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup)
					&& pa.card().nval + sit.getS().getTrick().getLc().nval
					+ this.getPoints() > 65) {
				pa.setCheckout(true);
			} else {
				pa.setCheckout(false);
			}
		}
		logger.log(Level.FINE, "Rating over: " + this.sit.altToString());
		// Shuffled before sorting so that the rater's output order does not decide the order among
		// equally rated actions.
		eamKnowledgeVectorList.shuffle();
		eamKnowledgeVectorList.sortDescending(this.comparator);
		ml.println(49, eamKnowledgeVectorList.toShortestString());
		logger.log(Level.FINE, (String.valueOf(eamKnowledgeVectorList.toShortString())));
	}

	/* Call Situation to update Situation in this player */
	@Override
	public void notifyAction(PlayersAction pa) {
		// The situation is created on the first notification this player receives.
		if (this.sit == null) {
			this.sit = new SituationExtended(this);
		}
		this.sit.playHerActionOPPM(pa);
	}

	@Override
	public void notifyLeader() {
		if (this.sit == null) {
			this.sit = new SituationExtended(this);
		}
		this.sit.initLeader(0);

	}

	@Override
	public int worldsRated() {
		// Counts the entries from the last weightActions; FiController records it as the number of
		// worlds rated.
		return eamKnowledgeVectorList.getLength();
	}

	@Override
	public void end() {
		eamKnowledgeRater.end();
	}
}
