/*
 * Models the talon: 20 face-down stack slots, a turnup slot, and one slot per player that takes
 * the turnup card when the stack is closed. Cards leave through the top-card position, which falls
 * back to the turnup once the stack is empty and returns null once the stack has been closed. fan
 * adds offsets to the stack cards' destinations; update and draw handle the stack cards beyond the
 * first only while isFanned is true. The turnup card is normally drawn beneath everything, but it
 * is drawn last while captured at top[0]'s angle.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;

public class UIStackBlock extends UICardPositionBlock {
	
	private static final long serialVersionUID = 1L;
	
	public static final float
		turnupAngle = -(float) Math.PI * 3 / 2,
		fanningStep = 2 * UIObject.PI / 28;
	
	private UICardPosition[] top;
	private UICardPosition bottom;

	public UIStackBlock() {
		// with stack and turnup
		super(20);
		bottom = new UICardPosition();
		top = new UICardPosition[2];
		top[0] = new UICardPosition();
		top[1] = new UICardPosition();
	}
	
	public void setTurnupPositions(float x, float y) {
		bottom.setPosition(x, y, turnupAngle);
		top[0].setPosition(x, y, -5.061455f);
		top[1].setPosition(x, y, -4.363323f);
	}
	
	public UICardPosition getTurnup() {
		return bottom;
	}
	
	/**
	 * player must be 0 or 1; it selects which of the two top slots takes the turnup card.
	 */
	public void closeStack(int player) {
		UICard bm = bottom.getUICard();
		bottom.free();
		top[player].set(bm);
	}
	
	/**
	 * Locks handBlock so no other code synchronized on it sees the hand midway through the swap;
	 * the hand slot holding c gets the turnup card with the given face, and the turnup slot gets
	 * c.
	 */
	public void exchangeTurnupCard(UICard c, UICardPositionBlock handBlock, boolean faceup) {
		synchronized (handBlock) {
			// switch c and bottom
			UICard t = c;
			for (UICardPosition uicp : handBlock) {
				if (uicp.getUICard() == c) {
					uicp.set(bottom.getUICard());
					uicp.getUICard().setFaceup(faceup);
				}
			}
			bottom.set(t);
		}
	}
	
	/**
	 * Only a card whose getCard() is still null is swapped for the pool's card for cs, and the new
	 * card is then jumped at its slot.
	 */
	public void setTopCard(String cs, CardAndBarrelPool cabp) {
		UICardPosition uicp = getTopCardPosition();
		UICard toSet = uicp != null ? cabp.getCardInReturn(cs, uicp.getUICard()) : null;
		if (
			uicp != null &&
			uicp.getUICard() != null && uicp.getUICard().getCard() == null &&
			toSet != null
		) {
			uicp.set(toSet);
			uicp.jump();
		}
	}
	
	/**
	 * Returns the highest occupied stack slot, or null when the stack is empty.
	 */
	public UICardPosition topOfTurnedDown() {
		for (int i = 19; i >= 0; --i) {
			if (get(i).isOccupied()) return get(i);
		}
		return null;
	}
	
	/**
	 * True as soon as either top slot holds a card, that is, after closeStack.
	 */
	public boolean wasManuallyClosed() {
		if (!top[0].isOccupied() && !top[1].isOccupied()) {
			return false;
		}
		return true;
	}
	
	public UICardPosition getTopCardPosition() {
		if (wasManuallyClosed()) {
			return null;
		}
		UICardPosition uicp;
		if ((uicp = topOfTurnedDown()) != null) {
			return uicp;
		}
		if (bottom.isOccupied()) {
			return bottom;
		}
		return null;
	}
	
	/**
	 * Moves the current top card to the turnup slot face up; it does nothing after closing or when
	 * nothing is left.
	 */
	public void dealTurnup() {
		UICardPosition top = getTopCardPosition();
		if (top != null) {
			UICard uic = top.getUICard();
			if (uic != null) {
				top.free();
				bottom.set(uic);
				uic.setFaceup(true);
			}
		}
	}
	
	/**
	 * Offsets add to the current destinations, so calling fan twice doubles the spread; card i
	 * moves right by i·width/17 and turns by i·π/28, so card 2 turns by π/14.
	 */
	public boolean fan() {
		if (!get(0).isOccupied()) return false;
		for (int i = 0; i < size(); ++i) {
			UICard c;
			if ((c = get(i).getUICard()) != null) {
				c.addToDestination(UIGeometry.nStackArea.width() / 17f * i, 0, fanningStep / 2 * i);
			}
		}
		return true;
	}
	
	/**
	 * Calls setDestination on every stack slot; the turnup and top slots are left alone.
	 */
	public void unFan() {
		for (UICardPosition uicp : this) {
			uicp.setDestination();
		}
	}
	
	/**
	 * Reports false only when the stack is empty, or when its top card is both at its destination
	 * and at its own slot; a card still moving therefore counts as fanned.
	 */
	public boolean isFanned() {
		if (!get(0).isOccupied()) return false;
		UICardPosition totdp = topOfTurnedDown();
		UICard totd = totdp.getUICard();
		if (totd.inEndPosition() && totd.inEndPosition(totdp.getPosition())) return false; 
		return true;
	}
	
	@Override
	public void setAllDestinations() {
		super.setAllDestinations();
		bottom.setDestination();
		top[0].setDestination();
		top[1].setDestination();
	}
	
	public boolean update(float maxDist) {
		boolean ret = false;
		UICard uic;
		if (
			(uic = top[0].getUICard()) != null &&
			!uic.isCaptured()
		) {
			if (uic.move(maxDist)) ret = true;
		}
		if (
			(uic = top[1].getUICard()) != null &&
			!uic.isCaptured()
		) {
			if (uic.move(maxDist)) ret = true;
		}
		// Resting stack cards are not moved; only while fanned or moving do they take their steps.
		if (isFanned()){
			for (UICardPosition uicp : this) {
				if (
					(uic = uicp.getUICard()) != null &&
					!uic.isCaptured()
				) {
					if (uic.move(maxDist)) ret = true;
				}
			}
		}
		if (
			(uic = bottom.getUICard()) != null &&
			!uic.isCaptured()
		) {
			if (uic.move(maxDist)) ret = true;
		}
		return ret;
	}
	
	public void draw(Graphics2D g) {
		UICard uic;
		// The turnup card is drawn first, under the stack, except while it is captured at top[0]'s
		// angle.
		if (
			(uic = bottom.getUICard()) != null && (
				!uic.isCaptured() || uic.getCurrentAngle() != -5.061455f
			)
		) uic.draw(g);
		if ((uic = get(0).getUICard()) != null) uic.draw(g);
		if (isFanned()) {
			// Draws upward from slot 1 and stops at the first empty slot.
			for (int i = 1; i < size() && (uic = get(i).getUICard()) != null; ++i) {
				uic.draw(g);
			}
		}
		if ((uic = top[0].getUICard()) != null) uic.draw(g);
		if ((uic = top[1].getUICard()) != null) uic.draw(g);
		if (
			(uic = bottom.getUICard()) != null && 
			uic.isCaptured() && uic.getCurrentAngle() == -5.061455f
		) {
			// last card flies over top cards
			uic.draw(g);
		}
	}

	/**
	 * Frees the turnup and both top slots, fills all 20 stack slots with cards from the pool and
	 * jumps each one, and only then calls takeAllBack on the pool.
	 */
	public void reset(CardAndBarrelPool candbpool) {
		bottom.free();
		top[0].free();
		top[1].free();
		for (int i = 0; i < 20; ++i) {
			get(i).set(candbpool.getCard(null));
			get(i).jump();
		}
		candbpool.takeAllBack();
	}

}
