package oblevo.schnapsen;

import at.softwisdom.eam.EamVector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.pieamc.EamFairRater;
import oblevo.schnapsen.rating.pieamc.EamVectorPlayersActionList;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;

public class EamaPlayer6 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;
	
	private static final boolean WRITE_EAMONLY_SITUATIONS = false;
	
	/**
	 * Set once in the static block; null when logging is off, so every use below checks for null
	 * first.
	 */
	private static Logger LOGGER;
	static {
		// The level comes from the pieamc Conf, while the file name below uses the schnapsen Conf
		// date format.
		if (oblevo.schnapsen.rating.pieamc.Conf.LEVEL == Level.OFF) {
			LOGGER = null;
		} else {
			LOGGER = Logger.getLogger("at.softwisdom.schnapsen.rating.pieamc");
			FileHandler fh = null;
			try {
				// One file per class load, appended to, as this handler lives in the static block
				// and is never removed.
				fh = new FileHandler("log/eama6-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
				fh.setFormatter(new OneLineLogFormatter());
				LOGGER.addHandler(fh);
				LOGGER.setLevel(oblevo.schnapsen.rating.pieamc.Conf.LEVEL);
			} catch (IOException e) {
				e.printStackTrace();
			}
			LOGGER.log(Level.FINE,"Logger setup!");
		}
	}

	private final EamFairRater eamRater;
	private EamFairRater.EamDepthRegime eamDepthRegime;
	private EamVectorPlayersActionList eamVectorPlayersActionList;
	private Comparator<EamVector> comparator;
	/**
	 * Not final, unlike in the single-rater variant, since setMinRated can change it between
	 * weightings.
	 */
	private int minRated;
	private final MyLogger ml;
	private long nrOfDecisions = 0;
	private long nrOfDecisionsOnEamOnly = 0;
	
	public EamaPlayer6(MyLogger ml, int nrConsQ, double secondsToThink, int minRated) {
		super(null, "EAM6");
		this.ml = ml;
		final int nCQ;
		// Zero or a negative count falls back to Conf.defaultOpenThreads().
		if (nrConsQ <= 0) {
			nCQ = Conf.defaultOpenThreads();
		} else {
			nCQ = nrConsQ;
		}
		// Thinking time is truncated to whole milliseconds, e.g. 1.9999 s becomes 1999 ms.
		eamRater = new EamFairRater(nCQ, (int) (secondsToThink * 1000.0));
		eamDepthRegime = EamFairRater.EamDepthRegime.EAMHYBRID_LOWEST;
		eamRater.setEamDepthRegime(eamDepthRegime);
		comparator = EamVector.LEXICOGRAPHIC_FAKE_EXP_VAL_COMPARATOR;
		this.minRated = minRated;
	}

	@Override
	public String getSelfDescription() {
		return "EamaPlayer6 (using pieamc.EamFairRater), iNeed: " + getINeed() + ", opNeed: " + getOpNeed() + ", " + comparator + ", " + eamRater.descriptionString();
	}

	@Override public void setCycstyle(int cycstyle) {
		eamRater.setCycstyle(cycstyle);
	}

	@Override
	public void setNeed(byte iNeed, byte opNeed) {
		super.setNeed(iNeed, opNeed);
		// Passes the fields as set by super.setNeed, so the rater always gets the values this
		// player stores.
		eamRater.setNeed(this.iNeed, this.opNeed);
	}

	@Override
	public byte getINeed() {
		return iNeed;
	}

	@Override
	public byte getOpNeed() {
		return opNeed;
	}

	public void setComparator(final Comparator<EamVector> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void setSecondsToThink(final double secondsToThink) {
		this.secondsToThink = secondsToThink;
		eamRater.setMillisecondsToThink((int) (secondsToThink * 1000.0));
	}

	public void setMillisecondsToThink(final int millisecondsToThink) {
		this.secondsToThink = millisecondsToThink / 1000.0;
		eamRater.setMillisecondsToThink(millisecondsToThink);
	}
	
	@Override
	public void setMinRated(int minRated) {
		this.minRated = minRated;
	}

	public void setEamDepthRegime(final EamFairRater.EamDepthRegime eamDepthRegime) {
		this.eamDepthRegime = eamDepthRegime;
		eamRater.setEamDepthRegime(eamDepthRegime);
	}

	public void logSelfDescription() {
		if (LOGGER != null) {
			LOGGER.log(Level.INFO, getSelfDescription());
		}
	}
	
	@Override
	public String parsefriendlyRatingString() {
		return eamVectorPlayersActionList.parsefriendlyRatingString();
	}

	/**
	 * Sets situation and needs from situationExtended before weighting, because weightActions
	 * reads both through sit and the rater.
	 */
	public String weightSituationExtended(final SituationExtended situationExtended, final PlayersAction expectedSolution) {
		setSit(situationExtended);
		setNeed((byte) situationExtended.getiNeed(), (byte) situationExtended.getOpNeed());
		weightActions();
		if (expectedSolution != null) {
			// The expected solution is moved to last place before the final sort, so its starting
			// position no longer depends on the shuffle inside weightActions.
			eamVectorPlayersActionList.putActionInLastPlace(expectedSolution);
		}
		eamVectorPlayersActionList.sortDescending(comparator);
		// Returns the list in descending comparator order as a short string.
		return eamVectorPlayersActionList.toShortestString();
	}
	
	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;
		// The counter is kept even when LOGGER is null; only the log line depends on it.
		if(eamVectorPlayersActionList.indifferenceResolvedByFakeExpValueOnly()) {
			nrOfDecisionsOnEamOnly++;
			if (LOGGER != null) {
				LOGGER.log(Level.FINE, "Different by EAM (" + nrOfDecisionsOnEamOnly + "/" + nrOfDecisions + ") only!");
			}
		}
		ml.println(49, eamVectorPlayersActionList.getBest().toString());
		// The id of each EamVector is the PlayersAction it rates, hence the cast.
		return (PlayersAction) eamVectorPlayersActionList.getBest().getId();
	}

	@Override
	public void weightActions() {
		eamRater.init(sit);
		// Built first so the checkout loop below can mark the actions that are actually being
		// rated.
		eamVectorPlayersActionList = eamRater.makeEamVectorPlayersActionList(minRated);
		// mark actions that take the player past 65 points
		for (EamVector<PlayersAction> eamVector : eamVectorPlayersActionList) {
			final PlayersAction pa = eamVector.getId();
			// Leading: a marriage worth 20 with 50 points gives 70 > 65, a checkout.
			if (!sit.getS().lcSet() && pa.mariageValue()+getPoints()>65) {
				pa.setCheckout(true);
				continue;
			}
			// Responding and leadersTrick false: 50 points + lead nval 10 + this nval 11 = 71 >
			// 65.
			if (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup) &&  pa.card().nval + sit.getS().getTrick().getLc().nval + getPoints() >65) {
				pa.setCheckout(true);
				continue;
			}
			pa.setCheckout(false);
		}
		if (LOGGER != null) {
			LOGGER.log(Level.FINE,"Rating over: " + sit.getOppCards());
		}
		// Shuffled before sorting, so the order among actions the comparator rates equal does not
		// come from the rater's output order.
		eamVectorPlayersActionList.shuffle();
		eamVectorPlayersActionList.sortDescending(comparator);
		ml.println(49, eamVectorPlayersActionList.toShortestString());
		if (LOGGER != null) {
			LOGGER.log(Level.FINE, ""+eamVectorPlayersActionList.toShortString());
		}
	}

	@Override
	public ArrayList<PlayersAction> getRatedPlayersActionList() {
		final ArrayList<PlayersAction> ret = new ArrayList<PlayersAction>();
		for (EamVector<PlayersAction> eamVectorPa: eamVectorPlayersActionList) {
			// Each action is cloned via cloneToPlayersAction, so callers get copies in the list's
			// current, sorted order.
			ret.add(eamVectorPa.getId().cloneToPlayersAction());
		}
		return ret;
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
		return eamVectorPlayersActionList.getOpenLength();
	}

	@Override
	public void end() {
		// Only the rater is ended; the static handler stays attached for other instances.
		eamRater.end();
	}

}
