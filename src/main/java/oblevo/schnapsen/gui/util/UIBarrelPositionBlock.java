/*
 * A list of four barrel slots, one per colour in the order P, H, K, T. reset and takeBarrelFrom
 * put each barrel into its colour's slot, while acquirePlace uses the first empty slot whatever
 * the colour. update and draw walk the slots in list order to move and paint the barrels they
 * hold.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class UIBarrelPositionBlock extends ArrayList<UIBarrelPosition> {
	private static final long serialVersionUID = 1L;
	
	public UIBarrelPositionBlock() {
		super(4);
		
		for (int i = 0; i < 4; i++) {
			add(new UIBarrelPosition());
		}
	}

	public void reset(CardAndBarrelPool candbpool) {
		get(0).set(candbpool.getBarrel("P"));
		get(0).jump();
		get(1).set(candbpool.getBarrel("H"));
		get(1).jump();
		get(2).set(candbpool.getBarrel("K"));
		get(2).jump();
		get(3).set(candbpool.getBarrel("T"));
		get(3).jump();
	}
	
	public boolean isFull() {
		for (UIBarrelPosition uicp : this) {
			if (!uicp.isOccupied()) {
				return false;
			}
		}
		return true;
	}

	public boolean acquirePlace(UIBarrel uic) {
		for (UIBarrelPosition uicp : this) {
			if (!uicp.isOccupied()) {
				uicp.set(uic);
				return true;
			}
		}
		
		// no free place left
		return false;
	}
	
	public boolean takeBarrelFrom(UIBarrelPosition frombp) {
		if (frombp.getBarrel() == null) {
			return false;
		}
		
		UIBarrel uib = frombp.getBarrel();
		int index = -1;
		// The colour decides the slot, and a barrel already there is replaced. An unknown colour
		// leaves frombp untouched and returns false.
		if (uib.getColor().equals("P")) {
			index = 0;
		}
		else if (uib.getColor().equals("H")) {
			index = 1;
		}
		else if (uib.getColor().equals("K")) {
			index = 2;
		}
		else if (uib.getColor().equals("T")) {
			index = 3;
		}
		if (index < 0) {
			return false;
		}
		
		frombp.free();
		get(index).set(uib);

		return true;
	}
	
	public void setAllDestinations() {
		for (UIBarrelPosition uibp : this) {
			uibp.setDestination();
		}
	}
	
	public boolean update(float maxDist) {
		boolean ret = false;
		
		UIBarrel uib = null;
		// Every barrel moves on each call with no early exit. The result is true if any move call
		// returned true.
		for (UIBarrelPosition uibp : this) {
			uib = uibp.getBarrel();
			if (uib != null) {
				if (uib.move(maxDist)) {
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Barrels are drawn in list order, so later slots paint over earlier ones where they overlap.
	 */
	public void draw(Graphics2D g) {
		UIBarrel uib = null;
		for (UIBarrelPosition uibp : this) {
			uib = uibp.getBarrel();
			if (uib != null) {
				uib.draw(g);
			}
		}
	}
}
