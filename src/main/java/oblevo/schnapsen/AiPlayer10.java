/*
 * An average-rating player with its rater set to cycle style 100002 and rating version 2. It
 * weights and sorts actions from bounded payoff averages, then plays either the best or a weighted
 * random action. When the chosen action closes the deck, it keeps a copy of the action and the
 * forcible result bounds at that moment. notifyPointsScored logs these with the scored points and
 * resets them.
 */
package oblevo.schnapsen;

import java.util.Collections;

import oblevo.schnapsen.util.MyLogger;

public class AiPlayer10 extends AvgPlayerOPPM {

	private static final long serialVersionUID = 107;
	private final int minRated;
	private SimplePlayersAction iclosed;
	private int worstForcibleAtClosing;
	private int bestForcibleAtClosing;

	public AiPlayer10(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth) {
		this(ml, nrConsQ1, nrConsQ2, ttth, 0);
	}

	public AiPlayer10(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth, int minRated) {
		// Converts the time to think from seconds to whole milliseconds, so 1.5 becomes 1500 and
		// fractions of a millisecond are truncated.
		super(ml, nrConsQ1, nrConsQ2, (int) (ttth * 1000));
		avgr.setCycstyle(100002);
		avgr.setRatingVersion(2);
		this.minRated = minRated;
		disableNeed();
		setName("Ai10");
		iclosed = null;
		// These are the reset values that notifyPointsScored restores after each scoring.
		worstForcibleAtClosing = -4;
		bestForcibleAtClosing = 4;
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
		PlayersAction ret;
		if (chooseMax)
			ret = sit.getBestAction();
		else
			ret = sit.getWeightedRandomAction();
		// Each closing choice overwrites the record, so only the last closing before the next
		// notifyPointsScored is logged. The worst bound is the negated best forcible result for
		// player 1.
		if (ret.close) {
			iclosed = ((SimplePlayersAction) ret).cloneSimplePlayersAction();
			worstForcibleAtClosing = -sit.getS().bestForcibleResult(1);
			bestForcibleAtClosing = sit.getS().bestForcibleResult(0);
		}
		return ret;
	}

	@Override
	public void notifyPointsScored(int p) {
		// Logs "name CW:action,points,worst,best" only if a closing was recorded. The reset runs
		// on every call.
		if (iclosed != null)
			ml.println(30, name + " CW:" + iclosed.toParsefriendlyString() + "," + p + ","
					+ worstForcibleAtClosing + "," + bestForcibleAtClosing);
		this.iclosed = null;
		this.worstForcibleAtClosing = -4;
		this.bestForcibleAtClosing = 4;
	}

}
