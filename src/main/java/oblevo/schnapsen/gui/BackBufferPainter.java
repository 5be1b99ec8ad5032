/*
 * A render thread: it waits on the shared UpdatePaintCondition until updated is set, clears the
 * flag and draws one GamePanel frame. With homemadebuffering the frame goes into the panel's
 * offscreen image and is then painted onto the panel; otherwise it goes through the BufferStrategy
 * given to setStrategy, which must be set before the first such frame.
 */
package oblevo.schnapsen.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferStrategy;

public class BackBufferPainter extends Thread {

	public static final int DEBUG = 0;
	public static final long delta = 1000000L;

	private final GamePanel gp;
	private final UpdatePaintCondition upcond;

	private volatile BufferStrategy strategy;

	/**
	 * Checked between frames and after an interrupted wait, so calling end and then interrupting
	 * stops the thread.
	 */
	private volatile boolean eot;

	public BackBufferPainter(GamePanel gp, UpdatePaintCondition upcond) {
		this.gp = gp;
		this.upcond = upcond;

		strategy = null;
		eot = false;
	}

	public void end() {
		eot = true;
	}

	public void setStrategy(BufferStrategy strategy) {
		this.strategy = strategy;
	}

	@Override
	public void run() {
		while (!eot) {
			synchronized (upcond) {
				while (!upcond.updated) {
					try {
						upcond.wait();
					} catch (InterruptedException ie) {
						if (eot) {
							return;
						}
					}
				}
			}
			upcond.updated = false;

			if (gp.homemadebuffering) {
				synchronized (gp.offBILock) {
					Graphics2D backGraphics = (Graphics2D) gp.offBI.getGraphics();
					gp.paintBackBuffer(backGraphics);
					backGraphics.dispose();
					// Component.getGraphics returns null while the panel is not displayable, hence
					// the null check before dispose.
					Graphics2D panelGraphics = (Graphics2D) gp.getGraphics();
					gp.paint(panelGraphics);
					if (panelGraphics != null) {
						panelGraphics.dispose();
					}
				}
			} else {
				do {
					do {
						Graphics2D graphics = (Graphics2D) this.strategy.getDrawGraphics();

						gp.paintBackBuffer(graphics);

						graphics.dispose();

						// Repeat the rendering if the drawing buffer contents
						// were restored
					} while (this.strategy.contentsRestored());

					// Display the buffer
					this.strategy.show();

					// Repeat the rendering if the drawing buffer was lost
				} while (this.strategy.contentsLost());
			}
		}
	}
}
