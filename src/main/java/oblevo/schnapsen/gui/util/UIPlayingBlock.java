/*
 * Holds the two cards of the trick in play, slot 0 for the web player and slot 1 for the AI, plus
 * one barrel position. takeCardFrom moves a card into a player's slot and records which card was
 * played later in upper. draw paints the earlier card first, so the later card covers it, and
 * draws the barrel last on top of both.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;

public class UIPlayingBlock extends UICardPositionBlock {
	
	private static final long serialVersionUID = 1L;

	private UIBarrelPosition uibp;
	
	/**
	 * Index of the slot drawn last; the other slot is always (upper + 1) % 2.
	 */
	private int upper;
	
	public UIPlayingBlock() {
		super(2);
		this.uibp = new UIBarrelPosition();
		upper = 0;
	}
	
	public UIBarrelPosition getBarrelPosition() {
		return uibp;
	}
	
	public UICardPosition getWebPosition() {
		return get(0);
	}
	
	public UICardPosition getAIPosition() {
		return get(1);
	}
	
	public UICardPosition getUpper() {
		return get(upper);
	}
	
	public UICardPosition getLower() {
		return get((upper+1) % 2);
	}
	
	public boolean takeBarrelFrom(UIBarrelPosition frombp) {
		if (frombp.getBarrel() != null && !uibp.isOccupied()) {
			UIBarrel uib = frombp.getBarrel();
			frombp.free();
			uibp.set(uib);
			return true;
		}
		return false;
	}

	/**
	 * Refuses when the own barrel slot is taken; otherwise it takes the first barrel in uibpb
	 * whose colour equals color, skipping null slots.
	 */
	public boolean takeBarrel(String color, UIBarrelPositionBlock uibpb) {
		if (uibp.isOccupied()) {
			return false;
		}
		for (UIBarrelPosition pos : uibpb) {
			if (pos != null && pos.getBarrel() != null) {
				if (pos.getBarrel().getColor().equals(color)) {
					UIBarrel uib = pos.getBarrel();
					pos.free();
					uibp.set(uib);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the other slot already holds a card, the new card becomes upper; otherwise upper points
	 * at the still-empty slot. Example: the AI plays first into slot 1, so upper = 0; then the web
	 * player fills slot 0, so upper stays 0 and that card is drawn over the AI's.
	 */
	public boolean takeCardFrom(UICardPosition uicp, int player) {
		if (uicp.getUICard() != null && !get(player).isOccupied()) {
			UICard uic = uicp.getUICard();
			uicp.free();
			get(player).set(uic);
			if (get((player+1) % 2).isOccupied()) {
				upper = player;
			} else {
				upper = (player+1) % 2;
			}
			return true;
		}
		return false;
	}

	public void setAllDestinations() {
		super.setAllDestinations();
		uibp.setDestination();
	}
	
	public void freeAll() {
		super.freeAll();
		uibp.free();
	}
	
	/**
	 * True if any card or the barrel reported true from its move step.
	 */
	public boolean update(float maxDist) {
		boolean ret = super.update(maxDist);
		UIBarrel uib = uibp.getBarrel();
		if (uib != null) {
			if (uib.move(maxDist)) ret = true;
		}
		return ret;
	}
	
	public void draw(Graphics2D g) {
		UICard uic = get((upper+1) % 2).getUICard();
		if (uic != null) uic.draw(g);
		uic = get(upper).getUICard();
		if (uic != null) uic.draw(g);
		UIBarrel uib = uibp.getBarrel();
		if (uib != null) uib.draw(g);
	}

}
