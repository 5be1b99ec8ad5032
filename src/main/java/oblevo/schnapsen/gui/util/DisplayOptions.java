/*
 * Holds four visibility flags, for the tricks and points of the web player and of the AI player.
 * The no-argument constructor turns all four on. The flags are only stored and returned here;
 * whatever draws the game is expected to read them. Each flag has a plain getter and setter.
 */
package oblevo.schnapsen.gui.util;

public class DisplayOptions {

	private boolean showWebTricks = true;
	private boolean showWebPoints = true;
	private boolean showAiTricks = true;
	private boolean showAiPoints = true;

	public DisplayOptions(boolean showWebTricks, boolean showWebPoints, boolean showAiTricks, boolean showAiPoints) {
		this.showWebTricks = showWebTricks;
		this.showWebPoints = showWebPoints;
		this.showAiTricks = showAiTricks;
		this.showAiPoints = showAiPoints;
	}
	
	public DisplayOptions() {
		this(true, true, true, true);
	}
	
	public boolean isShowWebTricks() {
		return showWebTricks;
	}
	public void setShowWebTricks(boolean showWebTricks) {
		this.showWebTricks = showWebTricks;
	}
	public boolean isShowWebPoints() {
		return showWebPoints;
	}
	public void setShowWebPoints(boolean showWebPoints) {
		this.showWebPoints = showWebPoints;
	}
	public boolean isShowAiTricks() {
		return showAiTricks;
	}
	public void setShowAiTricks(boolean showAiTricks) {
		this.showAiTricks = showAiTricks;
	}
	public boolean isShowAiPoints() {
		return showAiPoints;
	}
	public void setShowAiPoints(boolean showAiPoints) {
		this.showAiPoints = showAiPoints;
	}
}
