/*
 * Picks a move by averaging simulated game outcomes. weightActions marks each action that would
 * take the player above 65 points, has the AvgRater rate the situation, stores each action's
 * average payoff as its weight, then sorts the actions. chooseAction takes the best action, or a
 * weighted random one when chooseMax is false. The setters keep the rater's think time in step
 * with secondsToThink.
 */
package oblevo.schnapsen;

import java.util.Collections;

import oblevo.schnapsen.rating.AvgRater;
import oblevo.schnapsen.rating.PayoffActionList;
import oblevo.schnapsen.util.MyLogger;

/**
 * New Averaging Player. Averages the results over many perfect information games the other player has also perfect information.
 * Uses many consumers to evaluate.
 */
public class AvgPlayer extends AiPlayer {
	 private static final long serialVersionUID = 107L;
	 protected AvgRater avgr;
	protected boolean chooseMax; 
	protected PayoffActionList pal;
	
	 public AvgPlayer(MyLogger ml) {
		this(ml, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, Conf.TIME_TO_THINK);
	 }	 
	 public AvgPlayer(MyLogger ml, int ttth) {
		this(ml, Conf.NR_OF_CONSUMERS_Q1, Conf.NR_OF_CONSUMERS_Q2, ttth);
	 }
	 public AvgPlayer(MyLogger ml, int nrConsQ1, int nrConsQ2) {
		this(ml, nrConsQ1, nrConsQ2, Conf.TIME_TO_THINK);
	 }
	 /**
	  * Thread counts of zero or below fall back to the Conf defaults. ttth is in milliseconds, so
	  * 1500 gives 1.5 seconds.
	  */
	 public AvgPlayer(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth) {
		 super(ml, "AvgP");
		 int nCQ1, nCQ2;
		 if (nrConsQ1 <= 0) nCQ1 = Conf.defaultOpenThreads(); else nCQ1 = nrConsQ1;
		 if (nrConsQ2 <= 0) nCQ2 = Conf.defaultClosedThreads(); else nCQ2 = nrConsQ2;
		 secondsToThink = ((double) ttth) / 1000.0;
		 avgr = new AvgRater(ml, nCQ1, nCQ2, ttth);
		 chooseMax = true;
	 }

	/* (non-Javadoc)
	 * @see oblevo.schnapsen.AiPlayer#getSelfDescription()
	 */
	@Override
	public String getSelfDescription() {
		return super.getSelfDescription() + ", chooseMax: " + chooseMax + ", " + avgr.getSelfDescription();
	}
	 public void setCycstyle(int cycstyle) {
		 avgr.setCycstyle(cycstyle);
	 }
	/* (non-Javadoc)
	 * @see oblevo.schnapsen.Player#setSecondsToThink(double)
	 */
	@Override
	public void setSecondsToThink(double secondsToThink) {
		 this.secondsToThink = secondsToThink;
		 avgr.setTtth((int) (secondsToThink * 1000.0));
	 }
	 public void setTtth(int ttth) {
		 this.secondsToThink = ((double) ttth / 1000.0);
		 avgr.setTtth(ttth);
	 }
	 public boolean setRatingVersion(int ratingVersion) {
		 return avgr.setRatingVersion(ratingVersion);
	 }
	 public void setChooseMax(boolean cm) {
		 this.chooseMax = cm;
	 }
	 public PlayersAction chooseAction() {
		if (this.chooseMax)
			return sit.getBestAction();
		else 
			return sit.getWeightedRandomAction();
	 }

	 public void weightActions() {
		 for (SimplePlayersAction pa : sit.getPas()) {
			// check out if this action gets us beyond 65 points
			 if (!sit.getS().lcSet() && (pa.mariageValue() + this.getPoints() > 65)) {
				 pa.setCheckout(true);
				 continue;
			 }
			 // When following, it counts only if the leader does not take the trick. For example,
			 // a led ace (11) plus our ten (10) plus 50 points gives 71.
			 if (sit.getS().lcSet() && !Trick.leadersTrick(sit.getS().getTrick().getLc(), pa.card(), this.turnup)
					 && (pa.card().nval + sit.getS().getTrick().getLc().nval + this.getPoints() > 65)) {
				 pa.setCheckout(true);
				 continue;
			 }
			pa.setCheckout(false);
		 }
		 ml.println(100, "Rating over: " + sit.getOppCards());
		 avgr.init(sit);
		 pal = avgr.makePayoffActionList(0);
		 // Index i of the payoff list is read as index i of the actions, so both must keep the
		 // same order. Sorting waits until every weight is set.
		 for (int i = 0; i < sit.getPas().size(); i++) {
			 sit.getPas().get(i).setWeight(pal.getPV(i).average());
		 }
		 Collections.sort(sit.getPas());
		 ml.println(30, sit.getPas());
	 }
	 /**
	  * pal is assigned in weightActions, so this method and the gnuplot writers need a prior call.
	  */
	 public int worldsRated() {
		 return (int) pal.getOpenLength();
	}
	@Override
	public void end() {
		avgr.end();
	}
	public void writeRunningAveragesGnuplotFile(String filename) {
		pal.writeRunningAveragesToGnuplotFile(filename);
	}
	public void writeGnuplotFile(String filename) {
		pal.writeToGnuplotFile(filename);
	}
}
