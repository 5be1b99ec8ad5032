/*
 * Holds a 2D position in a FloatVector2D plus an angle phi, and changes it in place by
 * translation, rotation or a bounded step towards another position. Coordinates are fractions that
 * getRealX and getRealY scale to pixel sizes, truncating toward zero.
 */
package oblevo.util.datastruct;

public class FloatPosition {
	
	private FloatVector2D t;
	private float phi;
	
	public FloatPosition(){
		t = new FloatVector2D();
		phi = 0f;
	}
	
	public FloatPosition(float x, float y, float phi){
		t = new FloatVector2D(x,y);
		this.phi = phi;
	}
	
	public FloatPosition cloneFloatPosition(){
		return new FloatPosition(t.getX(),t.getY(),phi);
	}
	
	public int getRealX(int width){
		return (int)(t.getX()*width);
	}
	
	public int getRealY(int height){
		return (int)(t.getY()*height);
	}
	
	public void rotate(float angle){
		phi = phi + angle;
	}
	
	public void translate(float x, float y){
		t.add(x, y);
	}
	
	public void translate(FloatVector2D v){
		t.add(v);
	}
	
	
	public float getX(){
		return t.getX();
	}
	
	public float getY(){
		return t.getY();
	}
	
	public float getPhi(){
		return phi;
	}
	
	public void setTo(FloatVector2D xy,float phi){
		t.set(xy);
		this.phi = phi;
	}
	
	public void setTo(float x,float y){
		t.set(x,y);
	}
	
	public void setTo(float x,float y,float phi){
		t.set(x, y);
		this.phi = phi;
	}
	
	public void setPhi(float a){
		phi = a;
	}
	
	/**
	 * The rotation budget is maxDist times 5π, and whichever of distance or angle needs more steps
	 * sets one shared fraction prop, so position and angle arrive together. Example: maxDist 0.1,
	 * distance 0.5 and no angle difference give prop 0.2, a fifth of the way. Returns false only
	 * when already at dest.
	 */
	public boolean moveTowards(FloatPosition dest, float maxDist){
		float maxRotate = maxDist*5*((float)Math.PI);
		float dist = distance(dest);
		float rotate = Math.abs(dest.phi - phi);
		if(dist>0 || Math.abs(rotate)>0){
			if(dist<=maxDist && rotate <= maxRotate){
				t.set(dest.t);
				phi = dest.phi;
			} else if( dist/maxDist > rotate/maxRotate){
				float prop = maxDist/(dist);
				t.add((dest.t.getX()-t.getX())*prop,(dest.t.getY()-t.getY())*prop);
				rotate((dest.phi-phi)*prop);
			} else {
				float prop = maxRotate/(rotate);
				t.add((dest.t.getX()-t.getX())*prop,(dest.t.getY()-t.getY())*prop);
				rotate((dest.phi-phi)*prop);
			}
			return true;
		} else return false;
	}
	
	public float distance(FloatPosition f){
		return t.distance(f.t);
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + t.hashCode();
		// Adding 0.0f turns -0.0 into 0.0, keeping the hash consistent with equals, where -0.0 ==
		// 0.0.
		result = prime * result + Float.floatToIntBits(phi + 0.0f);
		return result;
	}
	
	@Override
	public boolean equals(Object fp) {
		if (this == fp)
			return true;
		if (fp == null)
			return false;
		if (getClass() != fp.getClass())
			return false;
		if(t.equals(((FloatPosition)fp).t) && phi==((FloatPosition)fp).phi) return true;
		else return false;
	}
		  
	public String toString(){
		return t + ", " + phi;
	}
	
	
}
