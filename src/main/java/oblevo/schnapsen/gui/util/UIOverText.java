/*
 * Draws a single line of text centred on a point given in panel fractions, optionally on a rounded
 * background in its own colour. The font and colours are stored per instance and can be changed
 * between draws. Each draw restores the graphics context's font, background and colour afterwards,
 * so other drawing is not affected.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import oblevo.util.datastruct.FloatVector2D;

public class UIOverText {
	
	private Color col;
	private Color bgCol;
	
	private Font font;
	
	/**
	 * Default anchor, in panel fractions, used by the two-argument draw.
	 */
	private final FloatVector2D center;
	
	public UIOverText(Color col, Color bgCol) {
		this.col = col;
		this.bgCol = bgCol;
		
		this.font = null;
		
		this.center = new FloatVector2D();
	}
	
	public void setFont(Font font) {
		this.font = font;
	}
	
	public void setColors(Color col, Color bgCol) {
		this.col = col;
		this.bgCol = bgCol;
	}
	
	public Color color() {
		return col;
	}
	
	public Color bgColor() {
		return bgCol;
	}
	
	public void setCenter(float x, float y) {
		center.set(x, y);
	}
	
	public void draw(Graphics2D g, String text) {
		draw(g, text, center.getX(), center.getY());
	}
	
	/**
	 * A font must have been set first, because TextLayout rejects a null font; a null text draws
	 * nothing.
	 */
	public void draw(Graphics2D g, String text, float x, float y) {
		if (text == null) return;
		Font origfont = g.getFont();
		Color origbgcolor = g.getBackground(),
			origcolor = g.getColor();
		g.setFont(font);
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout tl = new TextLayout(text, font, frc);
		if (bgCol != null) {
			// The background uses the same origin as the text: half the visible advance to the
			// left for horizontal centring, and ascent/2.5 down, which places the baseline so the
			// glyphs sit roughly centred on y.
			Rectangle r = tl.getPixelBounds(frc, x*UIGeometry.width() - tl.getVisibleAdvance()/2, y*UIGeometry.height() + tl.getAscent()/2.5f);
			// Widens the pixel bounds by 1 pixel left and up and by 4 in width and height, with
			// corner arcs of 10.
			RoundRectangle2D.Float rr = new RoundRectangle2D.Float((float) r.getX()-1, (float) r.getY()-1, (float) r.getWidth()+4, (float) r.getHeight()+4, 10f, 10f);
			g.setColor(bgCol);
			g.fill(rr);
		}
		g.setColor(col);
		tl.draw(g, x*UIGeometry.width() - tl.getVisibleAdvance()/2, y*UIGeometry.height() + tl.getAscent()/2.5f);
		g.setFont(origfont);
		g.setBackground(origbgcolor);
		g.setColor(origcolor);
	}
	
	public void draw(Graphics2D g, List<String> text) {
		if (text == null || text.size() < 1) return;
		Font origfont = g.getFont();
		g.setFont(font);
		
		g.setFont(origfont);
	}

}
