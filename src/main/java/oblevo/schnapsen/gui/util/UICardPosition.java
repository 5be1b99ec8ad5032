/*
 * A slot with a fixed centre and angle that holds at most one card. set makes the card move
 * towards the centre, jump places it there at once, and free only drops the reference.
 */
package oblevo.schnapsen.gui.util;

public class UICardPosition extends UIPosition {
	private UICard uicard;

	public UICardPosition() {
		super(0.0f, 0.0f, 0.0f);
	}
	
	public UICardPosition(float x, float y) {
		super(x, y, 0.0f);
	}

	public UICardPosition(float x, float y, float angle) {
		super(x, y, angle);
	}
	
	public UICard getUICard() {
		return uicard;
	}

	public void jump() {
		if (uicard != null) {
			uicard.setCurrent(center.getX(), center.getY(), center.getPhi());
		}
	}

	public void setDestination() {
		if (uicard != null) {
			uicard.setDestination(center.getX(), center.getY(), center.getPhi());
		}
	}
	
	@Override
	public void set(Object o) {
		// The cast throws for objects that are not cards, and null fails on the next line.
		uicard = (UICard) o;
		uicard.setDestination(center.getX(), center.getY(), center.getPhi());
	}

	@Override
	public boolean isOccupied() {
		if (uicard == null) {
			return false;
		}
		return true;
	}

	@Override
	public void free() {
		uicard = null;
	}
	
	@Override
	public String toString() {
		return "(" + center + ", " + uicard + ")";
	}
}
