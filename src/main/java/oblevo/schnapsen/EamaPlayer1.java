/*
 * Runs a Schnapsen AI player that weights each legal action with an EamaRater, writing the weights
 * straight onto the situation's SimplePlayersAction list. weightActions first flags the actions
 * that would at once lift the player's points above 65. It then initializes the rater with the
 * situation and both need values, runs the weighting and sorts the list. chooseAction returns
 * sit.getBestAction(), so weightActions must run before it. notifyAction creates the Situation
 * lazily on the first action it receives.
 */
package oblevo.schnapsen;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import oblevo.schnapsen.rating.eama.EamaRater;
import oblevo.schnapsen.util.MyLogger;

public class EamaPlayer1  extends AiPlayer implements SimsTableUser{
	private static final long serialVersionUID = 107L;

	protected EamaRater eamaRater;
	private Logger logger;
	/**
	 * Static, so one handler serves all instances.
	 */
	private static FileHandler fileHandler;
	
	public EamaPlayer1(MyLogger ml, int nrCons, double secondsToThink, int minRated) {
		super(ml,"EAM1");
		this.eamaRater=new EamaRater(nrCons, secondsToThink, minRated);
		setupLogger();
	}

	private void setupLogger() {
		// Shares its logger name with EamaPlayer2. Only the first instance adds a file handler to
		// that logger, and that file receives every instance's records.
		logger = Logger.getLogger("oblevo.schnapsen.rating.eama");
		// The class lock keeps two concurrent constructors from both creating a handler. If
		// creation fails, fileHandler stays null and the next instance tries again.
		synchronized (EamaPlayer1.class) {
			if (fileHandler==null) {
				FileHandler fh=null;
				try {
					fh = new FileHandler("log/eama1-" + Conf.logfileDateFormat.format(new Date()) + ".log", true);
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
					logger.setLevel(Level.FINE);
					fileHandler=fh;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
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
		return sit.getBestAction();
	}
	
	@Override
	public void weightActions() {
		// mark the actions that immediately reach more than 65 points
		for (SimplePlayersAction pa : sit.getPas()) {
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
			// Every action that does not qualify is reset, so flags from an earlier call do not
			// linger.
			pa.setCheckout(false);
		}
		
		this.logger.log(Level.FINER, "Rating over: "+sit.getOppCards());
		// init must come before runWeighting so the rater sees this turn's situation and needs.
		eamaRater.init(sit, iNeed, opNeed);
		eamaRater.runWeighting(sit.getPas());
	
		Collections.sort(sit.getPas());
		
		logger.log(Level.FINE, sit.getPas().toString());
	}
	
	@Override
	public void notifyAction(PlayersAction pa) {
		if (sit==null) {
			sit=new Situation(this);
		}
		sit.playHerActionOPPM(pa);
	}
}
