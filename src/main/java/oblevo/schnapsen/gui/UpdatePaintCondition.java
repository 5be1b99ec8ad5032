package oblevo.schnapsen.gui;

/** Flags shared by the updating and the painting thread to signal
 * that an update or a paint has been finished.
 */
class UpdatePaintCondition {
	/**
	 * Updater sets this while holding this object's monitor, then calls notifyAll.
	 */
	volatile boolean updated = false;
	volatile boolean painted = false;

	public UpdatePaintCondition() {
	}
}
