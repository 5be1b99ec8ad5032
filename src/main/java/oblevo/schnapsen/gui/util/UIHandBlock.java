/*
 * Manages a hand of five card slots plus one extra display slot that shows a single card apart
 * from the hand. Cards leave the hand for the display face up through display and return through
 * unDisplay. Any card that enters the hand, from the display or through takeCardFrom, is placed by
 * resort, which shifts neighbours to open a gap near a given x. update and draw treat the display
 * card together with the hand, and the display card is drawn last so it appears above the hand
 * cards.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;

public class UIHandBlock extends UICardPositionBlock {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds at most one card outside the five hand slots; its position survives free, so unDisplay
	 * can reuse its x to choose where the card goes back in.
	 */
	private UICardPosition partnerDisplay;
	
	public UIHandBlock() {
		super(5);
		partnerDisplay = new UICardPosition();
	}
	
	public void setPartnerDisplayPosition(float x, float y, float angle) {
		partnerDisplay.setPosition(x, y, angle);
	}
	
	/**
	 * Removes c from every slot that holds it, then inserts it near x; if no slot is free on
	 * either side of the insertion point, c is left unplaced.
	 */
	public void resort(UICard c, float x) {
		for (UICardPosition uicp : this) {
			if (uicp.getUICard() == c) {
				uicp.free();
			}
		}
		
		// l becomes the last index whose X is at most x and r the one after it; with slot X of 0.1
		// to 0.5 and x = 0.35, l = 2 and r = 3, and an x left of all slots keeps l = r = 0.
		int l = 0, r = 0;
		for (int i = 0; i < size(); ++i) {
			if (x >= get(i).getX()) {
				l = i;
				r = i + 1;
			}
		}	
		
		// When x lies at or past the last slot, both sides collapse onto that slot so the
		// right-hand search cannot start past the end.
		if (r >= size()) {
			r = l;
		}
		
		int from;
		// Prefers a free slot at or left of l: with slot 0 free and l = 2, slot 1 moves to 0, slot
		// 2 moves to 1, and c lands in slot 2.
		if ((from = leftPositionFree(l)) >= 0) {
			for (int i = from + 1; i <= l; ++i) {
				get(i-1).set(get(i).getUICard());
			}
			get(l).set(c);
		} else if ((from = rightPositionFree(r)) < size()) {
			// Otherwise cards from r up to the free slot each move one slot to the right, and c
			// takes slot r.
			for (int i = from - 1; i >= r; --i) {
				get(i+1).set(get(i).getUICard());
			}
			get(r).set(c);
		}
	}
	
	/**
	 * Returns the nearest unoccupied index at or below i, or -1 when there is none or i is
	 * negative.
	 */
	public int leftPositionFree(int i) {
		if (i < 0) return -1;
		for (int j = i; j >= 0; --j) {
			if (!get(j).isOccupied()) return j;
		}
		return -1;
	}
	
	/**
	 * Mirror of leftPositionFree: returns the nearest unoccupied index at or above i, or size() as
	 * the "none" marker.
	 */
	public int rightPositionFree(int i) {
		if (i > size() - 1) return size();
		for (int j = i; j < size(); ++j) {
			if (!get(j).isOccupied()) return j;
		}
		return size();
	}
	
	public boolean show(String card) {
		UICardPosition uicp = positionOf(card);
		if (uicp != null) {
			UICard uic;
			if ((uic = uicp.getUICard()) != null) {
				uic.faceup = true;
				return true;
			}
		}
		return false;
	}
	
	public boolean hide(String card) {
		UICardPosition uicp = positionOf(card);
		if (uicp != null) {
			UICard uic;
			if ((uic = uicp.getUICard()) != null) {
				uic.faceup = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only a card that is in the hand by reference is moved to the display, which also turns it
	 * face up.
	 */
	public boolean display(UICard dp) {
		for (UICardPosition uicp : this) {
			UICard c;
			if ((c = uicp.getUICard()) != null && c == dp) {
				uicp.free();
				partnerDisplay.set(c);
				c.setFaceup(true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the card to the hand face down, using the display's x as the insertion point.
	 */
	public boolean unDisplay(UICard dp) {
		UICard dc = partnerDisplay.getUICard();
		if (dc == dp) {
			dc.setFaceup(false);
			partnerDisplay.free();
			resort(dc, partnerDisplay.getX());
			return true;
		}
		return false;
	}
	
	/**
	 * Like the card-specific variant, but accepts whatever card is displayed and lets the caller
	 * choose its face.
	 */
	public boolean unDisplay(boolean faceup) {
		UICard dc = partnerDisplay.getUICard();
		if (dc != null) {
			dc.setFaceup(faceup);
			partnerDisplay.free();
			resort(dc, partnerDisplay.getX());
			return true;
		}
		return false;
	}
	
	/**
	 * Refuses when the hand is full or the source is empty; inserting at the right edge of the
	 * hand area places the new card as far right as free slots allow.
	 */
	public boolean takeCardFrom(UICardPosition uicp) {
		if (uicp != null && uicp.getUICard() != null && !isFull()) {		
			UICard uic = uicp.getUICard();
			uicp.free();
			resort(uic, UIGeometry.nHandArea.getRight());
			return true;
		}
		return false;
	}
	
	public void setAllDestinations() {
		super.setAllDestinations();
		partnerDisplay.setDestination();
	}
	
	public void freeAll() {
		super.freeAll();
		partnerDisplay.free();
	}
	
	/**
	 * Returns true if any hand card or the display card reported true from its move step; captured
	 * display cards are not moved.
	 */
	public boolean update(float maxDist) {
		UICard uic;
		boolean ret = false;
		if (super.update(maxDist)) ret = true;
		if (
			(uic = partnerDisplay.getUICard()) != null &&
			!uic.isCaptured()
		) {
			if (uic.move(maxDist)) ret = true;
		}
		return ret;
	}
	
	public void draw(Graphics2D g) {
		super.draw(g);
		UICard uic;
		if ((uic = partnerDisplay.getUICard()) != null) {
			uic.draw(g);
		}
	}

}
