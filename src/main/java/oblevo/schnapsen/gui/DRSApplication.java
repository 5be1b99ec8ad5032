/*
 * Builds the game window and wires its parts together. main runs on the Swing event thread. It
 * takes the username, session id and buffering mode from DRSConfig, falling back to command-line
 * arguments. It then creates the image loader and GamePanel, the Updater and BackBufferPainter
 * threads that share one UpdatePaintCondition, and the menu. The frame listens to its own events:
 * closing saves settings and stops the threads, activation flags the panel as changed, and resizes
 * are debounced before the panel is rebuilt. A MasterOfCeremony is created only when a Bummerl
 * menu item is chosen.
 */
package oblevo.schnapsen.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferStrategy;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oblevo.schnapsen.gui.util.ImageLoader;
import oblevo.schnapsen.gui.util.UIGeometry;

public class DRSApplication extends JFrame implements WindowListener,
		ComponentListener {

	private static final long serialVersionUID = 1L;

	public static final String PACKAGE_NAME = "DrS";
	public static final String RELEASE_VERSION = "0.7.9";
	public static final int DEBUG = 0;

	private String username;
	private String sessionid;
	private int aitype;
	private GamePanel gp;
	private BackBufferPainter bbp;
	private BufferStrategy strategy;
	private Updater upd;
	private UpdatePaintCondition upcond;
	private ImageLoader imloader;
	private boolean homemadebuffering;
	private Timer timer;
	private MasterOfCeremony mc;
	private DRSMenu menubar;
	private javax.swing.Timer resizeTimer;

	public static void main(String[] args) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					DRSApplication drsapp = new DRSApplication();

					// Username precedence: the stored config value, then the first argument, which
					// is also stored, then a dialog. Cancelling the dialog or leaving it empty
					// exits with status 15.
					if (DRSConfig.INSTANCE.drsUsernameIsSet()) {
						drsapp.username = DRSConfig.INSTANCE.getDrsUsername();
					} else if (args.length > 0 && !args[0].isEmpty()) {
						DRSConfig.INSTANCE.setDrsUsername(args[0]);
						drsapp.username = DRSConfig.INSTANCE.getDrsUsername();
					} else {
						String promptedUsername = JOptionPane.showInputDialog(
								"Please enter your DrS username!");
						if (promptedUsername == null) {
							System.exit(15);
						} else if (promptedUsername.isEmpty()) {
							System.exit(15);
						} else {
							DRSConfig.INSTANCE.setDrsUsername(promptedUsername);
							drsapp.username = DRSConfig.INSTANCE.getDrsUsername();
						}
					}

					// The session id is fetched from the web on every start. The second argument
					// is used only if that yields none; otherwise the id stays null and starting a
					// Bummerl shows a login hint.
					DRSConfig.INSTANCE.setDrsSessionIdFromWeb();
					if (DRSConfig.INSTANCE.drsSessionIdIsSet()) {
						drsapp.sessionid = DRSConfig.INSTANCE.getDrsSessionId();
					} else {
						if (args.length > 1 && !args[1].isEmpty()) {
							drsapp.sessionid = args[1];
						} else {
							drsapp.sessionid = null;
						}
					}

					// A configured buffering value overrides the third argument. Only the exact
					// string "HMB" selects the panel's own image buffering; any other value uses a
					// BufferStrategy.
					if (DRSConfig.INSTANCE.drsGuiBufferingIsSet()) {
						drsapp.homemadebuffering =
								DRSConfig.INSTANCE.getDrsGuiBuffering()
												  .equals("HMB");
					} else if (args.length > 2 && args[2] != null
							&& !args[2].isEmpty() && args[2].equals("HMB")) {
						drsapp.homemadebuffering = true;
					} else {
						drsapp.homemadebuffering = false;
					}

					drsapp.setTitle("DrS " + DRSApplication.RELEASE_VERSION + (
							drsapp.homemadebuffering ?
									" (HMB)" :
									" (BSB)"));

					// Same value as DRSCommon.AITYPE; the test Bummerl item passes 101 instead.
					drsapp.aitype = 11;

					drsapp.setVisible(true);

					drsapp.createILGP();
					drsapp.createPainter();

					drsapp.setupMenuAndLayout();

					drsapp.pack();

					// first, GamePanel startup, then Buffering
					if (!drsapp.homemadebuffering) {
						drsapp.gp.createBufferStrategy(2);
						drsapp.strategy = drsapp.gp.getBufferStrategy();
						drsapp.bbp.setStrategy(drsapp.strategy);
					}

					// first, DRSApplication startup, then Event handling
					drsapp.addWindowListener(drsapp);
					drsapp.addComponentListener(drsapp);

					// second, run Painter, then MC
					drsapp.startPainter();

					if (drsapp.username != null && !drsapp.username.isEmpty()) {
						drsapp.gp.bummerlh.setWebPlayerName(drsapp.username);
					}
				}
			});
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		}
	}

	private void createILGP() {
		imloader = new ImageLoader();
		gp = new GamePanel(imloader, homemadebuffering);
		timer = new Timer("MCTimer");
	}

	private void setupMenuAndLayout() {

		// mc is still null here, since no MasterOfCeremony has been created before the menu is
		// built.
		this.menubar = new DRSMenu(gp, mc, bbp, upd, imloader, timer);

		this.menubar.getNewBummerlItem().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// A session id that was missing at startup is looked up again, so a login after
				// launch is picked up. Without an id the user is only told to log in; the
				// MasterOfCeremony is still created with the null or empty id.
				if (!DRSConfig.INSTANCE.drsSessionIdIsSet()) {
					DRSConfig.INSTANCE.setDrsSessionIdFromWeb();
					if (DRSConfig.INSTANCE.drsSessionIdIsSet()) {
						sessionid = DRSConfig.INSTANCE.getDrsSessionId();
					}
				}
				if (sessionid != null && !sessionid.isEmpty()) {
					// OK
				} else {
					JOptionPane.showMessageDialog(null,
							"Login to " +
									DRSConfig.INSTANCE.getDrsBaseurl() +
									" to play a Bummerl!",
							"Login first!", JOptionPane.INFORMATION_MESSAGE);
				}

				// createNewMC stops any running MasterOfCeremony before returning its replacement.
				// Storing it back means the next click, and window closing, reach the current one.
				mc = DRSCommon.createNewMC(DRSApplication.this.mc,
						DRSApplication.this.gp, DRSApplication.this.timer,
						DRSApplication.this.username, DRSApplication.this.sessionid,
						DRSApplication.this.aitype);
			}
		});
		this.menubar.getNewTestBummerlItem()
					.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent ae) {

							mc = DRSCommon.createNewMC(DRSApplication.this.mc,
									DRSApplication.this.gp, DRSApplication.this.timer,
									DRSApplication.this.username,
									DRSApplication.this.sessionid, 101);
						}
					});

		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(this.menubar, BorderLayout.NORTH);
		pane.add(this.gp, BorderLayout.CENTER);

	}

	private void createPainter() {
		upcond = new UpdatePaintCondition();

		bbp = new BackBufferPainter(gp, upcond);
		bbp.setName("BBP");

		upd = new Updater(gp, upcond);
		upd.setFrameRate(25.0F);
		upd.setName("UPD");

		// The animation speed is 2 to the power -0.75, about 0.595. The 25 fps set above is
		// replaced by FRAMERATE_INIT, which is 24.
		gp.setAnimSpeed((float) Math.pow(2d, -0.75d));
		upd.setFrameRate(DRSCommon.FRAMERATE_INIT);
		// Dimensions, the back buffer and the card images are set up only when image loading
		// returns true. cardScaling gets the panel height and 591.
		if (gp.loadImagesOrDisplayError(gp.getImageDir(),
				UIGeometry.cardScaling(GamePanel.height, 591))) {
			UIGeometry.setDimensionalValues(GamePanel.width, GamePanel.height,
					imloader.getImgCardWidth(), imloader.getImgCardHeight(),
					imloader.getImgBarrelHeight(), imloader.getImgBorder());
			gp.setBackBuffer();
			gp.setAllDimensions();
			gp.setUICardAndBarrelImages();
			gp.panelchanged = true;
		}
	}

	private void startPainter() {
		upd.start();
		bbp.start();
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionID() {
		return this.sessionid;
	}

	public void setSessionID(String sessionid) {
		this.sessionid = sessionid;
	}

	/*
	 * --------------------------------------
	 * SECTION: WINDOW LISTENER
	 * --------------------------------------
	 */

	@Override
	public void windowActivated(WindowEvent e) {
		this.gp.panelchanged = true;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// do nothing
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Order matters: menu settings go into DRSConfig before the threads stop, and the config
		// file is written after that, just before the process exits.
		this.menubar.writeSettingsToDRSConfig();
		DRSCommon.terminate(this.gp, this.bbp, this.upd, this.mc, this.timer);
		DRSConfig.INSTANCE.writeToFileIfChanged();
		System.exit(0);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		// do nothing
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		this.gp.panelchanged = true;
	}

	@Override
	public void windowIconified(WindowEvent e) {
		// do nothing
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// Shown once, when the window first opens.
		this.gp.displayMessage(Messages.getString("DRSCommon.greetings")); //$NON-NLS-1$
	}

	/*
	 * --------------------------------------
	 * END - SECTION: WINDOW LISTENER
	 * --------------------------------------
	 */

	/*
	 * ----------------------------------------
	 * SECTION: COMPONENT LISTENER
	 * ----------------------------------------
	 */

	@Override
	public void componentHidden(ComponentEvent ce) {
		// do nothing
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
		// do nothing
	}

	@Override
	public void componentResized(ComponentEvent ce) {
		// Resize events are debounced. The first event creates a single-shot 500 ms timer, and
		// each later event restarts it, so resizePanel and pack run once on the event thread, 500
		// ms after the last event. The timer is kept, so a restart also works after it has fired.
		if (this.resizeTimer == null) {
			this.resizeTimer = new javax.swing.Timer(500,
					new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							gp.resizePanel();
							pack();
						}
					});
			this.resizeTimer.setRepeats(false);
			this.resizeTimer.start();
		} else {
			this.resizeTimer.restart();
		}
	}

	@Override
	public void componentShown(ComponentEvent ce) {
		// do nothing
	}

	/*
	 * -----------------------------------------
	 * END - SECTION: COMPONENT LISTENER
	 * -----------------------------------------
	 */

}
