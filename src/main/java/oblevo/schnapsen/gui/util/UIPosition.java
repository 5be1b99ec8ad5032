/*
 * Provides a base for fixed anchors that hold a centre with an angle; subclasses decide what
 * object occupies the anchor and how it is set and freed.
 */
package oblevo.schnapsen.gui.util;

import oblevo.util.datastruct.FloatPosition;

public abstract class UIPosition {
	
	protected final FloatPosition center;
	
	public UIPosition() {
		this(0, 0, 0);
	}
	
	public UIPosition(float x, float y) {
		this(x, y, 0);
	}
	
	public UIPosition(float x, float y, float angle) {
		this.center = new FloatPosition();
		center.setTo(x, y);
		center.setPhi(angle);
	}
	
	public void setPosition(float x, float y, float angle) {
		center.setTo(x, y);
		center.setPhi(angle);
	}
	
	/**
	 * Returns the live position object, so a caller that changes it moves this anchor as well.
	 */
	public FloatPosition getPosition() {
		return center;
	}
	
	public float getX() {
		return center.getX();
	}
	
	public float getY() {
		return center.getY();
	}
	
	public float getPhi() {
		return center.getPhi();
	}
	
	public abstract void set(Object obj);
	
	public abstract boolean isOccupied();
	
	public abstract void free();
	
}
