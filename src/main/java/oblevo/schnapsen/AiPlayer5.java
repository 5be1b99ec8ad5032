/*
 * A player that rates actions through its own FairAvgRater, favgr, instead of the inherited avgr.
 * weightActions copies the weights of favgr's normalized action list onto the situation's actions
 * and sorts them. The setters for cycle style and think time forward to favgr.
 */
package oblevo.schnapsen;

import java.util.Collections;
import java.util.List;

import oblevo.schnapsen.rating.FairAvgRater;
import oblevo.schnapsen.util.MyLogger;

public class AiPlayer5 extends AvgPlayerOPPM {

	private static final long serialVersionUID = 107;
	private final int minRated;
	private final FairAvgRater favgr;

	public AiPlayer5(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth) {
		this(ml, nrConsQ1, nrConsQ2, ttth, 0);
	}

	public AiPlayer5(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth, int minRated) {
		super(ml, nrConsQ1, nrConsQ2, (int) (ttth * 1000));
		// The inherited rater is ended; from here on all rating goes through favgr.
		avgr.end();
		// favgr gets the same consideration counts and the think time in whole milliseconds.
		favgr = new FairAvgRater(ml, nrConsQ1, nrConsQ2, (int) (ttth * 1000));
		favgr.setCycstyle(100002);
		this.minRated = minRated;
		disableNeed();
		setName("P5m" + minRated);
	}

	@Override
	public void weightActions() {
		for (SimplePlayersAction pa : sit.getPas())
			pa.setQualifyedCheckout(sit);

		ml.println(100, "Rating over: " + sit.getOppCards());

		favgr.init(sit);
		// makePayoffActionLists must run before the list getters below read its results.
		favgr.makePayoffActionLists(minRated);
		pal = favgr.getFairPayoffActionList();
		List<SimplePlayersAction> spal = favgr.getNormalizedSimplePlayersActionList();
		SimplePlayersAction.copyWeights(spal, sit.getPas());

		Collections.sort(sit.getPas());
		ml.println(30, sit.getPas());
	}

	@Override
	public void setCycstyle(int cycstyle) {
		// Forwarded to favgr, which does the rating.
		favgr.setCycstyle(cycstyle);
	}

	@Override
	public void setSecondsToThink(double secondsToThink) {
		super.setSecondsToThink(secondsToThink);
		favgr.setTtth((int) (secondsToThink * 1000.0));
	}

	@Override
	public void setTtth(int ttth) {
		super.setTtth(ttth);
		favgr.setTtth(ttth);
	}

	@Override
	public void end() {
		favgr.end();
	}

}
