/*
 * An average-rating player that always plays the best-rated action, but can override the first
 * closing choice in each game. The first time the best action closes, it records a copy and the
 * forcible bounds. If the action's weight is below closingThreshold, it plays the best non-closing
 * action instead. notifyPointsScored logs the record and clears it so the next game starts fresh.
 * The setters change time, minRated and threshold between decisions.
 */
package oblevo.schnapsen;

import java.util.Collections;

import oblevo.schnapsen.util.MyLogger;

public class AiPlayer11 extends AvgPlayerOPPM {

	private static final long serialVersionUID = 107;
	private int minRated;
	private double closingThreshold;
	private SimplePlayersAction firstThoughtOnClosing;
	private int worstForcibleAtClosing;
	private int bestForcibleAtClosing;

	public AiPlayer11(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth) {
		// The defaults are minRated 0 and closingThreshold -4.
		this(ml, nrConsQ1, nrConsQ2, ttth, 0, -4);
	}

	public AiPlayer11(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth, int minRated, double closingThreshold) {
		super(ml, nrConsQ1, nrConsQ2, (int) (ttth * 1000));
		avgr.setCycstyle(100002);
		avgr.setRatingVersion(2);
		this.minRated = minRated;
		this.closingThreshold = closingThreshold;
		disableNeed();
		setName("AI11");
		firstThoughtOnClosing = null;
		worstForcibleAtClosing = -4;
		bestForcibleAtClosing = 4;
	}

	public void setTimeToThink(double timeToThink) {
		// Converts seconds to whole milliseconds before passing them on.
		super.setTtth((int) (timeToThink * 1000));
	}

	@Override
	public void setMinRated(int minRated) {
		this.minRated = minRated;
	}

	public void setClosingThreshold(double closingThreshold) {
		this.closingThreshold = closingThreshold;
	}

	@Override
	public void weightActions() {
		for (SimplePlayersAction pa : sit.getPas())
			pa.setQualifyedCheckout(sit);

		ml.println(100, "Rating over: " + sit.getOppCards());

		avgr.init(sit);
		pal = avgr.makePayoffActionList(minRated);

		for (int i = 0; i < sit.getPas().size(); i++) {
			if (iNeed != NEED_DISABLED.byteValue())
				pal.getPV(i).upperBound((byte) iNeed);
			if (opNeed != NEED_DISABLED.byteValue())
				pal.getPV(i).lowerBound((byte) (-opNeed));
			sit.getPas().get(i).setWeight(pal.getPV(i).average());
		}
		Collections.sort(sit.getPas());
		ml.println(30, sit.getPas());
	}

	@Override
	public PlayersAction chooseAction() {
		PlayersAction ret = sit.getBestAction();
		// While a closing is already recorded, later closing choices are played without the
		// threshold check. Example: with threshold 0.5, a closing weighted 0.3 is replaced by the
		// best non-closing action, yet the closing action and its bounds are still what gets
		// logged.
		if (ret.close && firstThoughtOnClosing == null) { // only the first closing thought per game is considered
			firstThoughtOnClosing = ((SimplePlayersAction) ret).cloneSimplePlayersAction();
			if (((SimplePlayersAction) ret).getWeight() < closingThreshold)
				ret = sit.getBestNonClosingAction();
			worstForcibleAtClosing = -sit.getS().bestForcibleResult(1);
			bestForcibleAtClosing = sit.getS().bestForcibleResult(0);
		}
		return ret;
	}

	@Override
	public void notifyPointsScored(int p) {
		// Logs the first closing thought with the points scored, then clears it so the next game's
		// first closing is checked again.
		if (firstThoughtOnClosing != null)
			ml.println(30, name + " CW:" + firstThoughtOnClosing.toParsefriendlyString() + "," + p + ","
					+ worstForcibleAtClosing + "," + bestForcibleAtClosing);
		firstThoughtOnClosing = null;
		this.worstForcibleAtClosing = -4;
		this.bestForcibleAtClosing = 4;
	}

}
