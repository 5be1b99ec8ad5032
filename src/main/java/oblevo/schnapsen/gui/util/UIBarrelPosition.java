/*
 * A slot with a fixed centre and angle that holds at most one barrel. set makes the barrel move
 * towards the centre, while jump places it there at once.
 */
package oblevo.schnapsen.gui.util;

public class UIBarrelPosition extends UIPosition {
	private UIBarrel barrel;

	public UIBarrelPosition() {
		super(0.0f, 0.0f, 0.0f);
	}
	
	public UIBarrelPosition(float x, float y) {
		super(x, y, 0.0f);
	}

	public UIBarrelPosition(float x, float y, float angle) {
		super(x, y, angle);
	}

	public UIBarrel getBarrel() {
		return barrel;
	}

	public void jump() {
		if (barrel != null) {
			barrel.setCurrent(center.getX(), center.getY(), center.getPhi());
		}
	}
	
	public void setDestination() {
		if (barrel != null) {
			barrel.setDestination(center.getX(), center.getY(), center.getPhi());
		}
	}
	
	@Override
	public void set(Object o) {
		// The cast throws for objects that are not barrels, and a null argument fails on the next
		// line.
		barrel = (UIBarrel) o;
		barrel.setDestination(center.getX(), center.getY(), center.getPhi());
	}
	
	@Override
	public boolean isOccupied() {
		if (barrel != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void free() {
		// Drops only the reference; the barrel keeps its position and destination.
		barrel = null;
	}
	
	@Override
	public String toString() {
		return "(" + center + ", " + barrel + ")";
	}
}
