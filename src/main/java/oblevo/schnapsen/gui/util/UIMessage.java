/*
 * Measures the width of a message's text lines in a given font, returning the widest line in
 * pixels, or zero while the text list is empty.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class UIMessage {
	
	public static final Font arialItalic10 = new Font("Arial", Font.ITALIC, 10);
	
	private boolean blocking;
	private int timeout;
	
	private List<String> text = new ArrayList<>();
	private int maxWidth;
	
	/**
	 * Swaps in the font f only to read its metrics and restores the graphics context's previous
	 * font afterwards, so later drawing is unaffected.
	 */
	public int widthWidthArialItalic10(Graphics2D g, Font f) {
		Font origf = g.getFont();
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		int ret = 0;
		for (String line : text) {
			ret = Math.max(ret, fm.stringWidth(line));
		}
		g.setFont(origf);
		return ret;
	}

}
