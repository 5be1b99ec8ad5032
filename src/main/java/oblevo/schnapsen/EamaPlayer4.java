package oblevo.schnapsen;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.eama.EamaRater;
import oblevo.schnapsen.rating.eama.EamaValue;
import oblevo.schnapsen.rating.eama.EamaValuePlayersAction;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;

public class EamaPlayer4 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;

	protected EamaRater eamaRater;
	
	private Logger logger;
	private List<EamaValuePlayersAction> eamaPlayersActions;
	private long nrOfDecisions;
	private long nrOfDecisionsOnEamOnly;
	/**
	 * Wraps EamaValue.EXPECTED_VALUE_COMPARATOR so that whole EamaValuePlayersAction entries can
	 * be ordered by their values.
	 */
	private Comparator<EamaValuePlayersAction> comparator;
	/**
	 * Static, so the next instance can find, detach and close the handler the previous one opened.
	 */
	private static FileHandler sharedFileHandler;
	
	public EamaPlayer4(MyLogger ml, int nrCons, double secondsToThink, int minRated) {
		super(ml, "EAM4");
		eamaRater = new EamaRater(nrCons,secondsToThink, minRated);
		setupLogger();
		eamaRater.setAutoDepthLimit(true);
		comparator = new EamaValuePlayersAction.MetaComparator(EamaValue.EXPECTED_VALUE_COMPARATOR);
	}

	@Override
	public String getSelfDescription() {
		// Reads the needs through getINeed and getOpNeed, so an override of those getters changes
		// what is printed.
		return "EamaPlayer4: nrCons " + eamaRater.getNrCons() + ", secondsToThink " + secondsToThink + ", minRated " + eamaRater.getMinRated() + ", initialNeed " + getINeed() + "," + getOpNeed() + ", " + eamaRater.descriptionString();
	}
	
	private void setupLogger() {
		logger = Logger.getLogger("oblevo.schnapsen.rating.eama");
		FileHandler fh = null;
		try {
			// Appends to a per-date log file. Each instance replaces the handler that an earlier
			// instance added to the shared named logger, so records go to the latest file only.
			if (sharedFileHandler != null) {
				logger.removeHandler(sharedFileHandler);
				sharedFileHandler.close();
				sharedFileHandler = null;
			}
			fh = new FileHandler("log/eama4-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
			fh.setFormatter(new OneLineLogFormatter());
			logger.addHandler(fh);
			sharedFileHandler = fh;
			logger.setLevel(Level.FINE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(Level.FINE,"Logger setup!");
		nrOfDecisions = 0;
		nrOfDecisionsOnEamOnly = 0;
	}
	public void logSelfDescription() {
		logger.log(Level.INFO,getSelfDescription());
	}

	public void setRatingVersion(int i) {
		eamaRater.setRatingVersion(i);
	}
	
	@Override
	public void setCycstyle(int cycstyle) {
		eamaRater.setCycstyle(cycstyle);
	}

	@Override
	public int worldsRated() {
		return eamaRater.worldsRated();
	}
	
	@Override
	public long worldsTotal() {
		return eamaRater.worldsTotal();
	}
	
	
	
	@Override
	public PlayersAction chooseAction() {
		nrOfDecisions++;
		// Ascending sort by the comparator, then reverse, leaves the highest expected value at
		// index 0.
		Collections.sort(eamaPlayersActions,comparator);
		Collections.reverse(eamaPlayersActions);
		logger.log(Level.INFO,eamaPlayersActions.toString());
		EamaValuePlayersAction best = eamaPlayersActions.get(0);
		EamaValuePlayersAction second = best.secondBest(eamaPlayersActions);
		// Here the EAM-only test is differentAsEamExpectedValueOnly, matching the expected-value
		// ordering used for the sort.
		if (second != null && best.getEamaValue().differentAsEamExpectedValueOnly(second.getEamaValue())) {
			nrOfDecisionsOnEamOnly++;
			// The rater's tree is written only for these EAM-only decisions.
			eamaRater.writeTree();
			logger.log(Level.FINE,"Different by EAM (" + nrOfDecisionsOnEamOnly + "/" + nrOfDecisions + ") only: " + best + " > " + second);
		}
		return best.getPlayersAction();
	}

	@Override
	public void weightActions() {

		// mark actions that take the player past 65 points
		for (SimplePlayersAction pa:sit.getPas()) {
			// Leading: with 50 points, a marriage worth 20 gives 70 > 65 and marks a checkout.
			if (!sit.getS().lcSet() && pa.mariageValue()+getPoints()>65) {
				pa.setCheckout(true);
				continue;
			}
			// Responding: if leadersTrick is false, the lead card and this card count for the
			// player, e.g. 50 + 10 + 11 = 71 > 65.
			if (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup) &&  pa.card().nval + sit.getS().getTrick().getLc().nval + getPoints() >65) {
				pa.setCheckout(true);
				continue;
			}
			pa.setCheckout(false);
				
		}
		eamaPlayersActions = ActionFactory.eamaValueListFromSimpleList(sit.getPas());
		logger.log(Level.FINER,"Rating over: " + sit.getOppCards());
		// init must come before runWeighting4, which rates the list built just above.
		eamaRater.init(sit, iNeed, opNeed);
		long startingTime = System.currentTimeMillis();
		eamaRater.runWeighting4(eamaPlayersActions);
		// Elapsed wall time in seconds, e.g. 1234 ms is logged as 1.234.
		logger.log(Level.FINE, "Time Thought: " + ((System.currentTimeMillis() - startingTime)/1000.0));
	}

	@Override
	public void notifyAction(PlayersAction pa) {
		if (sit == null) {
			sit = new Situation(this);
		}
		sit.playHerActionOPPM(pa);
	}
}
