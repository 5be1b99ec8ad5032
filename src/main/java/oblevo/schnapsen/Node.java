/*
 * Represents one point in a game-tree search for the player about to move. The constructor asks
 * ActionFactory for every action available to that player. getNext applies those actions one at a
 * time to a fresh clone of the game. getMax and getMin walk those children, rating each within a
 * lo/hi window and stopping early at a cutoff. The iterator is consumed by the walk, so after one
 * getMax or getMin a second call finds no children and returns its bound unchanged.
 */
package oblevo.schnapsen;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A node in the game tree.
 * 
 */
public class Node {
	private FiSchnapsen fs;
	private NodeInfo ni;
	private ArrayList<PlayersAction> pas;
	private ListIterator<PlayersAction> it;
	private boolean lead;
	private Player p;
	
	public Node(FiSchnapsen fs, NodeInfo ni, boolean lead) {
		this.fs = fs;
		this.ni= ni;
		pas = ActionFactory.createActionsForTree2(fs, fs.whosNext());
		it = pas.listIterator();
		this.lead = lead;
		if (lead)
			this.p = fs.getLeader();
		else
			this.p = fs.getReplyer();
	}
	
	public FiSchnapsen getNext() {
		if (it.hasNext()) {
			// The action is set on the player before cloneSchnapsen, so the child is built from
			// the state with this action chosen.
			p.setPlayersAction(it.next());
			FiSchnapsen ret = fs.cloneSchnapsen();
			if (lead) {
				ret.lead();
			} else {
				ret.reply();
				ret.finishTrick();
			}
			return ret;
		} else
			return null;
	}

	/**
	 * Returns hi as soon as a child reaches it. For example, with lo=0, hi=10 and children rated 3
	 * then 12, lo becomes 3 and the method returns 10.
	 */
	public int getMax(int lo, int hi) {
		FiSchnapsen n;
		while ((n = getNext()) != null) {
			int val = n.rate(lo, hi);
			if (val >= hi)
				return hi;
			if (val > lo) {
				lo=val;
			}
		}
		return lo;
	}
	
	/**
	 * Mirrors getMax: with lo=0, hi=10 and children rated 7 then -2, hi becomes 7 and the method
	 * returns 0.
	 */
	public int getMin(int lo, int hi) {
		FiSchnapsen n;
		while ((n = getNext()) != null) {
			int val = n.rate(lo, hi);
			if (val <= lo)
				return lo;
			if (val < hi) {
				hi=val;
			}
		}
		return hi;
	}
}
