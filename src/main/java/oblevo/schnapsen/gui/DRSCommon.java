/*
 * Shared constants and two thread-control helpers. createNewMC swaps the MasterOfCeremony attached
 * to a GamePanel. terminate stops the MasterOfCeremony, the Updater and the BackBufferPainter in
 * that order, then cancels the Timer. Each thread stop calls end, then interrupts the thread and
 * sleeps in 10 ms steps until it has died.
 */
package oblevo.schnapsen.gui;

import java.util.Timer;

public class DRSCommon {

	public static final String PACKAGE_NAME = "DrS";
	public static final String RELEASE_VERSION = "0.7.9";

	public static final String host = DRSConfig.INSTANCE.getDrsServerhost();
	public static final int port   = 49197;
	public static final int AITYPE = 11;
	public static final int DEBUG  = 0;

	public static final int ANIM_EXP_MIN  = 1;
	public static final int ANIM_EXP_MAX  = 9;
	public static final int ANIM_EXP_INIT = 4;

	public static final int TIMING_MIN  = 1;
	public static final int TIMING_MAX  = 9;
	public static final int TIMING_INIT = 4;

	public static final int FRAMERATE_MIN  = 5;
	public static final int FRAMERATE_MAX  = 30;
	public static final int FRAMERATE_INIT = 24;

	public static MasterOfCeremony createNewMC(MasterOfCeremony mc, GamePanel gp,
			Timer timer, String username, String sessionid, int aitype) {
		// The old controller is detached from mouse events before it is stopped, so no input
		// reaches it while it winds down. This call blocks until that thread has ended.
		if (mc != null) {
			gp.removeMouseListener(mc);
			gp.removeMouseMotionListener(mc);
			mc.end();
			while (mc.isAlive()) {
				mc.interrupt();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {

				}
			}
		}
		MasterOfCeremony newmc = new MasterOfCeremony(gp, timer,
				username, sessionid, aitype);
		newmc.setName("MC");
		// The panel is reset before the new controller gets mouse events or starts running.
		gp.reset();
		gp.addMouseListener(newmc);
		gp.addMouseMotionListener(newmc);
		newmc.start();
		return newmc;
	}

	public static void terminate(GamePanel gp, BackBufferPainter bbp,
			Updater upd, MasterOfCeremony mc, Timer timer) {
		gp.displayMessage(Messages.getString("DRSCommon.terminating")); //$NON-NLS-1$

		if (mc != null) {
			mc.end();
			// Interrupts are repeated because one may arrive while the thread is not blocked and
			// so have no effect.
			while (mc.isAlive()) {
				mc.interrupt();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
		if (upd != null) {
			upd.end();
			while (upd.isAlive()) {
				upd.interrupt();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
		if (bbp != null) {
			bbp.end();
			while (bbp.isAlive()) {
				bbp.interrupt();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
		// Cancelling the Timer discards any tasks still scheduled on it.
		if (timer != null) {
			timer.cancel();
		}
	}
}
