/*
 * Collects the actions the current player may take, parsed from a comma-separated line. It also
 * holds the single action being assembled and chosen in the GUI. The GUI edits workingcopy.
 * chooseAction accepts it if some listed action matches it through equalsUpToCO. After that,
 * action refers to the very same object as workingcopy, so later edits to the working copy also
 * change the chosen action. All methods lock on the instance, so reads and writes from different
 * threads see one consistent list.
 */
package oblevo.schnapsen.gui.util;

import java.util.ArrayList;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.PlayersAction;

public class ActionList {

	private ArrayList<PlayersAction> list = new ArrayList<PlayersAction>();
	private PlayersAction action = null;
	private PlayersAction workingcopy = new PlayersAction();
	private String mariageColor = null;

	public synchronized void clear() {
		list = new ArrayList<PlayersAction>();
		action = null;
		workingcopy = new PlayersAction();
		mariageColor = null;
	}

	public synchronized void addActions(String actionsline) {
		addActions(actionsline.split(","));
	}

	public synchronized void addActions(String[] stringlist) {
		for (String actionstring : stringlist) {
			list.add(new PlayersAction(actionstring));
		}
	}

	public synchronized ArrayList<PlayersAction> getActions() {
		// Returns a shallow copy, so the caller can iterate without holding the lock, but the
		// PlayersAction objects inside are shared.
		return (ArrayList<PlayersAction>) list.clone();
	}

	public synchronized boolean chooseAction() {
		for (PlayersAction listaction : list) {
			if (workingcopy.equalsUpToCO(listaction)) {
				action = workingcopy;
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans the whole list without stopping, so the last action that is neither a close nor a
	 * mariage is copied into workingcopy and marked for checkout.
	 */
	public synchronized boolean chooseAnyNonClosingNonMariageAndCheckout() {
		for (PlayersAction listaction : list) {
			if (!(listaction.close() || listaction.mariage())) {
				workingcopy.copyFrom(listaction);
				workingcopy.setCheckout(true);
				action = workingcopy;
			}
		}
		return action != null;
	}

	public synchronized boolean containsClosing() {
		for (PlayersAction listaction : list) {
			if (listaction.close()) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean containsTrumpjackExchange() {
		for (PlayersAction listaction : list) {
			if (listaction.exTJ()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On a match, remembers the colour for matchesMariageColor and returns that action's
	 * getMariage value. It returns 0 when no listed mariage has this colour.
	 */
	public synchronized int containsMariage(String color) {
		for (PlayersAction listaction : list) {
			if (listaction.mariage()
					&& Character.toString(listaction.getCardCol()).equals(color)) {
				mariageColor = color;
				return listaction.getMariage();
			}
		}
		return 0;
	}

	/**
	 * Relies on an earlier successful containsMariage call to have set mariageColor.
	 */
	public synchronized boolean matchesMariageColor(Card c) {
		return mariageColor.equals(Character.toString(c.col));
	}

	public synchronized PlayersAction getWorkingCopy() {
		return workingcopy;
	}

	public synchronized String getMariageColor() {
		return mariageColor;
	}

	/**
	 * Valid only after an action has been chosen.
	 */
	public synchronized String getChosenAction() {
		return action.toString();
	}

	/**
	 * A non-empty action list means the server expects this player to act.
	 */
	public synchronized boolean myTurn() {
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean actionChosen() {
		if (action != null) {
			return true;
		} else {
			return false;
		}
	}
}
