/*
 * Adds a double weight to a PlayersAction, starting at 0.0 in every constructor, and orders
 * actions by it. Static helpers work on lists of these actions: they total the weights, pick the
 * best, weigh the best closing action against the best non-closing one, copy weights between lists
 * matched by equalsUpToCO, and join the actions into one '|' separated string.
 */
package oblevo.schnapsen;

import java.util.List;

// PlayersAction convenience class that implements the Weight interface.

public class SimplePlayersAction extends PlayersAction implements Weight {
	private static final long serialVersionUID = 110L;
	
	private double weight;
	
	public SimplePlayersAction() { super(); weight=0.0; }
	public SimplePlayersAction(Card c) { super(c); weight=0.0; }
	public SimplePlayersAction(boolean close, Card c) { super(close, c); weight=0.0; }
	public SimplePlayersAction(boolean extj, boolean close, Card c) { super(extj, close, c); weight=0.0; }
	public SimplePlayersAction(boolean extj, boolean close, int mariage, Card c, boolean checkout) {
		super(extj, close, mariage, c, checkout);
		weight=0.0;
	}
	public SimplePlayersAction(PlayersAction pa) { super(pa); weight=0.0; }
	public SimplePlayersAction(String s) { super(s); weight=0.0; }

	/**
	 * Copies the five action fields through the full constructor, then carries the weight over.
	 */
	public SimplePlayersAction cloneSimplePlayersAction() {
		SimplePlayersAction ret = new SimplePlayersAction(extj, close, mariage, c, checkout);
		ret.setWeight(weight);
		return ret;
	}
	
	public void setWeight(double weight) { this.weight = weight; }
	public double getWeight() { return weight; }
	
	// orders by weight
	public int compareTo(Weight o) { 
		if (this.getWeight() < o.getWeight()) { return -1; }
		if (this.getWeight() > o.getWeight()) { return 1; }
		return 0;
	}
	
	public String toString() { return "(" + actionString() + ", " + Conf.weightf.format(weight) + ")"; }
	public String toShortString() { return actionString() + "," + Conf.weightf.format(weight); }
	public String toParsefriendlyString() { return actionString() + "," + weight; }
	
	// identity without weight
	public boolean actionIs(PlayersAction p) {
		if (extj != p.extj) { return false; }
		if (close != p.close) { return false; }
		if (mariage != p.mariage) { return false; }
		if (!c.equals(p.card())) { return false; }
		return true;
	}
	
	// parse-friendly strings of all actions, separated by '|'
	public static String makeParsefriendlyString(List<SimplePlayersAction> l) { 
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			ret.append(l.get(i).toParsefriendlyString());
			if (i < l.size()-1) { ret.append('|'); }
		}
		return ret.toString();
	}
	
	/**
	 * An empty list sums to 0.
	 */
	public static double sumOfWeights(List<SimplePlayersAction> l) {
		double ret = 0;
		for (SimplePlayersAction spa : l) {
			ret += spa.getWeight();
		}
		return ret;
	}
	
	/**
	 * Only dest entries matched by some src entry change; the rest keep their weight.
	 */
	public static void copyWeights(List<SimplePlayersAction> src, List<SimplePlayersAction> dest) {
		// update weights in dest where necessary
		for (SimplePlayersAction spa : src) {
			updateWeight(dest, spa);
		}
	}
	/**
	 * Stops at the first equalsUpToCO match, so a duplicate further on keeps its weight.
	 */
	public static void updateWeight(List<SimplePlayersAction> list, SimplePlayersAction src) { 
		for (SimplePlayersAction spa : list) {
			if (spa.equalsUpToCO(src)) { spa.setWeight(src.getWeight()); return; } 
		}
	}
	
	// returns spa with highest weight
	public static SimplePlayersAction getBest(List<SimplePlayersAction> list) {
		// The strict comparison keeps the earlier action on a tie; an empty list gives null.
		SimplePlayersAction ret = null;
		for (SimplePlayersAction spa : list) {
			if (ret == null || ret.weight < spa.weight) { ret = spa; }
		}
		return ret;
	}
	
	/**
	 * Ties go to non-closing: it returns true only when the best closing weight is strictly
	 * higher.
	 */
	public static boolean closingIsBetter(List<SimplePlayersAction> list) {
		// assumes the list holds both closing and non-closing actions
		SimplePlayersAction bestClosing = null;
		SimplePlayersAction bestNonclosing = null;
		for (SimplePlayersAction spa : list) {
			if (spa.close) { 
				if (bestClosing == null || bestClosing.weight < spa.weight) { bestClosing = spa; }
			} else { 
				if (bestNonclosing == null || bestNonclosing.weight < spa.weight) { bestNonclosing = spa; }
			}
		}
		return bestNonclosing.weight < bestClosing.weight;
	}

}
