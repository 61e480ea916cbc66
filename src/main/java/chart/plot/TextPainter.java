package chart.plot;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Draws chart text with g's font and colour. Coordinates are chart units: screen = origin +
 * value * scale; the font is scaled too. Alignment codes: 0 left/top, 1 centre, 2 right/bottom.
 */
public class TextPainter {

	/** Splits text at line feeds and wherever a line would pass width (width <= 0: no wrap). */
	private static Vector wrap(FontMetrics fm, String text, int width) {
		Vector lines = new Vector();
		String[] parts = (text == null ? "" : text).split("\n", -1);
		for (int p = 0; p < parts.length; p++) {
			String rest = parts[p];
			while (width > 0 && rest.length() > 1 && fm.stringWidth(rest) > width) {
				int n = 1;
				while (n < rest.length() && fm.stringWidth(rest.substring(0, n + 1)) <= width)
					n++;
				lines.addElement(rest.substring(0, n));
				rest = rest.substring(n);
			}
			lines.addElement(rest);
		}
		return lines;
	}

	/** Number of lines text takes at width, at least 1. */
	public static int countLines(Graphics g, String text, int width) {
		return Math.max(1, wrap(g.getFontMetrics(), text, width).size());
	}

	public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int hAlign,
			int vAlign, int originX, int originY, double scale) {
		Font old = g.getFont();
		if (scale != 1.0)
			g.setFont(old.deriveFont((float) (old.getSize2D() * scale)));
		FontMetrics fm = g.getFontMetrics();
		int sx = originX + (int) Math.round(x * scale);
		int sy = originY + (int) Math.round(y * scale);
		int sw = (int) Math.round(w * scale);
		int sh = (int) Math.round(h * scale);
		Vector lines = wrap(fm, text, sw);
		int lineHeight = fm.getHeight();
		int top = sy;
		if (vAlign == 1)
			top = sy + (sh - lines.size() * lineHeight) / 2;
		else if (vAlign == 2)
			top = sy + sh - lines.size() * lineHeight;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int lx = sx;
			if (hAlign == 1)
				lx = sx + (sw - fm.stringWidth(line)) / 2;
			else if (hAlign == 2)
				lx = sx + sw - fm.stringWidth(line);
			g.drawString(line, lx, top + i * lineHeight + fm.getAscent());
		}
		g.setFont(old);
	}

	/** Draws one line with its baseline at y. */
	public static void drawText(Graphics g, String text, int x, int y, int originX, int originY, double scale) {
		Font old = g.getFont();
		if (scale != 1.0)
			g.setFont(old.deriveFont((float) (old.getSize2D() * scale)));
		g.drawString(text == null ? "" : text, originX + (int) Math.round(x * scale),
				originY + (int) Math.round(y * scale));
		g.setFont(old);
	}
}
