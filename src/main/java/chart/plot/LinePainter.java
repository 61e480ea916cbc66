/*
 * Every method maps chart units to pixels through pos and len. drawLine is the one place that
 * builds a stroke, and drawLineColored and drawRect go through it, so they share its style, width
 * and rounding rules. g's stroke and colour are put back after each call.
 */
package chart.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Draws chart lines and boxes. Coordinates are chart units: screen = origin + value * scale.
 * Line styles as in ChartDefaults; a width of 0 or less draws nothing. The colour is g's.
 */
public class LinePainter {

	/**
	 * Rounds after scaling, so origin 100, v 7 and scale 1.5 give 100 + round(10.5) = 111.
	 */
	private static int pos(int origin, int v, double scale) {
		return origin + (int) Math.round(v * scale);
	}

	private static int len(int v, double scale) {
		return (int) Math.round(v * scale);
	}

	private static Stroke stroke(int style, float width) {
		float[] dash = null;
		// Dash lengths follow the stroke width but never drop below one unit, so a width of 0.5
		// with style 2 still gives a dash of 6 on and 3 off.
		float u = Math.max(width, 1f);
		if (style == 2)
			dash = new float[] { 6 * u, 3 * u };
		else if (style == 3)
			dash = new float[] { u, 2 * u };
		else if (style == 4)
			dash = new float[] { 6 * u, 3 * u, u, 3 * u };
		// Style 1 and any unknown style get a solid stroke.
		if (dash == null)
			return new BasicStroke(width);
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int style, int width,
			int originX, int originY, double scale) {
		if (width <= 0)
			return;
		int ax = pos(originX, x1, scale), ay = pos(originY, y1, scale);
		int bx = pos(originX, x2, scale), by = pos(originY, y2, scale);
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			Stroke old = g2.getStroke();
			// The width is scaled too, so width 2 at scale 1.5 draws 3 pixels wide. The old stroke
			// is restored so later drawing on g is unaffected.
			g2.setStroke(stroke(style, (float) (width * scale)));
			g2.drawLine(ax, ay, bx, by);
			g2.setStroke(old);
		} else {
			// A plain Graphics cannot take a stroke, so the style and width matter only for the
			// width > 0 test.
			g.drawLine(ax, ay, bx, by);
		}
	}

	public static void drawLineColored(Graphics g, int x1, int y1, int x2, int y2, int style, int width,
			Color color, int originX, int originY, double scale) {
		Color old = g.getColor();
		// A null colour draws in g's current colour.
		if (color != null)
			g.setColor(color);
		drawLine(g, x1, y1, x2, y2, style, width, originX, originY, scale);
		g.setColor(old);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h, int style, int width,
			int originX, int originY, double scale) {
		drawLine(g, x, y, x + w, y, style, width, originX, originY, scale);
		drawLine(g, x + w, y, x + w, y + h, style, width, originX, originY, scale);
		drawLine(g, x + w, y + h, x, y + h, style, width, originX, originY, scale);
		drawLine(g, x, y + h, x, y, style, width, originX, originY, scale);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int originX, int originY, double scale) {
		// Width and height are scaled lengths, rounded apart from the corner, with no origin
		// added.
		g.fillRect(pos(originX, x, scale), pos(originY, y, scale), len(w, scale), len(h, scale));
	}
}
