/*
 * A colour marker positioned by its centre in relative coordinates. The current x and y are
 * fractions of UIGeometry's width and height, and the image is shifted by half its size so it is
 * drawn around that centre. Hit testing uses a circle instead of the image box.
 */
package oblevo.schnapsen.gui.util;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import oblevo.util.datastruct.FloatPosition;

/**
 * Color marker, always shown face up
 */
public class UIBarrel extends UIObject {
	private String color;

	public UIBarrel(String color) {
		faceup = true;
		this.color = color;
	}
	
	public void setImages(BufferedImage faceBI) {
		super.setImages(null, faceBI);
	}
	
	public String getColor() {
		return color;
	}

	@Override
	public int getRealXTranslate() {
		// Example: x 0.5 on an 800-wide area with a 60-wide image gives 400 - 30 = 370.
		return (int) (current.getX() * UIGeometry.width() - UIGeometry.barrelImgWidth() / 2.0f);
	}

	@Override
	public int getRealYTranslate() {
		return (int) (current.getY() * UIGeometry.height() - UIGeometry.barrelImgHeight() / 2.0f);
	}
	
	@Override
	public int getRealWidth() {
		return UIGeometry.barrelImgWidth();
	}

	@Override
	public int getRealHeight() {
		return UIGeometry.barrelImgHeight();
	}
	
	@Override
	public void setAffineTransform(AffineTransform at, FloatPosition fp) {
		super.setAffineTransform(at, fp);
		at.translate(-UIGeometry.barrelImgWidth() / 2, -UIGeometry.barrelImgHeight() / 2);
	}

	@Override
	public boolean within(int x, int y) {
		// A point hits when its pixel distance from the centre is below half of barrelDiameter.
		if ((Math.sqrt(
				Math.pow(current.getX() * UIGeometry.width() - x, 2.0) +
				Math.pow(current.getY() * UIGeometry.height() - y, 2.0))) <
				UIGeometry.barrelDiameter() / 2) {
			return true;
		}
		return false;
	}
}
