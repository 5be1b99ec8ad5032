/*
 * An average-rating player that rates the legal actions with the inherited rater avgr and turns
 * each action's payoff vector into a weight. It calls makePayoffActionList with minRated, bounds
 * each vector by the need limits when they are enabled, stores the average as the action's weight,
 * and sorts the actions by weight.
 */
package oblevo.schnapsen;

import java.util.Collections;

import oblevo.schnapsen.util.MyLogger;

public class AOBPlayer extends AvgPlayerOPPM {

	private static final long serialVersionUID = 107;
	private final int minRated;
	
	
	public AOBPlayer(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth) {
		super(ml,nrConsQ1,nrConsQ2,ttth);
		minRated=0;
		setName("AOBP");
	}
	
	public AOBPlayer(MyLogger ml, int nrConsQ1, int nrConsQ2, int ttth, int minRated) {
		super(ml,nrConsQ1,nrConsQ2,ttth);
		this.minRated=minRated;
		setName("AOB"+minRated);
	}

	@Override
	public String getSelfDescription() {
		return super.getSelfDescription() + ", minRated: "+minRated;
	} 
	
	
	@Override
	public void weightActions() {
		for (SimplePlayersAction pa : sit.getPas())
			pa.setQualifyedCheckout(sit);
		
		ml.println(100,"Rating over: "+sit.getOppCards());
		
		avgr.init(sit);
		pal=avgr.makePayoffActionList(minRated);
		
		// Index i pairs pal.getPV(i) with sit.getPas().get(i), so pal must list its vectors in the
		// same order as the situation's actions. Bounding by iNeed and -opNeed happens before the
		// average is taken.
		for (int i=0; i<sit.getPas().size(); i++) {
			if (iNeed != NEED_DISABLED) pal.getPV(i).upperBound((byte)iNeed);
			if (opNeed != NEED_DISABLED) pal.getPV(i).lowerBound((byte)(-opNeed));
			sit.getPas().get(i).setWeight(pal.getPV(i).average());
		}
		
		Collections.sort(sit.getPas());
		
		ml.println(30,sit.getPas());
	}
}
