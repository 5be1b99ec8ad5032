/*
 * An immutable-free 2D float vector used for geometry. Some methods change x and y in place
 * (scale, add, normalize, set), while others return a new vector and leave this one as it is
 * (invert, getScaled, reflectedBy, to). Since instances are mutable and equals and hashCode read
 * the current fields, a vector changed after being put in a hash collection no longer hashes to
 * the same slot.
 */
package oblevo.util.datastruct;

import java.io.Serializable;

/**
 * Vector class to represent 2-dim vectors by x and y value (using floats instead of ints to have more precision).
 *
 */
public class FloatVector2D implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both components are plain floats, and no method checks them for NaN or infinity.
	 */
	private float x, y;
	
	public FloatVector2D(){
		this(0,0);
	}
	
	public FloatVector2D(float X, float Y){
		x = X;
		y = Y;
	}

	public FloatVector2D(FloatVector2D v){
		x = v.x;
		y = v.y;
	}
	
	public static FloatVector2D getByPolar(float fi, float l){
		return new FloatVector2D((float)Math.cos(fi) * l, (float)Math.sin(fi) * l);
	}
	
	/**
	 * Builds the vector that points from foot to top. For example, foot (1,1) and top (4,5) give
	 * (3,4).
	 */
	public FloatVector2D(FloatVector2D foot, FloatVector2D top) {
		x = top.x - foot.x;
		y = top.y - foot.y;
	}
	
	public FloatVector2D invert(){
		return new FloatVector2D(-x, -y);
	}
	
	public float norm(){
		float norm = (float)Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		
		return norm;
	}
	
	/**
	 * Shortens the vector to length max and keeps its direction, but only when it is longer than
	 * max. For example, (3,4) with max 2.5 has n = 5 and becomes (1.5,2).
	 */
	public void rescaleToMax(float max){
		float n = norm();
		if(n > max){
			x = x / n * max;
			y = y / n * max;
		}
	}
	
	/**
	 * Dividing by n squared keeps the direction and turns a length n into 1/n. For example, (2,0)
	 * becomes (0.5,0). The zero vector is left unchanged.
	 */
	public void invertLength(){
		float n = norm();
		if(n > 0){
			x = x / (n * n);
			y = y / (n * n);
		}
	}
	
	/**
	 * asin gives a result only in the range from -pi/2 to pi/2, so the sign of y does not affect
	 * it.
	 */
	public float angle(){
		return (float)Math.asin((double) x / norm());
	}
	/**
	 * Scales this FloatVector2D
	 * @param la factor to scale by
	 */
	public void scale(float la){
		x = la * x;
		y = la * y;
	}
	
	public void scale(float scaleX, float scaleY){
		x *= scaleX;
		y *= scaleY;
	}
	
	/**
	 * The parameters shadow the fields, so this.x and this.y refer to the vector itself.
	 */
	public float distance(int x, int y){
		return (float)Math.sqrt(Math.pow((x - this.x), 2) + Math.pow((y - this.y), 2));
	}
	
	public float distance(FloatVector2D v){
		return (float)Math.sqrt(((v.x - x) * (v.x - x)) + ((v.y - y) * (v.y - y)));
	}
	
	public float manhattanDistance(FloatVector2D v){
		return Math.abs(v.x - x) + Math.abs(v.y - y);
	}
	
	public boolean within(int x, int y, float r){
		if(distance(x, y) < r){
			return true;
		}
		else return false;
	}
	

	/**
	 * Changes this FloatVector2D to its normalized version (Scaled to Length = 1)
	 */
	public void normalize(){
		float n = norm();
		x = x / n;
		y = y / n;
	}
	
	public FloatVector2D getNormalized(){
		
		return new FloatVector2D(x / norm(), y / norm());
	}
	
	public FloatVector2D getScaled(float la){
		return new FloatVector2D(x * la, y * la);
	}
	
	/**
	 * Calculates inner Product or Dot-Product for this FloatVector2D.
	 * @param v the other FloatVector2D
	 * @return the Inner Product
	 */
	public float innerProduct(FloatVector2D v){
		return (x * v.x + y * v.y);
	}
	
	/**
	 * Subtracts (2 - damping) times the projection onto the reflector. For example, v = (1,-1)
	 * with reflector (0,1) becomes (1,1) at damping 0 and (1,0) at damping 1.
	 */
	public FloatVector2D reflectedBy(FloatVector2D reflector, float damping){
		return new FloatVector2D(x - ((2 - damping) * (this.innerProduct(reflector) / reflector.innerProduct(reflector))) * reflector.x,
				y - ((2 - damping) * (this.innerProduct(reflector) / reflector.innerProduct(reflector))) * reflector.y);
	}
	
	public void add(FloatVector2D v){
		x += v.x;
		y += v.y;
	}
	
	public void addPolar(float fi, float l){
		x += (float)Math.cos(fi) * l;
		y += (float)Math.sin(fi) * l;
	}
	
	public void add(float x, float y){
		this.x += x;
		this.y += y;
	}
	
	public void addX(float x){
		this.x += x;
	}
	
	public void addY(float y){
		this.y += y;
	}
	
	/**
	 * Turns (x,y) into (y,-x), which is a quarter turn. For example, (1,0) becomes (0,-1).
	 */
	public FloatVector2D rectangularToLeft(){
		return new FloatVector2D(y, -x);
	}
	
	/**
	 * Checks that the point lies strictly on the positive side of each edge p1→p2, p2→p3 and
	 * p3→p1, so a point on an edge counts as outside. The vertex order matters: (0,0),(0,1),(1,0)
	 * contains (0.2,0.2), but (0,0),(1,0),(0,1) does not.
	 */
	public boolean inTriangle(FloatVector2D p1, FloatVector2D p2, FloatVector2D p3){
		if(new FloatVector2D(p1, p2).rectangularToLeft().innerProduct(new FloatVector2D(p1, this)) > 0){
			if(new FloatVector2D(p2, p3).rectangularToLeft().innerProduct(new FloatVector2D(p2, this)) > 0){
				if(new FloatVector2D(p3, p1).rectangularToLeft().innerProduct(new FloatVector2D(p3, this)) > 0){
					return true;
				}
			}
		}
		return false;
	}
	
	public FloatVector2D to(FloatVector2D to){
		return new FloatVector2D(to.x - x, to.y - y);
	}
	
	public static FloatVector2D fromTo(FloatVector2D from, FloatVector2D to){
		return new FloatVector2D(to.x - from.x, to.y - from.y);
	}
	
	@Override
	public String toString(){
		return "("+x+", "+y+")";
	}
	
	/**
	 * The int cast truncates toward zero, so -1.7 becomes -1.
	 */
	public int getIntX(){
		return (int)x;
	}
	
	public int getIntY(){
		return (int)y;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public void set(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public void set(FloatVector2D v){
		x = v.x;
		y = v.y;
	}
	
	public void setX(float m){
		x = m;
	}
	
	public void setY(float m){
		y = m;
	}
	
	public static FloatVector2D sum(FloatVector2D a, FloatVector2D b){
		return new FloatVector2D(a.getX() + b.getX(), a.getY() + b.getY());
	}

	@Override
	public int hashCode() {
	    int result = 17;
	    // Adding 0.0f turns -0.0f into 0.0f, matching equals, which treats them as equal.
	    result = 31 * result + Float.floatToIntBits(x + 0.0f);
	    result = 31 * result + Float.floatToIntBits(y + 0.0f);
	    return result;
	}

	@Override
	public boolean equals(Object fv) {
	    if(this == fv) {
	        return true;
	    }
	    if(fv == null) {
	        return false;
	    }
	    if(getClass() != fv.getClass()) {
	        return false;
	    }
	    // Because of ==, 0.0f and -0.0f count as equal, while a NaN component makes a vector
	    // unequal even to itself.
	    if(x == ((FloatVector2D)fv).x && y == ((FloatVector2D)fv).y){
	    	return true;
	    } else return false;
	}

}
