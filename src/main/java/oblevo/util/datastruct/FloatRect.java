/*
 * Describes an axis-aligned rectangle in fractional units, with y growing from top to bottom. It
 * converts edges, centres and interpolations into pixel values by multiplying with a given width
 * or height. Containment tests accept either fractional points or pixel points divided back by the
 * size. It also spreads n points along the vertical centre line, either in equal slots or with a
 * minimum border, in fractional or pixel form.
 */
package oblevo.util.datastruct;

import java.io.Serializable;
import java.util.ArrayList;

public class FloatRect implements Serializable{

	private static final long serialVersionUID = 1L;

	private float left,right,top,bottom;
	
	public FloatRect(float left,float right,float top,float bottom){
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	
	public float getLeft(){
		return left;
	}
	
	public float getRight(){
		return right;
	}
	
	public float getHorizontalCenter(){
		return (right+left)/2;
	}
	
	/**
	 * lambda 0 gives left, 1 gives right and 0.5 the centre; values outside that range
	 * extrapolate.
	 */
	public float horizontalInterpolation(float lambda){
		return (1-lambda)*left+lambda*right;
	}
	
	public float getTop(){
		return top;
	}
	
	public float getBottom(){
		return bottom;
	}
	
	public float getVerticalCenter(){
		return (bottom+top)/2;
	}
	
	public float verticalInterpolation(float lambda){
		return (1-lambda)*top+lambda*bottom;
	}
	
	public float realLeft(float width){
		return left*width;
	}
	
	public float realRight(float width){
		return right*width;
	}
	
	public float realTop(float height){
		return top*height;
	}
	
	public float realBottom(float height){
		return bottom*height;
	}
	
	public float realVerticalInterpolation(float height, float lambda){
		return verticalInterpolation(lambda)*height;
	}
	
	public float realHorizontalInterpolation(float width, float lambda){
		return horizontalInterpolation(lambda)*width;
	}
	
	/**
	 * Edges are inclusive, and the test assumes left <= right and top <= bottom; otherwise no
	 * point is within.
	 */
	public boolean isWithin(FloatVector2D point){
		if(point.getX()>=left && point.getX()<=right && point.getY()>=top && point.getY()<=bottom) return true;
		else return false;
	}
	
	public boolean realIsWithin(FloatVector2D realpoint, float width, float height){
		FloatVector2D point = new FloatVector2D(realpoint.getX()/width,realpoint.getY()/height);
		return isWithin(point);
	}
	
	public boolean realIsWithin(int x, int y,float width, float height){
		FloatVector2D point = new FloatVector2D(x/width,y/height);
		return isWithin(point);
	}
	
	public boolean isWithinHeight(float y){
		if(y>=top && y<=bottom) return true;
		else return false;
	}
	
	public boolean realIsWithinHeight(int y, float height){
		return isWithinHeight(y/height);
	}
	
	public float width(){
		return right-left;
	}
	
	public float height(){
		return bottom-top;
	}
	
	public float realWidth(float realWidth){
		return width()*realWidth;
	}
	
	public float realHeight(float realHeight){
		return height()*realHeight;
	}
	
	public float realWidthCenter(float realWidth){
		return (right+left) * realWidth/2f;
	}
	
	public float realHeightCenter(float realHeight){
		return (bottom+top) * realHeight/2f;
	}
	
	public FloatVector2D center(){
		return new FloatVector2D((right+left)/2,(bottom+top)/2);
	}
	
	public FloatVector2D realCenter(float realWidth, float realHeight){
		FloatVector2D ret = center();
		ret.scale(realWidth, realHeight);
		return ret;
	}
	
	/**
	 * Places point i at the centre of slot i of n equal slots across width(), measured from zero:
	 * width 0.8 and n 4 give x 0.1, 0.3, 0.5 and 0.7. An n of zero or less returns an empty list.
	 */
	public ArrayList<FloatVector2D> equidistantVerticalPoints(int n){
		ArrayList<FloatVector2D> ret = new ArrayList<FloatVector2D>();
		for(int i = 0;i<n;i++){
			ret.add(new FloatVector2D((0.5f+i)/n*width(),(bottom+top)/2));
		}
		return ret;
	}
	
	public ArrayList<FloatVector2D> realEquidistantVerticalPoints(int n, float realWidth,float realHeight){
		ArrayList<FloatVector2D> ret = equidistantVerticalPoints(n);
		for(FloatVector2D v:ret){
			v.scale(realWidth,realHeight);
		}
		return ret;
	}
	
	public ArrayList<FloatVector2D> equidistantVerticalPoints(int n, float minBorder){
		ArrayList<FloatVector2D> ret = new ArrayList<FloatVector2D>();
		// The border never drops below half a slot: width 1, n 4 and minBorder 0.05 give border
		// 0.125 and x 0.125, 0.375, 0.625, 0.875. A single point sits halfway across the span
		// between the borders.
		float border = Math.max(minBorder, width()/(2*n));
		for(int i = 0;i<n;i++){
			ret.add(new FloatVector2D(border + (n>1 ? i/((float)n-1) : 0.5f)*(width()-2*border),(bottom+top)/2));
		}
		return ret;
	}
	
	public ArrayList<FloatVector2D> realEquidistantVerticalPoints(int n, float realMinBorder, float realWidth,float realHeight){
		// Dividing by realWidth turns the pixel border into the fractional unit that
		// equidistantVerticalPoints expects.
		ArrayList<FloatVector2D> ret = equidistantVerticalPoints(n,realMinBorder/realWidth);
		for(FloatVector2D v:ret){
			v.scale(realWidth,realHeight);
		}
		return ret;
	}
	
	public ArrayList<FloatVector2D> realEquidistantVerticalPoints(int n, float realMinBorder, float realWidth,float realHeight,float realFixedY){
		ArrayList<FloatVector2D> ret = equidistantVerticalPoints(n,realMinBorder/realWidth);
		for(FloatVector2D v:ret){
			v.scale(realWidth,realHeight);
			// Applied after scale so the fixed y is a pixel value.
			v.setY(realFixedY);
		}
		return ret;
	}
	
	
}
