package oblevo.schnapsen;

import at.softwisdom.eam.EamVector;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.EamRater;
import oblevo.schnapsen.rating.pieamc.EamVectorPlayersActionList;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;

public class EamaPlayer5 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;

	/**
	 * Created from two thread counts and a thinking time in milliseconds; the setters below keep
	 * its settings in step with this player's fields.
	 */
	private final EamRater eamRater;
	
	/**
	 * Kept so this player remembers the regime it last passed to the rater; it starts as
	 * EAMHYBRID_LOWEST.
	 */
	private EamRater.EamDepthRegime eamDepthRegime;

	private EamVectorPlayersActionList eamVectorPlayersActionList;
	private Comparator<EamVector> comparator;
	/**
	 * Passed to makeEamVectorPlayersActionList on each weighting.
	 */
	private final int minRated;
	
	private final Logger logger = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
	/**
	 * Per instance and transient, so it is not serialised with the player; end() sets it back to
	 * null.
	 */
	private transient FileHandler fh;
	private final MyLogger ml;
	private long nrOfDecisions;
	private long nrOfDecisionsOnEamOnly;
	
	public EamaPlayer5(MyLogger ml, int nrConsQ1, int nrConsQ2, double secondsToThink, int minRated) {
		super(null, "EAM5");
		// Runs before ml is assigned, which is fine because setupLogger does not use ml.
		setupLogger();
		this.ml = ml;
		final int nCQ1;
		// A count of zero or less selects the configured default, e.g. 0 leads to
		// Conf.defaultOpenThreads().
		if (nrConsQ1 <= 0) {
			nCQ1 = Conf.defaultOpenThreads();
		} else {
			nCQ1 = nrConsQ1;
		}
		final int nCQ2;
		if (nrConsQ2 <= 0) {
			nCQ2 = Conf.defaultClosedThreads();
		} else {
			nCQ2 = nrConsQ2;
		}
		// Seconds become whole milliseconds by truncation: 2.75 s gives 2750 ms, and 0.0015 s
		// gives 1 ms.
		eamRater = new EamRater(nCQ1, nCQ2, (int) (secondsToThink * 1000.0));
		eamDepthRegime = EamRater.EamDepthRegime.EAMHYBRID_LOWEST;
		eamRater.setEamDepthRegime(eamDepthRegime);
		comparator = EamVector.LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR;
		this.minRated = minRated;
	}

	private void setupLogger() {
		fh = null;
		try {
			fh = new FileHandler("log/eama5-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.addHandler(fh);
			logger.setLevel(Level.FINE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(Level.FINE,"Logger setup!");
		nrOfDecisions = 0;
		nrOfDecisionsOnEamOnly = 0;
	}

	@Override
	public String getSelfDescription() {
		return "EamaPlayer5 (using pieamc.EamRater), iNeed: " + iNeed + ", opNeed: " + opNeed + ", " + comparator + ", " + eamRater.descriptionString();
	}

	@Override public void setCycstyle(int cycstyle) {
		eamRater.setCycstyle(cycstyle);
	}

	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		// The rater and the inherited iNeed and opNeed that getSelfDescription prints
		// receive the same values.
		this.iNeed = iNeed;
		this.opNeed = opNeed;
		eamRater.setNeed(iNeed, opNeed);
	}

	public void setComparator(final Comparator<EamVector> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void setSecondsToThink(final double secondsToThink) {
		this.secondsToThink = secondsToThink;
		// Same truncating conversion as in the constructor.
		eamRater.setMillisecondsToThink((int) (secondsToThink * 1000.0));
	}

	public void setMillisecondsToThink(final int millisecondsToThink) {
		// The reverse conversion keeps the inherited field consistent, e.g. 2500 ms is stored as
		// 2.5 seconds.
		this.secondsToThink = millisecondsToThink / 1000.0;
		eamRater.setMillisecondsToThink(millisecondsToThink);
	}

	public void setEamDepthRegime(final EamRater.EamDepthRegime eamDepthRegime) {
		this.eamDepthRegime = eamDepthRegime;
		eamRater.setEamDepthRegime(eamDepthRegime);
	}

	public void logSelfDescription() {
		logger.log(Level.INFO, getSelfDescription());
	}

	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;
		// Counts decisions where the list reports that an indifference was resolved only by the
		// fake expected value.
		if(eamVectorPlayersActionList.indifferenceResolvedByFakeExpValueOnly()) {
			nrOfDecisionsOnEamOnly++;
			logger.log(Level.FINE, "Different by EAM (" + nrOfDecisionsOnEamOnly + "/" + nrOfDecisions + ") only!");
		}
		ml.println(49, eamVectorPlayersActionList.getBest().toString());
		// The id of each EamVector here is the PlayersAction it rates, so the cast returns the
		// chosen move.
		return (PlayersAction) eamVectorPlayersActionList.getBest().getId();
	}

	@Override
	public void weightActions() {
		eamRater.init(sit);
		// The list must exist before the checkout loop, which walks its entries rather than the
		// Situation's actions.
		eamVectorPlayersActionList = eamRater.makeEamVectorPlayersActionList(minRated);
		// mark actions that take the player past 65 points
		for (EamVector<PlayersAction> eamVector : eamVectorPlayersActionList) {
			final PlayersAction pa = eamVector.getId();
			// Leading: 50 points plus a marriage worth 20 is 70 > 65, a checkout.
			if (!sit.getS().lcSet() && pa.mariageValue()+getPoints()>65) {
				pa.setCheckout(true);
				continue;
			}
			// Responding and leadersTrick false: lead card nval 10 plus this card's 11 plus 50
			// points is 71 > 65.
			if (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup) &&  pa.card().nval + sit.getS().getTrick().getLc().nval + getPoints() >65) {
				pa.setCheckout(true);
				continue;
			}
			pa.setCheckout(false);
		}
		logger.log(Level.FINE,"Rating over: " + sit.getOppCards());
		// Sorted after marking, so the order that chooseAction relies on reflects the comparator
		// currently set.
		eamVectorPlayersActionList.sortDescending(comparator);
		ml.println(49, eamVectorPlayersActionList.toShortestString());
		logger.log(Level.FINE, ""+eamVectorPlayersActionList.toShortestString());
	}

	@Override
	public void notifyAction(final PlayersAction pa) {
		if (sit == null) {
			sit = new Situation(this);
		}
		sit.playHerActionOPPM(pa);
	}

	@Override
	public int worldsRated() {
		// Counts the open part of the last list, so it is valid only after weightActions.
		return eamVectorPlayersActionList.getOpenLength();
	}

	@Override
	public void end() {
		// The rater is ended first; the handler is then detached and closed once, as fh is nulled.
		eamRater.end();
		if (fh != null) {
			logger.removeHandler(fh);
			fh.close();
			fh = null;
		}
	}

}
