/*
 * Keeps and draws the running game-point tally for the web player (column 0) and the local side
 * (column 1), with a short name heading each column. add and reset change both point lists
 * together under the instance lock. draw reads them inside the same lock, so a repaint never sees
 * the two lists half updated. draw shows at most the last five entries per column, one per
 * pre-built UIOverText slot. setDimensions positions those slots and setColors recolours them.
 */
package oblevo.schnapsen.gui.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.regex.Pattern;

import oblevo.schnapsen.gui.Messages;
import oblevo.util.datastruct.FloatRect;

public class BummerlHistory {
	private String[] name = new String[2];
	private String webName;
	private UIOverText[] otname;
	private ArrayList<Integer>[] points;
	private ArrayList<UIOverText>[] otpoints;

	@SuppressWarnings("unchecked")
	public BummerlHistory() {
		name[0] = "---";
		webName = null;
		// Column 1 is labelled with a localised name taken from the message bundle.
		name[1] = new String(Messages.getString("BummerlHistory.myname"));
		points = new ArrayList[2];
		points[0] = new ArrayList<Integer>(14);
		points[1] = new ArrayList<Integer>(14);
		otname = new UIOverText[2];
		otpoints = new ArrayList[2];
		otpoints[0] = new ArrayList<UIOverText>(6);
		otpoints[1] = new ArrayList<UIOverText>(6);
		otname[0] = new UIOverText(UIGeometry.getCountingColor(), null);
		otname[1] = new UIOverText(UIGeometry.getCountingColor(), null);
		otpoints[0].clear();
		otpoints[1].clear();
		// Five text slots per column, matching the five-entry window that draw displays.
		for (int i=0;i<5;++i) {
			otpoints[0].add(new UIOverText(UIGeometry.getCountingColor(), null));
			otpoints[1].add(new UIOverText(UIGeometry.getCountingColor(), null));
		}
	}

	/**
	 * The name must be 2 to 50 characters of letters, digits, underscore, hyphen, whitespace or
	 * dot; otherwise nothing changes and false is returned.
	 */
	public boolean setWebPlayerName(String name) {
		if (name == null || name.length()<1 || !Pattern.matches("^[a-zA-Z0-9_\\-\\s\\.]{2,50}$", name)) {
			return false;
		}
		webName = name;
		// For example, "ab cd ef gh" has four words and becomes "acg", while "abcdef" becomes
		// "abc". The three-character cut uses the untrimmed name.
		String[] part = name.trim().split("\\s+");
		// more than two words: initials of the first, second and last word, otherwise the first three characters
		if (part.length>2) {
			this.name[0] = Character.toString(part[0].charAt(0)) + Character.toString(part[1].charAt(0)) + Character.toString(part[part.length-1].charAt(0));
		}
		else {
			this.name[0] = name.substring(0,Math.min(3, name.length()));
		}
		return true;
	}
	
	public String getWebPlayerName() {
		return webName;
	}

	public boolean webNameSet() {
		if (webName!=null && webName.length()>0) {
			return true;
		}
		return false;
	}
	
	public synchronized void setColors() {
		otname[0].setColors(UIGeometry.getCountingColor(), null);
		otname[1].setColors(UIGeometry.getCountingColor(), null);
		for (int i=0;i<5;++i) {
			otpoints[0].get(i).setColors(UIGeometry.getCountingColor(), null);
			otpoints[1].get(i).setColors(UIGeometry.getCountingColor(), null);
		}
	}
	
	public synchronized void reset() {
		points[0].clear();
		points[1].clear();
	}

	public synchronized void add(int val0, int val1) {
		points[0].add(val0);
		points[1].add(val1);
	}
	
	/**
	 * Returns true only when column i has entries and its latest entry is 0. An out-of-range index
	 * or an empty column gives false.
	 */
	public synchronized boolean isZero(int i) {
		if (i < 0 || i > 1 || points[i].isEmpty()) {
			return false;
		}
		else if (points[i].get(points[i].size()-1) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when either column has no entries, or when both latest entries are 7.
	 */
	public synchronized boolean isNew() {
		if (points[0].size() == 0 || points[1].size() == 0) {
			return true;
		}
		else if (points[0].get(points[0].size()-1) == 7 && points[1].get(points[1].size()-1) == 7) {
			return true;
		}
		return false;
	}

	public void setDimensions() {
		UIGeometry.setBummerlHistoryOverTexts(otname, otpoints);
	}

	public void draw(Graphics2D g) {
		FloatRect fr = UIGeometry.nCountingArea;
		Color origc = g.getColor();
		Color origb = g.getBackground();
		Stroke origs = g.getStroke();

		g.setColor(UIGeometry.getCountingBackground());
		// The rounded background starts a tenth of the area's width left of the area and is 1.2
		// area widths wide. Its corner arcs are a fifth of the area width.
		g.fillRoundRect(
				(int)UIGeometry.nCountingArea.realHorizontalInterpolation(UIGeometry.width(),-0.1f), 
				(int)UIGeometry.nCountingArea.realTop(UIGeometry.height()),
				(int)(UIGeometry.nCountingArea.realWidth(UIGeometry.width())*1.2f),
				(int)UIGeometry.nCountingArea.realHeight(UIGeometry.height()),
				(int)(UIGeometry.nCountingArea.realWidth(UIGeometry.width())/5.f),
				(int)(UIGeometry.nCountingArea.realWidth(UIGeometry.width())/5.f));
		
		g.setColor(UIGeometry.getCountingColor());
		g.setStroke(new BasicStroke(UIGeometry.nCountingArea.realWidth(UIGeometry.width())/50.f));
		// horizontal line
		int hx1 = (int)((11.f/12.f*fr.getLeft() + 1.f/12.f*fr.getRight())*UIGeometry.width());
		// This y lies one sixth of the way from the area's top to its bottom. The line spans the
		// middle ten twelfths of the area's width.
		int hy = (int)((1.f/6.f*fr.getBottom() + 5.f/6.f*fr.getTop())*UIGeometry.height());
		int hx2 = (int)((1.f/12.f*fr.getLeft() + 11.f/12.f*fr.getRight())*UIGeometry.width());
		// vertical line
		int vx = (int)((fr.getLeft()+fr.getRight())/2.f*UIGeometry.width());
		// The vertical line runs down the horizontal centre, from 1/16 to 15/16 of the area's
		// height.
		int vy1 = (int)((15.f/16.f*fr.getTop() + 1.f/16.f*fr.getBottom())*UIGeometry.height());
		int vy2 = (int)((1.f/16.f*fr.getTop() + 15.f/16.f*fr.getBottom())*UIGeometry.height());
		
		g.drawLine(hx1, hy, hx2, hy);
		g.drawLine(vx, vy1, vx, vy2);
		
		otname[0].draw(g, name[0]);
		otname[1].draw(g, name[1]);

		synchronized (this) {
			int j;
			// j is the index of the first visible entry, so i-j maps entries to slots 0..4. For
			// example, with 8 entries j is 3 and entries 3..7 fill slots 0..4. An entry equal to
			// the one before it is drawn as "-".
			for (int i=j=Math.max(0,points[0].size()-5);i<points[0].size();++i) {
				if (i-1 >= 0 && points[0].get(i-1) == points[0].get(i)) {
					otpoints[0].get(i-j).draw(g, "-");
				}
				else {
					otpoints[0].get(i-j).draw(g, Integer.toString(points[0].get(i)));
				}
			}
			for (int i=j=Math.max(0,points[1].size()-5);i<points[1].size();++i) {
				if (i-1 >= 0 && points[1].get(i-1) == points[1].get(i)) {
					otpoints[1].get(i-j).draw(g, "-");
				}
				else {
					otpoints[1].get(i-j).draw(g, Integer.toString(points[1].get(i)));
				}
			}
		}
		// Restores the Graphics2D colour, background and stroke, so later painting is not
		// affected.
		g.setColor(origc);
		g.setBackground(origb);
		g.setStroke(origs);
	}
}
