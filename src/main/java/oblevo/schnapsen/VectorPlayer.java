package oblevo.schnapsen;

import java.util.Collections;
import java.util.Iterator;

import oblevo.schnapsen.rating.LimitedDepthVectorRater;
import oblevo.schnapsen.rating.PayoffActionList;
import oblevo.schnapsen.util.MyLogger;

public class VectorPlayer extends AiPlayer implements SimsTableUser {
	private static final long serialVersionUID = 107L;

	protected LimitedDepthVectorRater ldvr;
	protected PayoffActionList pal;

	/**
	 *
	 * @param ttth		thinking time in s
	 */
	public VectorPlayer (MyLogger ml, int nrCons, double ttth,int depth) {
		super (ml, "MIMA");
		ldvr = new LimitedDepthVectorRater (ml, nrCons, (int) (ttth*1000), depth);
		ldvr.setRatingstyle(5);
		ldvr.setCycstyle(2);
	}

	@Override
	public void setCycstyle (int cycstyle) {
		ldvr.setCycstyle (cycstyle);
	}

	public void setRatingstyle (int ratingstyle) {
		ldvr.setRatingstyle(ratingstyle);
	}

	@Override
	public PlayersAction chooseAction() {
		return sit.getBestAction();
	}

	public String weightSituationExtended(SituationExtended situationExtended, PlayersAction expectedSolution) {
		setSit(situationExtended);
		setNeed ((byte) situationExtended.getiNeed(), (byte) situationExtended.getOpNeed());
  	weightActions();
		if (expectedSolution != null) {
			SimplePlayersAction spa = null;
			Iterator <SimplePlayersAction> it = sit.getPas().listIterator ();
			while (it.hasNext()) {
				SimplePlayersAction candidate = it.next();
				if (candidate.actionIs (expectedSolution)) {
					it.remove();
					spa = candidate;
					break;
				}
			}
			if (spa != null) {
				sit.getPas().add (spa);
			}
		}
		Collections.sort(sit.getPas());
		Collections.reverse(sit.getPas());
		return sit.getPas().toString();
	}

	/**
	 * Rates the actions of the current situation with the limited depth vector rater.
	 */
	@Override
	public void weightActions() {
		// the actions are reset, since they may still hold values from a former calculation
		for (SimplePlayersAction pa : sit.getPas()) {
			pa.setQualifyedCheckout (sit);
		}
		ml.println (100, "Rating over: " + sit.getOppCards());
		ldvr.init (sit, iNeed, opNeed);
		ldvr.runWeighting(sit.getPas());
		Collections.sort (sit.getPas());      // the best action should now be at last position
		ml.println (30, sit.getPas());
	}

	@Override
	public void notifyAction (PlayersAction pa) {
		if (sit == null) {
			sit = new Situation (this);
		}
		sit.playHerActionOPPM (pa);
	}
}
