/*
 * A card on the table, drawn and hit-tested around its centre, given as fractions of UIGeometry's
 * width and height. It starts face down. It holds either the card returned by Deck.getCard or, for
 * a null string, no card, which isAnyCard reports. within chooses the hit box from the current
 * orientation.
 */
package oblevo.schnapsen.gui.util;

import java.awt.geom.AffineTransform;

import oblevo.schnapsen.Card;
import oblevo.schnapsen.Deck;
import oblevo.util.datastruct.FloatPosition;
import oblevo.util.datastruct.FloatRect;

public class UICard extends UIObject {
	private Card c;

	/**
	 * cardstring is in the form of:
	 * a) TA, if all is OK
	 * b) null, if it's any card from the hand
	 * @param cardstring
	 */
	public UICard(String cardstring) {
		faceup = false;
		if (cardstring == null) {
			c = null;
		}
		else {
			c = Deck.getCard(cardstring);
		}
	}
	
	public boolean isAnyCard() {
		if (c == null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public Card getCard() {
		return c;
	}

	@Override
	public int getRealXTranslate() {
		// Subtracts half the image size so the image is centred on the position.
		return (int) (current.getX() * UIGeometry.width() - UIGeometry.cardImgWidth() / 2.0f);
	}

	@Override
	public int getRealYTranslate() {
		return (int) (current.getY() * UIGeometry.height() - UIGeometry.cardImgHeight() / 2.0f);
	}	

	@Override
	public int getRealWidth() {
		return UIGeometry.cardImgWidth();
	}

	@Override
	public int getRealHeight() {
		return UIGeometry.cardImgHeight();
	}

	@Override
	public void setAffineTransform(AffineTransform at, FloatPosition fp) {
		super.setAffineTransform(at, fp);
		at.translate(-UIGeometry.cardImgWidth() / 2, -UIGeometry.cardImgHeight() / 2);
	}
	
	@Override
	public boolean within(int x, int y) {
		// fr holds left, right, top and bottom as fractions, which the real* calls below turn into
		// pixels. Points exactly on an edge count as outside because all four comparisons are
		// strict.
		FloatRect fr;
		// Upright or upside down uses the normal box. At plus or minus a quarter turn, the card's
		// height spans the horizontal axis and its width the vertical one. Any other angle uses a
		// square whose side is the card's width.
		if (isUpright() || isDownright()) {
			fr = new FloatRect(
					current.getX() - UIGeometry.cardWidthToWidth() / 2.0f,
					current.getX() + UIGeometry.cardWidthToWidth() / 2.0f,
					current.getY() - UIGeometry.cardHeightToHeight() / 2.0f,
					current.getY() + UIGeometry.cardHeightToHeight() / 2.0f);
		}
		else {
			if (isPlusPiHalf() || isMinusPiHalf()) {
				fr = new FloatRect(
						current.getX() - UIGeometry.cardHeightToWidth() / 2.0f,
						current.getX() + UIGeometry.cardHeightToWidth() / 2.0f,
						current.getY() - UIGeometry.cardWidthToHeight() / 2.0f,
						current.getY() + UIGeometry.cardWidthToHeight() / 2.0f);
			}
			else {
				fr = new FloatRect(
						current.getX() - UIGeometry.cardWidthToWidth() / 2.0f,
						current.getX() + UIGeometry.cardWidthToWidth() / 2.0f,
						current.getY() - UIGeometry.cardWidthToHeight() / 2.0f,
						current.getY() + UIGeometry.cardWidthToHeight() / 2.0f);
			}
		}
		
		// if within FloatRect
		if (x > fr.realLeft(UIGeometry.width()) &&
				x < fr.realRight(UIGeometry.width()) &&
				y > fr.realTop(UIGeometry.height()) &&
				y < fr.realBottom(UIGeometry.height())) {
			return true;
		}
		else {
			return false;
		}		
	}
	
	@Override
	public String toString() {
		return "(" + c + ", " + current + ")";
	}
	
}
