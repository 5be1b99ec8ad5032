/*
 * Builds the game's menu bar with five menus (game, language, card deck, animation and colour
 * theme) and wires each item or slider to the GamePanel, the Updater or the static theme in
 * UIGeometry. The constructor builds everything at once through createMenuBar, which after
 * creating each group reads the saved value from DRSConfig.INSTANCE and selects the matching item
 * or sets the slider, so stored settings take effect at start-up. Most handlers end by setting
 * gp.panelchanged so the panel picks up the change. Menu texts and mnemonics are set only in
 * setMenuBarLocale, which needs every item to exist and is called near the end of createMenuBar.
 * On exit, writeSettingsToDRSConfig copies the current selections back into DRSConfig before the
 * file is written.
 */
package oblevo.schnapsen.gui;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oblevo.schnapsen.gui.util.ImageLoader;
import oblevo.schnapsen.gui.util.UIGeometry;
import oblevo.schnapsen.gui.util.UIGeometry.ColorThemeName;

/**
 * Extends JMenuBar so the instance itself is the bar: each add() in createMenuBar places a
 * top-level menu on it, left to right in creation order.
 */
public class DRSMenu extends JMenuBar {
	public static final long serialVersionUID = 1L;
	/**
	 * Kept for paint; the handlers inside createMenuBar capture the gp parameter of that method,
	 * which shadows this field.
	 */
	private final GamePanel gp;
	private JMenu gamemenu;
	private JMenuItem newbummerl;
	private JMenuItem newtestbummerl;
	private JMenuItem exit;
	private JMenu languagemenu;
	private JMenuItem langgerman;
	private JMenuItem langenglish;
	private JMenu cardmenu;
	private JMenuItem cardfranzoesisch;
	private JMenuItem carddeutsch;
	private JMenu animmenu;
	private JLabel animlab;
	private JSlider animsl;
	private JLabel timinglab;
	private JSlider timingsl;
	private JLabel framelab;
	private JSlider framesl;
	private JMenu colormenu;
	private JMenuItem colorgreen;
	private JMenuItem colorblack;
	private JMenuItem colorhicontrast;
	
	/**
	 * All collaborators go straight to createMenuBar; only gp is stored, and the rest live on only
	 * in the handlers that capture them.
	 */
	public DRSMenu(final GamePanel gp, final MasterOfCeremony mc, final BackBufferPainter bbp, final Updater upd, final ImageLoader imloader, final Timer timer) {
		this.gp = gp;
		createMenuBar(gp, mc, bbp, upd, imloader, timer);
	}
	
	/**
	 * Creates the menu of the game.
	 * The menubar changes all strings (and keyboard shortcuts) if the user chooses another language.
	 * @param gp        GamePanel
	 * @param mc        MasterOfCeremony
	 * @param bbp       BackBufferPainter
	 * @param upd       Updater
	 * @param imloader  ImageLoader
	 * @param timer     Timer
	 */
	public void createMenuBar(final GamePanel gp, final MasterOfCeremony mc, final BackBufferPainter bbp, final Updater upd, final ImageLoader imloader, final Timer timer) {
		gamemenu = new JMenu();
		add(gamemenu);

		newbummerl = new JMenuItem();
		// No listener is attached to this item or to the test item here; getNewBummerlItem and
		// getNewTestBummerlItem expose them for that.
		newbummerl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
		gamemenu.add(newbummerl);

		newtestbummerl = new JMenuItem();
		newtestbummerl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK));		
		gamemenu.add(newtestbummerl);

		exit = new JMenuItem();
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
		gamemenu.add(exit);
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The order matters: the menu state goes into DRSConfig first, then the game is
				// stopped and resources released, and only then is the file written, so the saved
				// file holds the final selections.
				writeSettingsToDRSConfig();
				// stop playing game, cleanup resources
				DRSCommon.terminate(gp, bbp, upd, mc, timer);
				// write the changed key/values to the config file
				DRSConfig.INSTANCE.writeToFileIfChanged();
				System.exit(0);
			}
		});
		
		languagemenu = new JMenu();
		add(languagemenu);
		
		// The ButtonGroup allows at most one language item to be selected; selecting one deselects
		// the other.
		ButtonGroup languagegroup = new ButtonGroup();
		langgerman = new JRadioButtonMenuItem();
		langgerman.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
		languagegroup.add(langgerman);
		languagemenu.add(langgerman);
		langgerman.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Swaps the message bundle and relabels the whole bar at once; the chosen language
				// is not stored here but read back from the buttons by writeSettingsToDRSConfig on
				// exit.
				setMenuBarLocale("de", "AT");
				gp.panelchanged = true;
			}
		});
		
		langenglish = new JRadioButtonMenuItem();
		langenglish.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
		languagegroup.add(langenglish);
		languagemenu.add(langenglish);
		langenglish.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				setMenuBarLocale("en", "US");
				gp.panelchanged = true;
			}
		});
		
		cardmenu = new JMenu();
		add(cardmenu);

		ButtonGroup cardgroup = new ButtonGroup();

		cardfranzoesisch = new JRadioButtonMenuItem();
		cardfranzoesisch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK));
		cardgroup.add(cardfranzoesisch);
		cardmenu.add(cardfranzoesisch);
		// An ItemListener runs on both selection and deselection, so switching between the two
		// decks triggers both deck handlers.
		cardfranzoesisch.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// choose the directory with the standard cards and barrel
				gp.setImageDir("392x611/fr/");
				// setUICardAndBarrelImages runs only when loading returns true; the directory has
				// already been switched by setImageDir either way.
				if (gp.loadImagesOrDisplayError(gp.getImageDir(), UIGeometry.cardScaling(gp.height, 591)))
					gp.setUICardAndBarrelImages();
				gp.panelchanged = true;
			}
		});

		carddeutsch = new JRadioButtonMenuItem();
		carddeutsch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK));
		cardgroup.add(carddeutsch);
		cardmenu.add(carddeutsch);
		carddeutsch.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// choose the directory with the German cards and barrel
				gp.setImageDir("392x611/dd/");
				if (gp.loadImagesOrDisplayError(gp.getImageDir(), UIGeometry.cardScaling(gp.height, 591)))
					gp.setUICardAndBarrelImages();
				gp.panelchanged = true;
			}
		});

		// initialize the current directory of the images and load those images
		String savedCards = DRSConfig.INSTANCE.getDrsGuiCards();
		// Any saved value other than exactly "carddeutsch" selects the French deck, and savedCards
		// must not be null because equals is called on it; setSelected here also fires the item
		// listener above.
		if (savedCards.equals("carddeutsch")) {
			carddeutsch.setSelected(true);
			gp.setImageDir("392x611/dd/");
		} else { // use default card directory = "cardfranzoesisch"
			cardfranzoesisch.setSelected(true);
			gp.setImageDir("392x611/fr/");
		}
		// Loads the saved deck explicitly after the selection, so the images are requested at
		// start-up independently of the listeners.
		if (gp.loadImagesOrDisplayError(gp.getImageDir(), UIGeometry.cardScaling(gp.height, 591)))
			gp.setUICardAndBarrelImages();
		gp.panelchanged = true;
		
		animmenu = new JMenu();
		add(animmenu);
		
		animlab = new JLabel();
		animlab.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		animmenu.add(animlab);
		
		// These four values are passed as JSlider(orientation, minimum, maximum, value): 0 means
		// horizontal, so the slider spans 1 to 9 and starts at 4.
		int min = 0;
		int max = 1;
		int maxexp = 9;
		int init = 4;
		
		animsl = new JSlider(min, max, maxexp, init);
		animmenu.add(animsl);
		animsl.setPaintTicks(true);
		// Animation speed by exponents of 2: from 2^-1.5 = 0.354 (slow) to 2^0.5 = 1.414 (fast)
		animsl.setLabelTable(animsl.createStandardLabels(1, 1));
		animsl.setMinorTickSpacing(1);
		animsl.setPaintLabels(true);
		// Snapping makes the knob settle on the integer ticks 1 to 9 that the labels show.
		animsl.setSnapToTicks(true);
		
		animsl.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				JSlider source = (JSlider) ce.getSource();
				int exp = source.getValue();
				// Maps step exp to 2^((exp-1)/4 - 1.5), so each step multiplies the speed by
				// 2^0.25 ≈ 1.19 and every four steps double it; the initial 4 gives 2^-0.75 ≈
				// 0.595.
				gp.setAnimSpeed((float)Math.pow(2, (double) (exp - 1) * 0.25 - 1.5));	
			}
		});
		// The saved value, stored as a decimal string by writeSettingsToDRSConfig, replaces the
		// initial 4 and reaches the listener registered above; non-numeric text makes parseInt
		// throw NumberFormatException, and out-of-range numbers are clamped to 1..9 by the slider
		// model.
		animsl.setValue(Integer.parseInt(DRSConfig.INSTANCE.getDrsGuiAnimationspeed()));	
		
		animmenu.addSeparator();
		timinglab = new JLabel();
		timinglab.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		animmenu.add(timinglab);
		
		// Same layout as animsl: horizontal, 1 to 9, starting at 4, which is why it can share
		// animsl's label table.
		min = 0;
		max = 1;
		maxexp = 9;
		init = 4;
		
		timingsl = new JSlider(min, max, maxexp, init);
		animmenu.add(timingsl);
		timingsl.setPaintTicks(true);
		// Multiply 250ms by the slider value: from 250ms (fast) to 2250ms (slow)
		timingsl.setLabelTable(animsl.createStandardLabels(1, 1));
		timingsl.setMinorTickSpacing(1);
		timingsl.setPaintLabels(true);
		timingsl.setSnapToTicks(true);
		
		timingsl.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				JSlider source = (JSlider) ce.getSource();
				int val = source.getValue();
				// The value scales a 250 ms unit linearly, e.g. the initial 4 gives 1000 ms; the
				// long literal keeps the product in long arithmetic.
				gp.setAnimationTimes(250L * val);
			}
		});
		// Read from config as for animsl, with the same NumberFormatException on non-numeric text
		// and clamping to 1..9.
		timingsl.setValue(Integer.parseInt(DRSConfig.INSTANCE.getDrsGuiAnimationdelay()));
		
		animmenu.addSeparator();
		framelab = new JLabel();
		framelab.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		animmenu.add(framelab);
		
		min = 0; // horizontal orientation
		max = 5; // lower bound
		maxexp = 30; // upper bound: max. frame rate
		init = 24; // standard framerate in movies is 24 "refreshes"/sec
		
		// Horizontal slider from 5 to 30 frames per second, starting at 24; with no label table
		// set, the labels follow the major spacing of 5 from the minimum: 5, 10, ... 30.
		framesl = new JSlider(min, max, maxexp, init);
		animmenu.add(framesl);
		framesl.setPaintTicks(true);
		framesl.setMinorTickSpacing(1);
		framesl.setMajorTickSpacing(5);
		framesl.setPaintLabels(true);
		framesl.setSnapToTicks(true);

		framesl.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				JSlider source = (JSlider) ce.getSource();
				int rate = source.getValue();
				// The rate goes to the Updater rather than the panel, so no panelchanged flag is
				// set here.
				upd.setFrameRate(rate);
			}
		});
		// Saved frame rate, clamped to 5..30; parseInt fails the same way on non-numeric text.
		framesl.setValue(Integer.parseInt(DRSConfig.INSTANCE.getDrsGuiAnimationframerate()));
		
		colormenu = new JMenu();
		add(colormenu);
		
		ButtonGroup colorgroup = new ButtonGroup();

		colorgreen = new JRadioButtonMenuItem();
		colorgreen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Event.CTRL_MASK));
		colorgroup.add(colorgreen);
		colormenu.add(colorgreen);
		// setColorTheme is a static call on UIGeometry, so the theme switch applies to every user
		// of UIGeometry; gp.setColors follows it before the redraw flag is set.
		colorgreen.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// load the green color scheme
				UIGeometry.setColorTheme(ColorThemeName.GREEN);
				gp.setColors();
				gp.panelchanged = true;
			}
		});

		colorblack = new JRadioButtonMenuItem();
		colorblack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK));
		colorgroup.add(colorblack);
		colormenu.add(colorblack);
		colorblack.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// load the black color scheme
				UIGeometry.setColorTheme(ColorThemeName.BLACK);
				gp.setColors();
				gp.panelchanged = true;
			}
		});

		colorhicontrast = new JRadioButtonMenuItem();
		colorhicontrast.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK));
		colorgroup.add(colorhicontrast);
		colormenu.add(colorhicontrast);
		colorhicontrast.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// load the high contrast color scheme
				UIGeometry.setColorTheme(ColorThemeName.HI_CONTRAST);
				gp.setColors();
				gp.panelchanged = true;
			}
		});

		// initialize color theme from file
		String savedColortheme = DRSConfig.INSTANCE.getDrsGuiColortheme();
		// Maps the stored names back to themes; anything other than the two explicit names,
		// including "colorgreen", falls through to green, and a null value would throw in equals.
		if (savedColortheme.equals("colorhicontrast")) {
			colorhicontrast.setSelected(true);
			UIGeometry.setColorTheme(ColorThemeName.HI_CONTRAST);
		} else if (savedColortheme.equals("colorblack")) {
			colorblack.setSelected(true);
			UIGeometry.setColorTheme(UIGeometry.ColorThemeName.BLACK);
		} else { // default color theme is green
			colorgreen.setSelected(true);
			UIGeometry.setColorTheme(UIGeometry.ColorThemeName.GREEN);
		}
		// Applies the chosen theme to the panel directly, independent of whether the item
		// listeners ran.
		gp.setColors();
		gp.panelchanged = true;	
		
		// initialize language from file
		String savedLanguage = DRSConfig.INSTANCE.getDrsGuiLanguage();
		// Only the exact string "en_US" selects English; any other saved value gives de_AT. The
		// language items use ActionListeners, which setSelected does not fire, so setMenuBarLocale
		// is called directly here.
		if (savedLanguage.equals("en_US")) {
			langenglish.setSelected(true);
			setMenuBarLocale("en", "US");
		} else {
			langgerman.setSelected(true);
			setMenuBarLocale("de", "AT");
		}
		gp.panelchanged = true;		
	}
	
	/**
	 * This method sets all strings (and keyboard shortcuts) in the menubar
	 * to those in a newly specified language. The strings are taken from the
	 * class Messages according to language code and country code.
	 * @param language
	 * @param country
	 */
	public void setMenuBarLocale(String language, String country) {
		// Must run first: it swaps the bundle that every getString call below reads from.
		Messages.setLocale(language, country);
		gamemenu.setText(Messages.getString("DRSCommon.menugame"));
		// Each mnemonic string is parsed as KeyStroke text and only its key code is kept; a
		// missing key comes back from Messages as "!key!", which is not a key name, so
		// getKeyStroke returns null for it.
		gamemenu.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.menugamemnemonics")).getKeyCode());
		newbummerl.setText(Messages.getString("DRSCommon.gamenewbummerl"));
		newbummerl.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.gamenewbummerlmnemonics")).getKeyCode());
		newtestbummerl.setText(Messages.getString("DRSCommon.gamenewtestbummerl"));
		newtestbummerl.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.gamenewtestbummerlmnemonics")).getKeyCode());
		exit.setText(Messages.getString("DRSCommon.gameexit"));
		exit.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.gameexitmnemonics")).getKeyCode());

		languagemenu.setText(Messages.getString("DRSCommon.menulanguage"));
		languagemenu.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.menulanguagemnemonics")).getKeyCode());
		langgerman.setText(Messages.getString("DRSCommon.languagegerman"));
		langgerman.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.languagegermanmnemonics")).getKeyCode());
		langenglish.setText(Messages.getString("DRSCommon.languageenglish"));
		langenglish.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.languageenglishmnemonics")).getKeyCode());
		
		cardmenu.setText(Messages.getString("DRSCommon.menucards"));
		cardmenu.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.menucardsmnemonics")).getKeyCode());
		cardfranzoesisch.setText(Messages.getString("DRSCommon.cardsstandard"));
		cardfranzoesisch.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.cardsstandardmnemonics")).getKeyCode());
		carddeutsch.setText(Messages.getString("DRSCommon.cardsgerman"));
		carddeutsch.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.cardsgermanmnemonics")).getKeyCode());

		animmenu.setText(Messages.getString("DRSCommon.menuanimation"));
		animmenu.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.menuanimationmnemonics")).getKeyCode());
		// The three slider captions are plain labels and get text only, no mnemonic.
		animlab.setText(Messages.getString("DRSCommon.animationspeed"));
		timinglab.setText(Messages.getString("DRSCommon.displaydelays"));
		framelab.setText(Messages.getString("DRSCommon.animationframerate"));
		
		colormenu.setText(Messages.getString("DRSCommon.menucolor"));
		colormenu.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.menucolormnemonics")).getKeyCode());
		colorgreen.setText(Messages.getString("DRSCommon.colorgreen"));
		colorgreen.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.colorgreenmnemonics")).getKeyCode());
		colorblack.setText(Messages.getString("DRSCommon.colorblack"));
		colorblack.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.colorblackmnemonics")).getKeyCode());
		colorhicontrast.setText(Messages.getString("DRSCommon.colorhicontrast"));
		colorhicontrast.setMnemonic(KeyStroke.getKeyStroke(Messages.getString("DRSCommon.colorhicontrastmnemonics")).getKeyCode());
	}
	
	// Accessors for the menuitems for new bummerls
	public JMenuItem getNewBummerlItem() {
		// The menu bar attaches no action to this item; callers use this accessor to wire the
		// new-game action.
		return newbummerl;
	}
	
	public JMenuItem getNewTestBummerlItem() {
		// Same role as getNewBummerlItem, for the test game item.
		return newtestbummerl;
	}
	
	/**
	 * On exit initialize all the DRS configuration variables (@see DRSConfig.java) from the
	 * menu of the application and thereby implement the persistence of the settings
	 * according to the DRS GUI settings of the last session.
	 */
	public void writeSettingsToDRSConfig() {
		// Initialize language settings
		if (langenglish.isSelected()) {
			// Each group writes only when one of its items is selected, otherwise the previous
			// config value stays; the strings match those createMenuBar compares against at
			// start-up.
			DRSConfig.INSTANCE.setDrsGuiLanguage("en_US");
		} else if (langgerman.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiLanguage("de_AT");
		}
		// Initialize card settings
		if (carddeutsch.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiCards("carddeutsch");
		} else if (cardfranzoesisch.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiCards("cardfranzoesisch");
		}
		// Initialize color settings
		if (colorhicontrast.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiColortheme("colorhicontrast");
		} else if (colorblack.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiColortheme("colorblack");
		} else if (colorgreen.isSelected()) {
			DRSConfig.INSTANCE.setDrsGuiColortheme("colorgreen");
		}
		// Initialize animation speed settings
		DRSConfig.INSTANCE.setDrsGuiAnimationspeed(String.valueOf(animsl.getValue()));
		// Slider positions are stored as decimal strings, the form parseInt reads back at
		// start-up, e.g. timing step 4 is saved as "4".
		DRSConfig.INSTANCE.setDrsGuiAnimationdelay(String.valueOf(timingsl.getValue()));
		DRSConfig.INSTANCE.setDrsGuiAnimationframerate(String.valueOf(framesl.getValue()));
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Runs after super.paint, so every repaint of the menu bar also flags the game panel as
		// changed.
		gp.panelchanged = true;
	}
	
}
