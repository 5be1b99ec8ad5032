/*
 * Lays out 24 positions for cards of finished tricks, arranged as pairs slightly apart and tilted
 * in opposite directions, filling a rectangle from a start corner to an end corner.
 */
package oblevo.schnapsen.gui.util;

import java.util.ArrayList;

import oblevo.util.datastruct.FloatPosition;

public class UIOpenTrickPositions extends ArrayList<FloatPosition> {
	
	private static final long serialVersionUID = 1L;

	public UIOpenTrickPositions() {
		super(24); // 0 -- 23
		for (int i = 0; i < 24; ++i) {
			add(new FloatPosition());
		}
	}
	
	/**
	 * The columns are dx = (endX - startX) / 3 apart: with startX 0 and endX 0.9, dx = 0.3 and mx
	 * = 0.081, so slot 3 sits at x = 0.381; secrowY is a weighted mean of startY and endY, nearer
	 * endY.
	 */
	public void setPositions(float startX, float startY, float endX, float endY) {
		float dx = (endX - startX) / 3;
		float mx = dx * 0.27f;
		float secrowY = 0.42857143f * startY + 0.5714286f * endY;
		float langle = -0.22439948f,
			rangle = 0.09239978f;
		for (int i = 0; i < 4; ++i) {
			get(2*i).setTo(startX + dx*i, startY, langle);
			get(2*i+1).setTo(startX + dx*i + mx, startY, rangle);
			get(2*i+8).setTo(startX + dx*i, secrowY, langle);
			get(2*i+9).setTo(startX + dx*i + mx, secrowY, rangle);
		}
		// The last row holds pairs only in columns 2 and 3, at slots 16 to 19.
		for (int i = 0; i < 2; ++i) {
			get(2*i+16).setTo(startX + dx*(i+2), endY, langle);
			get(2*i+17).setTo(startX + dx*(i+2) + mx, endY, rangle);
		}
		// Slots 20 to 23 step by half a column along endY, and only their x and y are set.
		for (int i = 20; i < 24; ++i) {
			get(i).setTo(startX + ((i-20)/2f)*dx, endY);
		}		
	}

}
