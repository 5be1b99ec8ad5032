/*
 * Subtracts AWT Dimensions field by field and tests whether either width or height exceeds zero.
 */
package oblevo.util.datastruct;

import java.awt.Dimension;

public class DimensionUtil {
	
	public static Dimension subtract(Dimension x,Dimension y){
		return new Dimension(x.width-y.width,x.height-y.height);
	}
	
	public static boolean isPositive(Dimension d){
		return d.width>0 || d.height>0;
	}
	
}
