/*
 * Runs a Schnapsen AI player that marks immediate checkouts on the situation's actions, then rates
 * a separate list of EamaValuePlayersAction built from them by ActionFactory. That list is rebuilt
 * on each weightActions call, and chooseAction takes its maximum. weightActions must therefore run
 * before chooseAction. The eama logger is shared by name with other players, and the class-wide
 * file handler is attached to it once.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import oblevo.schnapsen.rating.eama.EamaRater;
import oblevo.schnapsen.rating.eama.EamaValuePlayersAction;
import oblevo.schnapsen.util.MyLogger;

public class EamaPlayer2  extends AiPlayer implements SimsTableUser{
	private static final long serialVersionUID = 107L;

	protected EamaRater eamaRater;
	private Logger logger;
	private List<EamaValuePlayersAction> eamaPlayersActions;
	/**
	 * Static, created once per class under the class lock and shared by all instances.
	 */
	private static FileHandler eamaFileHandler;
	
	public EamaPlayer2(MyLogger ml, int nrCons, double secondsToThink, int minRated) {
		super(ml,"EAM2");
		this.eamaRater=new EamaRater(nrCons, secondsToThink, minRated);
		setupLogger();
	}

	private void setupLogger() {
		logger = Logger.getLogger("oblevo.schnapsen.rating.eama");
		FileHandler fh=null;
		try {
			synchronized (EamaPlayer2.class) {
				if (eamaFileHandler == null) {
					fh = new FileHandler("log/eama2-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
					fh.setFormatter(new SimpleFormatter());
					eamaFileHandler = fh;
				}
				// Removing before adding leaves the handler attached only once, however many
				// players are constructed. An IOException jumps past both calls and past setLevel.
				logger.removeHandler(eamaFileHandler);
				logger.addHandler(eamaFileHandler);
			}
			logger.setLevel(Level.FINE);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		logger.log(Level.FINE,"Logger setup!");
	}

	public void setRatingVersion(int i) {
		eamaRater.setRatingVersion(i);
	}

	@Override
	public void setCycstyle(int cycstyle) {
		eamaRater.setCycstyle(cycstyle);
	}

	@Override
	public PlayersAction chooseAction() {
		// Uses the natural ordering regardless of the earlier sort, and throws
		// NoSuchElementException if the list is empty.
		return Collections.max(eamaPlayersActions).getPlayersAction();
	}
	
	@Override
	public void weightActions() {
		// mark the actions that immediately reach more than 65 points
		for (SimplePlayersAction pa : sit.getPas()) {
			// The checkout rule is the same as in EamaPlayer1: a marriage while leading, or a
			// trick-winning reply, whose points push the player above 65.
			if (!sit.getS().lcSet()) {
				if (pa.mariageValue()+this.getPoints()>65) {
					pa.setCheckout(true);
					continue;
				}
			}
			else {
				if (!Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), this.turnup)) {
					if (pa.card().nval+sit.getS().getTrick().getLc().nval+this.getPoints()>65) {
						pa.setCheckout(true);
						continue;
					}
				}
			}
			// Non-qualifying actions are reset so no flag survives from an earlier turn.
			pa.setCheckout(false);
		}
		
		// The value list is built after the checkout flags are set, and weightActions rebuilds it
		// each time, so chooseAction only sees the latest rating.
		eamaPlayersActions=ActionFactory.eamaValueListFromSimpleList(sit.getPas());
		
		this.logger.log(Level.FINER, "Rating over: "+sit.getOppCards());
		eamaRater.init(sit, iNeed, opNeed);
		eamaRater.runWeighting(eamaPlayersActions);
	
		Collections.sort(eamaPlayersActions);
		
		logger.log(Level.FINE, eamaPlayersActions.toString());
	}
	
	@Override
	public void notifyAction(PlayersAction pa) {
		if (sit==null) {
			sit=new Situation(this);
		}
		sit.playHerActionOPPM(pa);
	}
}
