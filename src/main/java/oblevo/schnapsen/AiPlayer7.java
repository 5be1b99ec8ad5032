/*
 * Works like AiPlayer5 with a single consideration count, the second count being fixed at 1, and
 * takes its weights from favgr's fair action list. favgr does all rating, and the setters for
 * cycle style and think time forward to it.
 */
package oblevo.schnapsen;

import java.util.Collections;
import java.util.List;

import oblevo.schnapsen.rating.FairAvgRater;
import oblevo.schnapsen.util.MyLogger;

public class AiPlayer7 extends AvgPlayerOPPM {

	private static final long serialVersionUID = 107;
	private final int minRated;
	private final FairAvgRater favgr;

	public AiPlayer7(MyLogger ml, int nrConsQ1, double ttth) {
		this(ml, nrConsQ1, ttth, 0);
	}

	public AiPlayer7(MyLogger ml, int nrConsQ1, double ttth, int minRated) {
		super(ml, nrConsQ1, 1, (int) (ttth * 1000));
		// The inherited rater is ended, and all rating goes through favgr from here on.
		avgr.end();
		favgr = new FairAvgRater(ml, nrConsQ1, 1, (int) (ttth * 1000));
		favgr.setCycstyle(100002);
		this.minRated = minRated;
		disableNeed();
		setName("P7m" + minRated);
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
		List<SimplePlayersAction> spal = favgr.getFairSimplePlayersActionList();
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
