package oblevo.schnapsen.gui;

/**
 * This thread manages the display updating of the GUI. It can be run with a
 * specific frame rate at which it updates the display. After each update that
 * changed the panel the waiting threads are notified.
 */
public class Updater extends Thread {

	public static final int DEBUG = 0;

	private final GamePanel gp;
	private final UpdatePaintCondition upcond;

	private long delta;

	private volatile boolean eot;

	/**
	 * Creates an update thread object.The thread has to be started by calling
	 * the method <code>start</code>
	 * 
	 * @param gp
	 *            the panel to be updated
	 * @param upcond
	 *            a condition object used to signal that an update has
	 *            been finished.
	 */
	public Updater(GamePanel gp, UpdatePaintCondition upcond) {
		this.gp = gp;
		this.upcond = upcond;
	}

	/**
	 * Tells the update thread to end what it is doing. It does not wait for the
	 * thread to actually end.
	 */
	public void end() {
		eot = true;
	}

	/**
	 * Sets the frame rate at which the display shall be updated.
	 * 
	 * @param frameRate
	 *            a float number representing the frame rate as frames per
	 *            second.
	 */
	public void setFrameRate(float frameRate) {
		// Nanoseconds per frame. Example: 25 fps gives 1e12 / 25000 = 40,000,000 ns (40 ms).
		// Fractions below 0.001 fps are dropped. Until this is called, delta is 0 and the loop
		// never sleeps.
		delta = 1000000000000L / (long) (frameRate * 1000.0F);
	}

	@Override
	public void run() {
		long startt = System.nanoTime();
		while (!eot) {
			// The deadline advances by delta from the start, not from now, so a late frame
			// shortens the next sleep instead of shifting the schedule.
			startt += delta;
			gp.update();
			// The flag is reset under the same lock waiters use, so a change is signalled once.
			synchronized (upcond) {
				if (gp.panelchanged) {
					gp.panelchanged = false;
					upcond.updated = true;
					upcond.notifyAll();
				}
			}
			try {
				long tts = Math.max(0, startt - System.nanoTime());
				// Thread.sleep takes milliseconds plus a nanosecond remainder below 1,000,000.
				Thread.sleep(tts / 1000000, (int) (tts % 1000000));
			} catch (InterruptedException e) {
				// An interrupt ends the thread only after end(); otherwise the loop goes on.
				if (eot) {
					return;
				}
			}
		}
	}
}
