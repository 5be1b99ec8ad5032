package oblevo.schnapsen;

import oblevo.schnapsen.util.MyLogger;

/**
 * Averaging Player with OpponentModeling. Averages the results over many perfect information games taking the other player's information into account.
 * Uses many consumers to evaluate.
 */
 public class AvgPlayerOPPM extends AvgPlayer  {
	 private static final long serialVersionUID = 107L;

	 public AvgPlayerOPPM(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth) {
		super(ml, nrConsQ1, nrConsQ2, ttth);
		// This replaces the name "AvgP" set by the superclass. Subclasses replace it again.
		setName("OPPM");
	 }	 
	 
	@Override
	public String getSelfDescription() {
		return super.getSelfDescription() + ", minial op modeling";
	}
	@Override
	public void notifyAction(PlayersAction pa) {
		if (sit == null) {
			// create the situation lazily on the first notification
			sit = new Situation(this);
		}
		// Opponent actions go through the opponent-modeling variant so her moves inform the
		// rating.
		sit.playHerActionOPPM(pa);
	 }
	 
	}
