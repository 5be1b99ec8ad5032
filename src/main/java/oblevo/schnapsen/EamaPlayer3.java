/*
 * Picks a move for an AI player by having an EamaRater rate each action of the current Situation
 * and then taking the top-rated one. weightActions must run before chooseAction: it flags actions
 * that would take the player past 65 points, builds the list of rated actions and lets the rater
 * fill in their values. chooseAction then sorts that list and returns its head. notifyAction keeps
 * the Situation in step with the other player's moves, and two counters record how many decisions
 * were separated by the EAM part of the value only.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.rating.eama.EamaRater;
import oblevo.schnapsen.rating.eama.EamaValuePlayersAction;
import oblevo.schnapsen.util.MyLogger;
import oblevo.schnapsen.util.OneLineLogFormatter;

public class EamaPlayer3 extends AiPlayer implements SimsTableUser {

	private static final long serialVersionUID = 107L;

	/**
	 * Built in the constructor from the thread count, thinking time and minimum rated count;
	 * automatic depth limiting is switched on only after the logger is ready.
	 */
	protected EamaRater eamaRater;
	
	/**
	 * Static, so the file opened by the first instance serves every later one; setupLogger guards
	 * it with the class lock.
	 */
	private static FileHandler sharedFileHandler;

	private Logger logger;
	/**
	 * Filled by weightActions and read by chooseAction, so it is null until the first weighting.
	 */
	private List<EamaValuePlayersAction> eamaPlayersActions;
	private long nrOfDecisions;
	private long nrOfDecisionsOnEamOnly;
	
	public EamaPlayer3(MyLogger ml, int nrCons, double secondsToThink, int minRated) {
		super(ml, "EAM3");
		eamaRater = new EamaRater(nrCons,secondsToThink, minRated);
		setupLogger();
		eamaRater.setAutoDepthLimit(true);
	}

	@Override
	public String getSelfDescription() {
		return "EamaPlayer3: nrCons " + eamaRater.getNrCons() + ", secondsToThink " + secondsToThink + ", minRated " + eamaRater.getMinRated() + ", initialNeed " + iNeed + "," + opNeed + ", " + eamaRater.descriptionString();
	}
	
	private void setupLogger() {
		logger = Logger.getLogger("oblevo.schnapsen.rating.eama");
		FileHandler fh = null;
		try {
			// Appends (true) to a log file named by the current date, opened once and shared by all
			// instances. On IOException the trace is printed and the logger keeps working without this file.
			synchronized (EamaPlayer3.class) {
				if (sharedFileHandler == null) {
					fh = new FileHandler("log/eama3-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
					fh.setFormatter(new OneLineLogFormatter());
					logger.addHandler(fh);
					sharedFileHandler = fh;
				}
			}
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
		// Natural order followed by reverse gives descending order, putting the best-rated action
		// at index 0; an empty list would make get(0) throw.
		Collections.sort(eamaPlayersActions);
		Collections.reverse(eamaPlayersActions);
		logger.log(Level.INFO,eamaPlayersActions.toString());
		EamaValuePlayersAction best = eamaPlayersActions.get(0);
		// A null second (for example a single legal action) skips the EAM-only check below.
		EamaValuePlayersAction second = best.secondBest(eamaPlayersActions);
		if (second != null && best.getEamaValue().differentAsEamOnly(second.getEamaValue())) {
			nrOfDecisionsOnEamOnly++;
			eamaRater.writeTree();
			logger.log(Level.FINE,"Different by EAM (" + nrOfDecisionsOnEamOnly + "/" + nrOfDecisions + ") only: " + best + " > " + second);
		}
		return best.getPlayersAction();
	}

	
	@Override
	public void weightActions() {

		// mark actions that take the player past 65 points
		for (SimplePlayersAction pa:sit.getPas()) {
			// Leading, with no lead card set: a marriage worth 20 on top of 50 points gives 70 >
			// 65, so the action is a checkout.
			if (!sit.getS().lcSet() && pa.mariageValue()+getPoints()>65) {
				pa.setCheckout(true);
				continue;
			}
			// Responding: when leadersTrick is false, both cards' nval join the player's points,
			// e.g. 50 + 11 + 10 = 71 > 65, a checkout.
			if (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), turnup) &&  pa.card().nval + sit.getS().getTrick().getLc().nval + getPoints() >65) {
				pa.setCheckout(true);
				continue;
			}
			pa.setCheckout(false);
				
		}
		eamaPlayersActions = ActionFactory.eamaValueListFromSimpleList(sit.getPas());
		logger.log(Level.FINER,"Rating over: " + sit.getOppCards());
		// The rater needs the current Situation and both needs before runWeighting writes values
		// into the list.
		eamaRater.init(sit, iNeed, opNeed);
		long startingTime = System.currentTimeMillis();
		eamaRater.runWeighting(eamaPlayersActions);
		logger.log(Level.FINE, "Time Thought: " + ((System.currentTimeMillis() - startingTime)/1000.0));
	}

	@Override
	public void notifyAction(PlayersAction pa) {
		if (sit == null) {
			// Created lazily, so an opponent's move that comes before any Situation exists still
			// has somewhere to be recorded.
			sit = new Situation(this);
		}
		sit.playHerActionOPPM(pa);
	}
}
