/*
 * Serves as the base for movable, drawable objects that keep a current and a destination position,
 * with coordinates stored as fractions of the panel size and scaled by UIGeometry at drawing time.
 * Callers set a destination, and each move call steps the current position toward it unless the
 * object is captured. draw builds an affine transform from the current position and paints either
 * the face or the back image. Subclasses supply their real size, their offsets and a hit test.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import oblevo.schnapsen.gui.GamePanel;
import oblevo.util.datastruct.FloatPosition;
import oblevo.util.datastruct.FloatVector2D;

public abstract class UIObject {
	
	protected BufferedImage
		faceBI = null,
		backBI = null;
	
	protected final FloatPosition current;
	protected final FloatPosition destination;

	protected AffineTransform at;
	protected AffineTransformOp op;
	
	/**
	 * Volatile so that a change of face or capture made in one thread is seen by a thread that
	 * draws or moves the object.
	 */
	protected volatile boolean
		faceup = false,
		captured = false;
	
	public static final float
		PI_2X = (float) Math.PI * 2,
		PI = (float) Math.PI,
		PI_HALF = (float) Math.PI / 2,
		snapToAngle = 0.001f;

	public UIObject() {
		current = new FloatPosition();
		destination = new FloatPosition();
		at = new AffineTransform();
		op = new AffineTransformOp(at, AffineTransformOp.TYPE_BICUBIC);
	}
	
	public void setImages(BufferedImage backBI, BufferedImage faceBI) {
		this.backBI = backBI;
		this.faceBI = faceBI;
	}
	
	/**
	 * Copies coordinate values into this object's own positions, so the two objects do not share
	 * position instances afterwards.
	 */
	public void copyDisplayDataFrom(UIObject uio) {
		current.setTo(uio.current.getX(), uio.current.getY(), uio.current.getPhi());
		destination.setTo(uio.destination.getX(), uio.destination.getY(), uio.destination.getPhi());
		faceup = uio.faceup;
		captured = uio.captured;
	}
	
	public void reset() {
		current.setTo(0, 0, 0);
		destination.setTo(0, 0, 0);
		faceup = false;
		captured = false;
	}
	
	public void setDestination(FloatPosition f) {
		setDestination(f.getX(), f.getY(), f.getPhi());
	}

	public void setDestinationAngle(float phi) {
		destination.setPhi(phi);
	}

	public void setDestination(float x, float y, float phi) {
		destination.setTo(x, y, phi);
	}

	public void addToDestination(float x, float y, float phi) {
		destination.translate(x, y);
		destination.rotate(phi);
	}
	
	public void addToCurrent(FloatVector2D v, float phi) {
		current.translate(v);
		current.rotate(phi);
	}
	
	public float getDestinationAngle() {
		return destination.getPhi();
	}

	public float getCurrentAngle() {
		return current.getPhi();
	}
	
	public void setCurrent(float x, float y, float phi) {
		current.setTo(x, y, phi);
	}

	public void setCurrentPosition(float x, float y) {
		current.setTo(x, y);
	}

	public void setCurrent(float x, float y) {
		current.setTo(x, y, 0f);
	}

	public void setFaceup(boolean faceup) {
		this.faceup = faceup;
	}
	
	public void toggleFaceup() {
		setFaceup(!faceup);
	}

	public void setCaptured(boolean captured) {
		this.captured = captured;
	}
	
	public boolean isCaptured() {
		return captured;
	}
	
	/**
	 * Resting means the current position equals the destination; move, setAffineTransform and
	 * isFanned-style checks rely on this test.
	 */
	public boolean inEndPosition() {
		return current.equals(destination);
	}
	
	public boolean inEndPosition(FloatPosition pos) {
		return current.equals(pos);
	}
	
	/**
	 * Java's float remainder keeps the sign of the dividend, so modphi lies strictly between -2π
	 * and 2π; both ends are tested so that an angle like 2π - 0.0005 still counts as a multiple of
	 * 2π within snapToAngle.
	 */
	public boolean isUpright() {
		float modphi = current.getPhi() % PI_2X;
		if (
			(modphi < snapToAngle && modphi > -snapToAngle) ||
			(modphi < -PI_2X + snapToAngle || modphi > PI_2X - snapToAngle)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shifts the angle by π before the same test, so it is true near an odd multiple of π.
	 */
	public boolean isDownright() {
		float modphi = (current.getPhi() + PI) % PI_2X;
		if (
			(modphi < snapToAngle && modphi > -snapToAngle) ||
			(modphi < -PI_2X + snapToAngle || modphi > PI_2X - snapToAngle)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Subtracts π/2 first, so it is true near π/2 plus any multiple of 2π.
	 */
	public boolean isPlusPiHalf() {
		float modphi = (current.getPhi() - PI_HALF) % PI_2X;
		if (
			(modphi < snapToAngle && modphi > -snapToAngle) ||
			(modphi < -PI_2X + snapToAngle || modphi > PI_2X - snapToAngle)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adds π/2 first, so it is true near -π/2 plus any multiple of 2π.
	 */
	public boolean isMinusPiHalf() {
		float modphi = (current.getPhi() + PI_HALF) % PI_2X;
		if (
			(modphi < snapToAngle && modphi > -snapToAngle) ||
			(modphi < -PI_2X + snapToAngle || modphi > PI_2X - snapToAngle)) {
			return true;
		}
		return false;
	}

	/**
	 * Jolts the current position by trans in a random direction and rotates it by rot·π with a
	 * random sign; the destination is untouched, so later moves bring the object back.
	 */
	public void poke(float trans, float rot) {
		FloatVector2D v = FloatVector2D.getByPolar(GamePanel.rand.nextFloat() * PI_2X, trans);
		float ang = PI;
		if (GamePanel.rand.nextBoolean()) ang = -ang;
		addToCurrent(v, rot * ang);
	}

	/**
	 * Returns false without moving when captured or already at the destination; otherwise it
	 * returns whatever moveTowards reports for a step of at most maxDist.
	 */
	public boolean move(float maxDist) {
		if (!captured && !current.equals(destination)) {
			return current.moveTowards(destination, maxDist);
		}
		return false;
	}
	
	public abstract int getRealXTranslate();

	public abstract int getRealYTranslate();
	
	public abstract int getRealWidth();

	public abstract int getRealHeight();
	
	/**
	 * Resting objects are translated to whole pixels, while moving ones keep fractional pixel
	 * offsets; the rotation is applied after the translation, so the image turns about the
	 * translated point.
	 */
	public void setAffineTransform(AffineTransform at, FloatPosition fp) {
		at.setToIdentity();
		if (inEndPosition()) {
			at.translate(
				(int) (fp.getX() * UIGeometry.width()), 
				(int) (fp.getY() * UIGeometry.height())
			);
		} else {
			at.translate(
				fp.getX() * UIGeometry.width(), 
				fp.getY() * UIGeometry.height()
			);
		}
		at.rotate(
			fp.getPhi()
		);
	}
	
	public abstract boolean within(int x, int y);

	public void draw(Graphics2D g) {
		setAffineTransform(at, current);
		// Rebuilds the op on each draw so it uses the graphics context's current rendering hints
		// instead of the bicubic op created in the constructor.
		op = new AffineTransformOp(at, g.getRenderingHints());
		if (faceup) {
			g.drawImage(faceBI, op, 0, 0);
		} else {
			g.drawImage(backBI, op, 0, 0);
		}
	}

}
