/*
 * Hosts a two-player card game's table on an AWT canvas, holding the hand, trick-stack, talon,
 * playing and barrel blocks and an overlay of texts and score history. Game code moves cards
 * between these blocks by player index (0 for the web player's side, 1 for the AI's side), and
 * mouse handlers hit-test and drag captured cards. A render loop calls update to advance
 * animations by elapsed time, paintBackBuffer to draw the whole table, and paint to blit the back
 * buffer when homemade buffering is on. The volatile fields panelchanged, panellock and message
 * let the game and render threads share redraw and overlay state; panellock selects between
 * normal, trick-view and message drawing.
 */
package oblevo.schnapsen.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Random;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.gui.util.BummerlHistory;
import oblevo.schnapsen.gui.util.CardAndBarrelPool;
import oblevo.schnapsen.gui.util.DisplayOptions;
import oblevo.schnapsen.gui.util.ImageLoader;
import oblevo.schnapsen.gui.util.UIBarrel;
import oblevo.schnapsen.gui.util.UIBarrelPosition;
import oblevo.schnapsen.gui.util.UIBarrelPositionBlock;
import oblevo.schnapsen.gui.util.UICard;
import oblevo.schnapsen.gui.util.UICardPosition;
import oblevo.schnapsen.gui.util.UIGeometry;
import oblevo.schnapsen.gui.util.UIHandBlock;
import oblevo.schnapsen.gui.util.UIOpenTrickPositions;
import oblevo.schnapsen.gui.util.UIOverText;
import oblevo.schnapsen.gui.util.UIPlayingBlock;
import oblevo.schnapsen.gui.util.UIStackBlock;
import oblevo.schnapsen.gui.util.UITrickStackBlock;

public class GamePanel extends Canvas {
	
	private static final int DEBUG = 0;
	private static final long serialVersionUID = 1L;
	/**
	 * One generator shared by every instance; it is public static, so any class may draw from it.
	 */
	public static final Random rand = new Random();
	
	//const statics
	public static final int INTERACTIVE_MODE	= 0;
	public static final int REPLAYLOG_MODE		= 1;
	/**
	 * Lock states: -1 leaves the table interactive, 0 and 1 show one player's opened tricks over a
	 * greyed table, 2 shows a message. panellocked treats any value above -1 as locked.
	 */
	public static final int PL_UNLOCKED					= -1;
	public static final int PL_SHOW_WEBPLAYERS_TRICKS	= 0;
	public static final int PL_SHOW_AIPLAYERS_TRICKS	= 1;
	public static final int PL_MESSAGE					= 2;
		
	//drawing dimensions
	static int width = 852;
	/**
	 * Width and height are static, so every panel shares them; setDimension overwrites both, and
	 * UIGeometry and setBackBuffer read them.
	 */
	static int height = 520;
	/**
	 * Computed once at class load from 852x520, about 1.638; later resizes change width and height
	 * but never this ratio, so preferredDimension always aims at the initial shape.
	 */
	static float prefferedWidthToHeight = (float)width / (float)height;
	
	//variables
	private int mode;
	private boolean mytricksopen, opptricksopen;
	private boolean displayRating;
	
	//drawing stuff
	private final UIHandBlock		uiWebHand;
	private final UITrickStackBlock	uiWebTrickStack;
	private final UIHandBlock		uiAiHand;
	private final UITrickStackBlock	uiAiTrickStack;
	private final UIStackBlock		uiStack;
	private final UIPlayingBlock 	uiPlaying;
	private final UIBarrelPositionBlock 	uiBarrel;
	private final UIOpenTrickPositions 	uiOpenTricks;
	private final UIOverText		checkoutOverText;
	private final UIOverText		webPointsOverText;
	private final UIOverText		aiPointsOverText;
	private final UIOverText		messageOverText;
	private final ImageLoader 		imloader;
	private String imageDir;
	final Status status;
	private final CardAndBarrelPool candbpool;
	/**
	 * Guards replacement of offBI in setBackBuffer, so a resize swaps the whole image under the
	 * lock.
	 */
	final Object offBILock;
	BufferedImage offBI;
	final boolean homemadebuffering;
	final BummerlHistory bummerlh;
	private DisplayOptions opts;
	final RenderingHints rhints;
	
	//pipeline
	volatile String message;
	/**
	 * Set by any state change and cleared at the start of paintBackBuffer, so changes made while a
	 * frame is painted set it again and trigger another frame.
	 */
	volatile boolean panelchanged;
	volatile int panellock;
	private long lastUpdateNanoTime;
	private float animSpeed;
	/**
	 * Set together by setAnimationTimes as fixed multiples of one base time.
	 */
	long delayLongLong;
	long delayLong;
	long delay;
	long delayShort;
	long delayLongLongLong;

	
	//constructor
	public GamePanel(final ImageLoader imloader, boolean homemadebuffering) {
		this(imloader, homemadebuffering, 852, 520);
	}
	
	/**
	 * Order matters here: the size is fitted first because UIGeometry reads the static width and
	 * height, the blocks exist before setAllDimensions positions them, and the pool gets its
	 * images before resetCardsAndBarrels fills the talon and barrels from it.
	 */
	public GamePanel(final ImageLoader imloader, boolean homemadebuffering, int width, int height) {
		this.homemadebuffering = homemadebuffering;
		setWidthHeight(width, height);
		setMinimumSize(new Dimension(10,10));
		
		this.imloader = imloader;
		imageDir = "392x611/fr/";
				
		UIGeometry.setDimensionalValues(GamePanel.width, GamePanel.height, imloader.getImgCardWidth(), imloader.getImgCardHeight(),
				imloader.getImgBarrelHeight(), imloader.getImgBorder());
		
		offBILock = new Object();
		setBackBuffer();
		rhints = createRenderingHints();
		opts = new DisplayOptions(true, true, true, true);
		uiWebHand = new UIHandBlock();
		uiAiHand = new UIHandBlock();
		uiWebTrickStack = new UITrickStackBlock();
		uiAiTrickStack = new UITrickStackBlock();
		uiStack = new UIStackBlock();
		uiPlaying = new UIPlayingBlock();
		uiBarrel = new UIBarrelPositionBlock();
		uiOpenTricks = new UIOpenTrickPositions();
		checkoutOverText = new UIOverText(UIGeometry.getCheckoutButtonColor(), UIGeometry.getCheckoutButtonBackground());
		webPointsOverText = new UIOverText(UIGeometry.getBackgroundHighColor(), null);
		aiPointsOverText = new UIOverText(UIGeometry.getBackgroundHighColor(), null);
		messageOverText = new UIOverText(UIGeometry.getMessageColor(), null);
		bummerlh = new BummerlHistory();
		setAllDimensions();
			
		status = new Status();
		candbpool = new CardAndBarrelPool();
		setUICardAndBarrelImages();
		resetCardsAndBarrels(candbpool);
		mode = INTERACTIVE_MODE;
		mytricksopen = true;
		opptricksopen = false;
		message = null;
		panellock = PL_UNLOCKED;
		panelchanged = true;
		// Starts the animation clock, so the first update measures elapsed time from construction.
		lastUpdateNanoTime = System.nanoTime();
		
		displayRating = false;
	}	
	
	public String getImageDir() {
		return imageDir;
	}

	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}
	
	/**
	 * Derives the delays from one base; for 500 ms: short 100, normal 500, long 1000, longlong
	 * 1500, longlonglong 2000. Integer division truncates the short delay, so bases under 5 ms
	 * give 0.
	 */
	void setAnimationTimes(final long milliseconds) {
		delay = milliseconds;
		delayShort = milliseconds / 5;
		delayLong = milliseconds * 2;
		delayLongLong = milliseconds * 3;
		delayLongLongLong = milliseconds * 4;
	}
	
	/**
	 * Does nothing when AWT's own painting is used; otherwise replaces the ARGB back buffer with
	 * one sized to the current static width and height.
	 */
	void setBackBuffer() {
		if (homemadebuffering) {
			synchronized (offBILock) {
				offBI = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
		}
	}
	
	void setWidthHeight(final int width, final int height) {
		final Dimension newd = preferredDimension(new Dimension(width, height));
		setDimension(newd);
	}
	
	void setDimension(final Dimension d) {
		width = d.width;
		height = d.height;
		setSize(d);
	}
	
	/**
	 * Keeps the table close to the initial aspect ratio, allowing up to 6% wider and 1% narrower.
	 * For 1000x500 (ratio 2.0 over the upper bound of about 1.737) the width is cut to 868; for
	 * 800x600 (ratio 1.333 under about 1.622) the height becomes 493; anything in between is
	 * returned unchanged.
	 */
	Dimension preferredDimension(final Dimension d) {
		final float requestedWidthToHeight = (float)d.width / (float)d.height;
		if (requestedWidthToHeight > prefferedWidthToHeight * 1.06f)
			return new Dimension((int)(prefferedWidthToHeight * 1.06f * d.height), d.height);
		else if (requestedWidthToHeight < prefferedWidthToHeight * 0.99f)
			return new Dimension(d.width, (int)((1.0f / (prefferedWidthToHeight * 0.99f)) * d.width));
		else
			return new Dimension(d.width, d.height);
	}
	
	/**
	 * Recomputes every block's position from UIGeometry's current values; call it after
	 * UIGeometry.setDimensionalValues so positions follow the new size.
	 */
	void setAllDimensions() {
		UIGeometry.setHandPositions(uiWebHand, uiAiHand);
		UIGeometry.setTrickStackPositions(uiWebTrickStack, uiAiTrickStack);
		UIGeometry.setStackPositions(uiStack, uiBarrel);
		UIGeometry.setPlayingBlockPositions(uiPlaying);
		UIGeometry.setOpenTrickPositions(uiOpenTricks);
		UIGeometry.setOverTexts(checkoutOverText, webPointsOverText, aiPointsOverText, messageOverText);		
		bummerlh.setDimensions();
	}
	
	void setColors() {
		checkoutOverText.setColors(UIGeometry.getCheckoutButtonColor(), UIGeometry.getCheckoutButtonBackground());
		webPointsOverText.setColors(UIGeometry.getBackgroundHighColor(), null);
		aiPointsOverText.setColors(UIGeometry.getBackgroundHighColor(), null);
		messageOverText.setColors(UIGeometry.getMessageColor(), null);
		bummerlh.setColors();
	}
	
	void setUICardAndBarrelImages() {
		candbpool.setImages(imloader);
	}
	
	/**
	 * Empties both hands, both trick stacks and the playing block, then refills the talon and
	 * barrel blocks from the pool. It also restores the checkout button's normal background,
	 * undoing the highlight set by checkout.
	 */
	void resetCardsAndBarrels(final CardAndBarrelPool candbpool) {
		uiWebHand.freeAll();
		uiWebTrickStack.freeAll();
		uiAiHand.freeAll();
		uiAiTrickStack.freeAll();
		uiPlaying.freeAll();
		uiStack.reset(candbpool);
		uiBarrel.reset(candbpool);
		checkoutOverText.setColors(UIGeometry.getCheckoutButtonColor(), UIGeometry.getCheckoutButtonBackground());
	}
	
	public void setAnimSpeed(final float animSpeed) {
		this.animSpeed = animSpeed;
	}
	
	public boolean bummerlIsNew() {
		return bummerlh.isNew();
	}
	
	/**
	 * Expects two comma-separated integers, such as "7,0", which become the two values of one
	 * history entry; fewer fields throw ArrayIndexOutOfBoundsException and non-numeric fields
	 * NumberFormatException.
	 */
	public void writeToBummerlHistory(final String bummerlline) {
		final String[] value = bummerlline.split(",");
		bummerlh.add(Integer.parseInt(value[0]), Integer.parseInt(value[1]));
		panelchanged = true;
	}
	
	/**
	 * Checks player 0's history first, so if both report zero only the first message is shown.
	 * Returns true when a message was displayed.
	 */
	public boolean endBummerl() {
		if (bummerlh.isZero((byte) 0)) {
			displayMessage(
					Messages.getString("GamePanel.drslost"));
			return true;
		} else if (bummerlh.isZero((byte) 1)) {
			displayMessage(MessageFormat.format(
					Messages.getString("GamePanel.drswon"), bummerlh.getWebPlayerName()));
			return true;
		} else
			return false;
	}
	
	/**
	 * Unlike reset, keeps the history and the game status and only clears the table.
	 */
	public void resetCardsAndBarrels() {
		resetCardsAndBarrels(candbpool);
		panelchanged = true;
	}
	
	public void reset() {
		resetCardsAndBarrels(candbpool);
		bummerlh.reset();
		status.reset();
		panelchanged = true;
	}
	
	public void deal(final ArrayList<String> cards, final byte player) {
		for (String cs : cards) {
			dealOne(cs, player);
		}
	}
	
	public void deal(final int n, final byte player) {
		for (int i = 0; i < n; i++) {
			dealOne(null, player);
		}
	}
	
	/**
	 * A known card string makes the talon's top card that card, face up; null leaves the top card
	 * face down as it is. The card then moves to hand 0 or 1; any other player value leaves it on
	 * the talon.
	 */
	public void dealOne(final String cs, final byte player) {
		if (cs != null) {
			uiStack.setTopCard(cs, candbpool);
			uiStack.getTopCardPosition().getUICard().setFaceup(true);
		} else
			uiStack.getTopCardPosition().getUICard().setFaceup(false);
		if (player == 0)
			uiWebHand.takeCardFrom(uiStack.getTopCardPosition());
		else if (player == 1){
			uiAiHand.takeCardFrom(uiStack.getTopCardPosition());
		}
	}
	
	public void dealTurnup(final String tu) {
		uiStack.setTopCard(tu, candbpool);
		uiStack.dealTurnup();
	}
	
	public UICardPosition getTurnupPosition() {
		return uiStack.getTurnup();
	}
	
	/**
	 * Moves the barrel held in the playing block onto the scoring player's trick stack; player
	 * values other than 0 and 1 do nothing, as in the other per-player methods below.
	 */
	public void cashMariage(final byte player) {
		if (player == 0)
			uiWebTrickStack.cashMariage(uiPlaying.getBarrelPosition());
		else if (player == 1)
			uiAiTrickStack.cashMariage(uiPlaying.getBarrelPosition());
	}
	
	/**
	 * Moves both cards of the finished trick from the playing block to the winner's trick stack.
	 */
	public void cashTrick(final byte player) {
		if (player == 0)
			uiWebTrickStack.cashTrick(uiPlaying.getLower(), uiPlaying.getUpper());
		else if (player == 1)
			uiAiTrickStack.cashTrick(uiPlaying.getLower(), uiPlaying.getUpper());
	}
	
	public void display(final UICard couplePartner, final byte player) {
		if (player == 0)
			uiWebHand.display(couplePartner);
		else if (player == 1)
			uiAiHand.display(couplePartner);
	}
	
	public void unDisplay(final byte player) {
		if (player == 0)
			uiWebHand.unDisplay(true);
		else if (player == 1)
			uiAiHand.unDisplay(false);
	}
	
	/**
	 * A player counts as having scored once their trick stack is not empty; unknown players give
	 * false.
	 */
	public boolean hasScoredTrick(final byte player) {
		if (player == 0)
			return !uiWebTrickStack.isFree();
		else if (player == 1)
			return !uiAiTrickStack.isFree();
		else
			return false;
	}
	
		
	public void resortHand(final UICard c, final float x, final byte player) {
		if (player == 0)
			uiWebHand.resort(c, x);
		else if (player == 1)
			uiAiHand.resort(c, x);
	}
	
	public void closeStack(final byte player) {
		uiStack.closeStack(player);
	}
	
	public void checkout() {
		checkoutOverText.setColors(UIGeometry.getCheckoutButtonColor(), UIGeometry.getCheckoutButtonHighBackground());
		panelchanged = true;
	}
	
	public UICardPosition positionInWebHand(final String cs) {
		return uiWebHand.positionOf(cs);
	}
	
	/**
	 * Returns the first web-hand position whose card is captured, or null when none is.
	 */
	public UICardPosition webCapturedCardPosition() {
		for (UICardPosition uicp : uiWebHand) {
			if (uicp.getUICard() != null && uicp.getUICard().isCaptured())
				return uicp;
		}
		return null;
	}
	
	/**
	 * Only the web player's hand is searched; other players always get null.
	 */
	public UICardPosition findCouplePartner(final String cs, final byte player) {
		if (player == 0)
			return uiWebHand.findCouplePartner(cs);
		else
			return null;
	}
	
	/**
	 * Builds the trump jack's string from the suit, so "H" becomes "HB". If the AI hand lacks that
	 * card, a random card from its hand is swapped in the pool for it. The card is checked by its
	 * string before it is turned face up and exchanged with the turnup; a failed lookup or swap
	 * only prints an error and leaves the turnup as it is.
	 */
	public void aiExchangeTrumpJack(final String trumpcolor) {
		final String tj = trumpcolor + "B";
		UICardPosition uicphand;
		UICard uictj = null;
		if ((uicphand = uiAiHand.positionOf(tj)) == null) {
			if ((uicphand = uiAiHand.randomAnyPosition()) != null) {
				uictj = candbpool.getCardInReturn(tj, uicphand.getUICard());
				if (uictj != null)
					uicphand.set(uictj);
			}
		} else
			uictj = uicphand.getUICard();
		final Card ctj = uictj != null ? uictj.getCard() : null;
		if (ctj != null && ctj.toString().equals(tj)) {
			uictj.setFaceup(true);
			uiStack.exchangeTurnupCard(uictj, uiAiHand, false);
		} else
			System.err.println("Error setting a card to " + tj);
	}
	
	/**
	 * Only player 0 is handled, and its card is always exchanged with the web hand and true.
	 */
	public void exchangeTurnupCard(final UICard uic, final boolean faceup, final byte player) {
		if (player == 0)
			uiStack.exchangeTurnupCard(uic, uiWebHand, true);
	}
	
	/**
	 * Derives the partner from the declared card: "HK" gives "HD", and any second character other
	 * than 'K' gives the king of that suit. As with the trump jack, a random AI card may be
	 * swapped for the partner. The suit's barrel moves into the playing block even when no partner
	 * was found, and the partner card (or null) is returned for display.
	 */
	public UICard aiDeclaresMariage(final String cs) {
		UICardPosition posptn;
		final String strintptn;
		if (cs.charAt(1) == 'K')
			strintptn = cs.charAt(0) + "D";
		else
			strintptn = cs.charAt(0) + "K";
		UICard cardptn = null;
		if ((posptn = uiAiHand.positionOf(strintptn)) == null) {
			if ((posptn = uiAiHand.randomAnyPosition()) != null) {
				cardptn = candbpool.getCardInReturn(strintptn, posptn.getUICard());
				if (cardptn != null)
					posptn.set(cardptn);
			}
		} else {
			cardptn = posptn.getUICard();
		}
		uiPlaying.takeBarrel(cs.substring(0, 1), uiBarrel);
		return cardptn;
	}
	
	public void playingBlockTakeCardFrom(final UICardPosition uicp, final byte player) {
		uiPlaying.takeCardFrom(uicp, player);
		
	}
	
	public void playingBlockTakeBarrelFrom(final UIBarrelPosition uibp) {
		uiPlaying.takeBarrelFrom(uibp);
		panelchanged = true;
	}
	
	/**
	 * A captured web-hand card takes priority; only if none is captured does a captured turnup
	 * follow the pointer. The float coordinates place the card, while the integer ones only test
	 * whether the pointer is over the face-down talon, which selects one of two rotation values.
	 */
	public void dragCapturedCard(final float x, final float y, final int realX, final int realY) {
		UICard uic = null;
		for (UICardPosition uicp : uiWebHand) {
			if ((uic = uicp.getUICard()) != null && uic.isCaptured()) {
				uic.setCurrentPosition(x, y);
				panelchanged = true;
				return;
			}
		}
		uic = getTurnupPosition().getUICard();
		if (uic != null && uic.isCaptured()) {
			if (facedownStackHit(realX, realY))
				uic.setCurrent(x, y, -5.061455f);
			else
				uic.setCurrent(x, y, -4.712389f);
			panelchanged = true;
			return;
		}
	}
	
	/**
	 * Returns the first barrel on the talon area that contains the point, or null.
	 */
	public UIBarrelPosition barrelOnStackHit(final int x, final int y) {
		for (UIBarrelPosition uibp : uiBarrel) {
			UIBarrel uib = uibp.getBarrel();
			if (uib != null && uib.within(x, y)) {
				return uibp;
			}
		}
		return null;
	}
	
	/**
	 * Treats the talon's first position as the face-down stack; an empty position gives false.
	 */
	public boolean facedownStackHit(final int x, final int y) {
		final UICard c = uiStack.get(0).getUICard();
		if (c != null && c.within(x, y))
			return true;
		return false;
	}
	
	public UICardPosition cardInWebHandHit(final int x, final int y) {
		for (UICardPosition uicp : uiWebHand) {
			UICard c = uicp.getUICard();
			if (c != null && c.within(x, y))
				return uicp;
		}
		return null;
	}
	
	public void captureWebHandCard(final int x, final int y) {
		UICardPosition uicp = cardInWebHandHit(x, y);
		if (uicp != null && uicp.getUICard() != null) {
			uicp.getUICard().setCaptured(true);
			panelchanged = true;
		}
	}
	
	/**
	 * The turnup and the face-down talon overlap, so a point counts as on the turnup only when it
	 * is inside the turnup and outside the talon's top card; both cards must exist.
	 */
	public UICardPosition turnupCardHit(final int x, final int y) {
		final UICard c0 = uiStack.getTurnup().getUICard();
		final UICard c1 = uiStack.get(0).getUICard();
		if (c0 != null && c1 != null && c0.within(x, y) && !c1.within(x, y))
			return uiStack.getTurnup();
		return null;
	}
	
	/**
	 * Only a click on the barrel lying in the playing block returns it to the barrel block; clicks
	 * elsewhere change nothing.
	 */
	public void takeBackMariage(final int x, final int y) {
		UIBarrelPosition uibp = uiPlaying.getBarrelPosition();
		if (uibp.getBarrel() != null && uibp.getBarrel().within(x, y)) {
			uiBarrel.takeBarrelFrom(uibp);
			panelchanged = true;
		}
	}
	
	public boolean fanStack() {
		return uiStack.fan();
	}
	
	public boolean stackFanned() {
		return uiStack.isFanned();
	}
	
	public void unFanStack() {
		uiStack.unFan();
	}
	
	/**
	 * Uses the turnup recorded in the game status; the card is shown only if the AI hand still
	 * holds it, otherwise false is returned.
	 */
	public boolean displayExchangedTurnup() {
		final String c = status.turnup.getInitialTurnup();
		if (c != null && uiAiHand.holds(c))
			return uiAiHand.show(c);
		else
			return false;
	}
	
	public void hideExchangedTurnup() {
		final String c = status.turnup.getInitialTurnup();
		if (c != null && uiAiHand.holds(c))
			uiAiHand.hide(c);
	}
	
	/**
	 * Plays the named card if the AI hand holds it; otherwise a random hand card is swapped for it
	 * in the pool. In both cases the card is turned face up and the playing block's result is
	 * returned; false with an error message when the hand is empty or the swap fails.
	 */
	public boolean playFromAi(final String cs) {
		UICardPosition uicp;
		if ((uicp = uiAiHand.positionOf(cs)) != null) {
			uicp.getUICard().setFaceup(true);
			return uiPlaying.takeCardFrom(uicp, (byte) 1);
		} else if ((uicp = uiAiHand.randomAnyPosition()) != null) {
			UICard uic = candbpool.getCardInReturn(cs, uicp.getUICard());
			if (uic != null) {
				uicp.set(uic);
				uic.setFaceup(true);
				return uiPlaying.takeCardFrom(uicp, (byte) 1);
			}
		}
		System.err.println("AI could not acquire card " + cs + "!");
		return false;
	}
	
	/**
	 * Sets the lock before opening the stack so drawing switches to the trick view; the stack
	 * reveals tricks one after another at the given interval.
	 */
	public void showTricks(final long timeBetweenTrickUnhide, final byte player) {
		if (player == 0) {
			panellock = PL_SHOW_WEBPLAYERS_TRICKS;
			panelchanged = true;
			uiWebTrickStack.showTricks(uiOpenTricks, timeBetweenTrickUnhide);
		} else if (player == 1) {
			panellock = PL_SHOW_AIPLAYERS_TRICKS;
			panelchanged = true;
			uiAiTrickStack.showTricks(uiOpenTricks, timeBetweenTrickUnhide);
		}
	}
	
	public boolean panellocked() {
		return panellock > PL_UNLOCKED;
	}
	
	/**
	 * Returns true only when a trick view was active and has been closed; a message lock is left
	 * untouched.
	 */
	public boolean hideTricks() {
		if (panellock == PL_SHOW_WEBPLAYERS_TRICKS) {
			uiWebTrickStack.hideTricks();
			panellock = PL_UNLOCKED;
			panelchanged = true;
			return true;
		} else if (panellock == PL_SHOW_AIPLAYERS_TRICKS) {
			uiAiTrickStack.hideTricks();
			panellock = PL_UNLOCKED;
			panelchanged = true;			
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false and changes nothing unless a message is shown.
	 */
	public boolean hideMessage() {
		if (panellock == PL_MESSAGE) {
			message = null;
			panellock = PL_UNLOCKED;
			panelchanged = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Converts the time since the last call into a movement budget: elapsed nanoseconds times
	 * animSpeed per second. For 16 ms elapsed and animSpeed 1000 each block may move 16 units;
	 * before setAnimSpeed is called animSpeed is 0 and nothing moves.
	 */
	public void update() {
		long tmp = lastUpdateNanoTime;
		lastUpdateNanoTime = System.nanoTime();
		float maxDist = (float)(lastUpdateNanoTime - tmp) * animSpeed / 1000000000F; 
		if (updateCardsAndBarrels(maxDist))
			panelchanged = true;
	}
	
	/**
	 * Every block is updated even after one reports movement, so all animations advance each
	 * frame; true means at least one block moved.
	 */
	public boolean updateCardsAndBarrels(float maxDist) {
		boolean ret = false;
		if (uiAiTrickStack.update(maxDist))
			ret = true;
		if (uiWebTrickStack.update(maxDist))
			ret = true;
		if (uiAiHand.update(maxDist))
			ret = true;
		if (uiPlaying.update(maxDist))
			ret = true;
		if (uiWebHand.update(maxDist))
			ret = true;
		if (uiStack.update(maxDist))
			ret = true;
		if (uiBarrel.update(maxDist))
			ret = true;
		return ret;
	}
	
	/**
	 * Clears panelchanged before drawing so a change arriving during this frame marks the panel
	 * dirty again.
	 */
	public void paintBackBuffer(Graphics2D g) {
		panelchanged = false;
		g.setRenderingHints(rhints);
		paintNonCardBottom(g);
		drawCardsAndBarrels(g);
	}
	
	/**
	 * Saves and restores the caller's colour and background so later drawing is unaffected. The
	 * turn highlight is a rounded box behind the hand of the player in status.turnmarker; other
	 * values draw none. Point counters appear only when the display options enable them.
	 */
	private void paintNonCardBottom(Graphics2D g) {
		final Color origbgcol = g.getBackground();
		final Color origcol = g.getColor();
		g.setBackground(UIGeometry.getBackgroundColor());
		g.clearRect(0,0, UIGeometry.width(), UIGeometry.height());
		g.setColor(UIGeometry.getTurnHighlightColor());
		if (status.turnmarker == 0)
			g.fillRoundRect((int)UIGeometry.nHandArea.realHorizontalInterpolation(UIGeometry.width(), 0.01f),
					(int)UIGeometry.nHandArea.realVerticalInterpolation(UIGeometry.height(), 0.03f),
					(int)(UIGeometry.nHandArea.realWidth(UIGeometry.width()) * 1.25f), 
					(int)(UIGeometry.nHandArea.realHeight(UIGeometry.height()) * 0.94f),
					UIGeometry.cardWidth() / 4, UIGeometry.cardWidth() / 4);
		else if (status.turnmarker == 1)
			g.fillRoundRect((int)UIGeometry.nSheHandArea.realHorizontalInterpolation(UIGeometry.width(), 0.01f),
				(int)UIGeometry.nSheHandArea.realVerticalInterpolation(UIGeometry.height(), -0.16f),
				(int)(UIGeometry.nSheHandArea.realWidth(UIGeometry.width()) * 1.25f), 
				(int)(UIGeometry.nSheHandArea.realHeight(UIGeometry.height()) * 1.1f),
				UIGeometry.cardWidth() / 4, UIGeometry.cardWidth() / 4);
		g.setColor(UIGeometry.getBackgroundHighColor());
		bummerlh.draw(g);
		drawCheckoutButton(g);
		if (opts.isShowWebPoints())
			webPointsOverText.draw(g, Integer.toString(status.webPoints.getPoints()));
		if (opts.isShowAiPoints())
			aiPointsOverText.draw(g, Integer.toString(status.aiPoints.getPoints()));
		g.setColor(origcol);
		g.setBackground(origbgcol);
	}
	
	/**
	 * Draw order decides what lies on top. In a trick view the rest of the table is drawn and
	 * greyed, then the history and that player's points, and last that player's trick stack so its
	 * tricks stay visible above the grey. A message greys the finished table again and draws the
	 * text on top.
	 */
	public void drawCardsAndBarrels(Graphics2D g) {
		if (panellock == PL_SHOW_WEBPLAYERS_TRICKS) {
			uiAiTrickStack.draw(g);
			uiBarrel.draw(g);
			uiStack.draw(g);
			uiAiHand.draw(g);
			uiPlaying.draw(g);
			uiWebHand.draw(g);
			greyout(g);
			bummerlh.draw(g);
			webPointsOverText.draw(g, Integer.toString(status.webPoints.getPoints()));
			uiWebTrickStack.draw(g);
		} else if (panellock == PL_SHOW_AIPLAYERS_TRICKS) {
			uiWebTrickStack.draw(g);
			uiBarrel.draw(g);
			uiStack.draw(g);
			uiAiHand.draw(g);
			uiPlaying.draw(g);
			uiWebHand.draw(g);
			greyout(g);
			bummerlh.draw(g);
			aiPointsOverText.draw(g, Integer.toString(status.aiPoints.getPoints()));
			uiAiTrickStack.draw(g);
		} else {
			uiAiTrickStack.draw(g);
			uiWebTrickStack.draw(g);
			uiBarrel.draw(g);
			uiStack.draw(g);
			uiAiHand.draw(g);
			uiPlaying.draw(g);
			uiWebHand.draw(g);
		}
		if(panellock == PL_MESSAGE) {
			greyout(g);
			messageOverText.draw(g, message);
		}
	}
	
	public void greyout(Graphics2D g) {
		Color t = g.getColor();
		g.setColor(UIGeometry.getGreyoutColor());
		g.fillRect(0, 0, UIGeometry.width(), UIGeometry.height());
		g.setColor(t);
	}
	
	/**
	 * The button background is a rounded box 20% wider than the checkout area, with corners a
	 * fifth of the area's width, and its colour comes from the checkout text so checkout can
	 * highlight it.
	 */
	public void drawCheckoutButton(Graphics2D g) {
		Color origc = g.getColor();
		g.setColor(checkoutOverText.bgColor());
		g.fillRoundRect(
				(int)UIGeometry.nCheckoutArea.realHorizontalInterpolation(UIGeometry.width(), -0.10f), 
				(int)UIGeometry.nCheckoutArea.realVerticalInterpolation(UIGeometry.height(), 0.05f), 
				(int)(UIGeometry.nCheckoutArea.realWidth(UIGeometry.width()) * 1.2f),
				(int)(UIGeometry.nCheckoutArea.realHeight(UIGeometry.height()) * 0.9f),
				(int)(UIGeometry.nCheckoutArea.realWidth(UIGeometry.width()) / 5.0f),
				(int)(UIGeometry.nCheckoutArea.realWidth(UIGeometry.width()) / 5.0f));
		checkoutOverText.draw(g, Messages.getString("DRSCommon.checkoutbutton"));
		g.setColor(origc);
	}
	
	private void paintNonCardTop(Graphics2D g) {
	}
	
	/**
	 * With homemade buffering the canvas only shows the finished back buffer; otherwise Canvas's
	 * own painting runs.
	 */
	@Override
	public void paint(final Graphics g) {
		if (homemadebuffering)
			g.drawImage(offBI, 0, 0, this);
		else
			super.paint(g);
	}
	
	/**
	 * Shows a loading message while images are scaled and removes it on success. On failure an
	 * error message replaces it and stays, keeping the panel locked; MalformedURLException is
	 * caught before its parent IOException so both print their own text.
	 */
	public boolean loadImagesOrDisplayError(final String dir, float scaling) {
		displayMessage(Messages.getString("DRSCommon.loadingimages"));
		try {
			imloader.loadAndScaleImages(dir, scaling);
			hideMessage();
			return true;
		} catch (MalformedURLException e) {
			displayMessage(Messages.getString("DRSCommon.loadimageserror"));
			System.err.println("MalformedURLException: " + e);
			System.err.println("Dir: " + dir);
			return false;
		} catch (IOException e) {
			displayMessage(Messages.getString("DRSCommon.loadimageserror"));
			System.err.println("IOException: " + e);
			System.err.println("Dir: " + dir);
			return false;
		}
	}
	
	/**
	 * A message overrides any trick view: the lock becomes PL_MESSAGE and both trick stacks are
	 * hidden. An already shown message is first cleared, so the new text replaces it.
	 */
	public void displayMessage(final String s) {
		if (panellock == PL_MESSAGE)
			hideMessage();
		message = s;
		panellock = PL_MESSAGE;
		if (uiWebTrickStack != null)				//hide trick stacks that might currently be shown
			uiWebTrickStack.hideTricks();
		if (uiAiTrickStack != null)
			uiAiTrickStack.hideTricks();
		panelchanged = true;
	}
	
	/**
	 * The message is shown before reset, and reset leaves the lock alone, so the message stays
	 * over the empty table.
	 */
	public void abortBummerl(final String s) {
		displayMessage(s);
		reset();	
	}
	
	public DisplayOptions getDisplayOptions() {
		return opts;
	}
	
	public void setDisplayOptions(final DisplayOptions opts) {
		this.opts = opts;
	}
	
	/**
	 * Fits the canvas to the preferred ratio, then reloads images scaled for the new height.
	 * Geometry, back buffer, positions and card images are refreshed only when loading succeeds.
	 * The talon is unfanned, tricks are hidden and the web hand's cards are repositioned either
	 * way; after a failed load the message lock remains.
	 */
	public void resizePanel() {
		setDimension(preferredDimension(getSize()));
		if (loadImagesOrDisplayError(imageDir, UIGeometry.cardScaling(height, 591))) {
			UIGeometry.setDimensionalValues(width, height, imloader.getImgCardWidth(), imloader.getImgCardHeight(),
									imloader.getImgBarrelHeight(), imloader.getImgBorder());
			setBackBuffer();
			setAllDimensions();
			setUICardAndBarrelImages();
		}
		unFanStack();
		hideTricks();
		uiWebHand.pokeCards();
		panelchanged = true;
	}
	
	/**
	 * Builds one line per block from each block's toString; the barrel block is not included.
	 */
	public String getAllBlocksString() {
		final StringBuilder ret = new StringBuilder();
		ret.append("AiHand: ");
		ret.append(uiAiHand);
		ret.append("\n");
		ret.append("WebHand: ");
		ret.append(uiWebHand);
		ret.append("\n");
		ret.append("Stack: ");
		ret.append(uiStack);
		ret.append("\n");
		ret.append("Trick: ");
		ret.append(uiPlaying);
		ret.append("\n");
		ret.append("WebTricks: ");
		ret.append(uiWebTrickStack);
		ret.append("\n");
		ret.append("AiTricks: ");
		ret.append(uiAiTrickStack);
		ret.append("\n");
		return ret.toString();
	}
	
	/**
	 * Asks Java2D for quality over speed in every listed category, including LCD text
	 * antialiasing; paintBackBuffer applies these hints each frame.
	 */
	public static RenderingHints createRenderingHints() {
		RenderingHints rhints = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		rhints.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		rhints.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		rhints.put(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		rhints.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		rhints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		rhints.put(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
		rhints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		return rhints;
	}
	
}
