/*
 * Holds the server's answer: a text summary of the rating run, the weighted list of actions, and
 * the chosen action. Fields are set once, but getWeightedActions hands out the stored list itself
 * rather than a copy. toString prints the chosen action, the info text and the list on separate
 * lines.
 */
package oblevo.schnapsen.net.rating;

import java.io.Serializable;
import java.util.ArrayList;

import oblevo.schnapsen.PlayersAction;
import oblevo.schnapsen.SimplePlayersAction;

public class RatingResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	private final String ratingInfo;
	private final ArrayList<PlayersAction> weightedActions;
	private final SimplePlayersAction chosenAction;
	
	public RatingResponse(String ratingInfo,
			ArrayList<PlayersAction> weightedActions,
			SimplePlayersAction chosenAction) {
		this.ratingInfo = ratingInfo;
		this.weightedActions = weightedActions;
		this.chosenAction = chosenAction;
	}

	public String getRatingInfo() {
		return ratingInfo;
	}

	public ArrayList<PlayersAction> getWeightedActions() {
		return weightedActions;
	}

	public SimplePlayersAction getChosenAction() {
		return chosenAction;
	}
	
	@Override
	public String toString() {
		return chosenAction+"\n"+
			ratingInfo+"\n"+
			weightedActions;
	}

}
