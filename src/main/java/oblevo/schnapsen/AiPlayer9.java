package oblevo.schnapsen;

import java.util.Collections;

import oblevo.schnapsen.util.MyLogger;

/**
 * New Averaging Player. Averages the results over many perfect information games taking the other player's information into account.
 * Uses many consumers to evaluate.
 */
 public class AiPlayer9 extends AvgPlayerOPPM  {
	 private static final long serialVersionUID = 107L;
	private final int minRated;


	public AiPlayer9(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth) {
		this(ml, nrConsQ1, nrConsQ2, ttth, 0);
	 }	

	public AiPlayer9(MyLogger ml, int nrConsQ1, int nrConsQ2, double ttth, int minRated) {
		// ttth is in seconds and becomes milliseconds here; the cast truncates, e.g. 1.5 gives
		// 1500 and 0.0015 gives 1.
		super(ml, nrConsQ1, nrConsQ2, (int) (ttth * 1000.0));
		 avgr.setCycstyle(100002);
		 // Rating version 2 is the only setting that differs from AiPlayer8.
		 avgr.setRatingVersion(2);
		 this.minRated = minRated;
		disableNeed();
		setName("AiP9");
	 }	 
	 
		/* (non-Javadoc)
	 * @see oblevo.schnapsen.AiPlayer#weightActions()
		 */
	 public void weightActions() {
		 for (SimplePlayersAction pa : sit.getPas()) {
			pa.setQualifyedCheckout(sit);
		 }
		 

		 ml.println(100, "Rating over: " + sit.getOppCards());
		 avgr.init(sit);
		 pal = avgr.makePayoffActionList(this.minRated);
		 // Index i of pal matches index i of sit.getPas(), so the weighting has to run before the
		 // sort reorders the actions.
		 for (int i = 0; i < sit.getPas().size(); i++) {
			 // The bounds are applied only when the respective need is not NEED_DISABLED.
			 if (iNeed != NEED_DISABLED.byteValue()) {
				 pal.getPV(i).upperBound(iNeed); //limit upper bound if we do not need points
			 }
			 if (opNeed != NEED_DISABLED.byteValue()) {
				 pal.getPV(i).lowerBound((byte) -opNeed); //limit lower bound if we do not need opponent to draw this trick
			 }
			 sit.getPas().get(i).setWeight(pal.getPV(i).average());
		 }
		 Collections.sort(sit.getPas());
		 ml.println(30, sit.getPas());
	 }
}
