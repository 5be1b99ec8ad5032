/*
 * Holds the cards of won tricks and the cashed marriage barrels, and moves them between a stacked
 * view and a laid-out ("spread") view. cashTrick and cashMariage move pieces in from other
 * positions. showTricks sends them to open positions, pausing between cards, and hideTricks sends
 * them back. isSpread is worked out from the card positions on every call, and it decides whether
 * update animates the cards and whether draw paints every slot or only the first two. The barrels
 * live in a separate block, so freeAll, setAllDestinations, update and draw each handle both
 * blocks.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;

public class UITrickStackBlock extends UICardPositionBlock {
	private static final long serialVersionUID = 1L;

	/**
	 * Separate block for cashed marriage barrels; cashMariage fills its slots in iteration order.
	 */
	private UIBarrelPositionBlock barrelCashed;

	public UITrickStackBlock() {
		super(20);
		barrelCashed = new UIBarrelPositionBlock();
	}

	/**
	 * Out-of-range positions are ignored rather than thrown.
	 */
	public void setBarrelPosition(int position, float x, float y) {
		if (position < 0 || position >= barrelCashed.size())
			return;
		barrelCashed.get(position).setPosition(x, y, 0);
	}

	public void showTricks(UIOpenTrickPositions otp,
			long timeBetweenAnimationSteps) {
		// Blocks the calling thread for timeBetweenAnimationSteps after each card it moves; an
		// interrupt restores the flag and returns at once, leaving the barrels unmoved.
		for (int i = 0; i < 20; i++) {
			UICard uic = get(i).getUICard();
			if (uic != null) {
				uic.setDestination(otp.get(i));
				uic.setFaceup(true);
				try {
					Thread.sleep(timeBetweenAnimationSteps);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		// Open-trick indices 20 to 23 go to barrel slots 0 to 3.
		for (int i = 20; i < 24; i++) {
			UIBarrel uib = barrelCashed.get(i - 20).getBarrel();
			if (uib != null) {
				uib.setDestination(otp.get(i));
			}
		}
	}

	public void hideTricks() {
		for (UICardPosition uicp : this) {
			uicp.setDestination();
			UICard uic = uicp.getUICard();
			if (uic != null) {
				uic.setFaceup(false);
			}
		}
		for (UIBarrelPosition uibp : barrelCashed) {
			uibp.setDestination();
		}
	}

	@Override
	public void freeAll() {
		super.freeAll();
		for (UIBarrelPosition uibp : barrelCashed)
			uibp.free();
	}

	@Override
	public void setAllDestinations() {
		super.setAllDestinations();
		for (UIBarrelPosition uibp : barrelCashed)
			uibp.setDestination();
	}

	/**
	 * Cash trick into trick pile. 
	 * @return true if cashing successfull, false if not (no more place).
	 */
	public boolean cashTrick(UICardPosition lowerPosition,
			UICardPosition upperPosition) {
		UICard lc = lowerPosition.getUICard();
		UICard uc = upperPosition.getUICard();
		if (lc == null || uc == null)
			return false;
		// Takes the first free slot i that still has a slot after it, then puts the lower card at
		// i and the upper card at i + 1; with slots 0 to 3 full, the cards land in 4 and 5. The
		// source positions are freed before the cards move.
		for (int i = 0; i < size(); i++) {
			if (!get(i).isOccupied() && i + 1 < size()) {
				lowerPosition.free();
				upperPosition.free();
				lc.setFaceup(false);
				uc.setFaceup(false);
				
				get(i).set(lc);
				get(i + 1).set(uc);
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Cash mariage into trick pile.
	 * 
	 * @return true iff successfull.
	 */
	public boolean cashMariage(UIBarrelPosition uibp) {
		if (uibp.getBarrel() == null)
			return false;
		for (UIBarrelPosition bcp : barrelCashed) {
			if (!bcp.isOccupied()) {
				UIBarrel b =  uibp.getBarrel();
				uibp.free();
				bcp.set(b);
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the slots in order. It is false if slot 0 is empty or an empty slot comes first, and
	 * true as soon as a card is not at rest at its slot's position.
	 */
	public boolean isSpread() {
		if (!get(0).isOccupied())
			return false;
		for (UICardPosition uicp : this) {
			if (uicp.getUICard() != null) {
				if (!uicp.getUICard().inEndPosition(uicp.getPosition())
						|| !uicp.getUICard().inEndPosition())
					return true;
			} else
				return false;
		}
		return false;
	}
	
	@Override
	public boolean update(float maxDist) {
		boolean ret = false;
		// Because of the &&, cards are animated only while spread, but barrels are always updated.
		if (isSpread() && super.update(maxDist)) ret = true;
		if (barrelCashed.update(maxDist)) ret = true;
		return ret;
	}

	@Override
	public void draw(Graphics2D g) {
		// When stacked, only the first two slots are painted.
		if (isSpread()) {
			super.draw(g); 
		} else {
			UICard uic = get(0).getUICard();
			if (uic != null) uic.draw(g);
			uic = get(1).getUICard();
			if (uic != null) uic.draw(g);
		}
		barrelCashed.draw(g);
	}
}
