/*
 * Extends a copied PlayersAction with three probabilities, presumed, minimal and tie-breaking,
 * fixed at construction. toString appends them with at most five decimals, for example
 * (action,0.5,0.25,1).
 */
package oblevo.schnapsen.rating.pieamc.kbpsv4b;

import java.text.DecimalFormat;

import oblevo.schnapsen.PlayersAction;

public class EamK4BPlayersAction extends PlayersAction {

	public static final long serialVersionUID = 1L;

	private static final DecimalFormat df = new DecimalFormat("0.#####");

	protected final double presumedProbability;
	protected final double minimalProbability;
	protected final double tiebreakingProbability;

	public EamK4BPlayersAction(PlayersAction pa, double presumedProbability, double minimalProbability, double tiebreakingProbability) {
		super(pa);
		this.presumedProbability = presumedProbability;
		this.minimalProbability = minimalProbability;
		this.tiebreakingProbability = tiebreakingProbability;
	}
	@Override
	public String toString() {
		return "("+super.toString()+","+df.format(presumedProbability)+","+df.format(minimalProbability)+","+df.format(tiebreakingProbability)+")";
	}
	

}
