package com.syroria.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import text.wrap.WrappedTextRenderer;
import util.BorderDrawer;

/**
 * Static painters of URF page items on a plain Graphics2D (screen, image, PDF).
 */
public class ValueSource {

	/** Fills a box. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color color) {
		g.setColor(color);
		g.fill(new Rectangle2D.Double(x, y, w, h));
	}

	/**
	 * Draws wrapped text in a box. With fontRevision the box, style and size are unscaled and the
	 * text is scaled while it is drawn; otherwise the box and font are scaled already. direction
	 * turns the text (0 to 4, as WrappedTextRenderer's orientation); rotation is not used.
	 */
	public static void draw(Graphics2D g, double x, double y, double w, double h, String text,
			int align, int valign, Font font, int style, int size, Color color, boolean underline,
			int charSpacing, int indent, int lineSpacing, boolean fontRevision, int direction,
			int rotation, double scale) {
		double f = fontRevision ? 1.0 : scale;
		if (fontRevision) {
			font = new Font(font.getName(), style, size);
		}
		g.setFont(font);
		g.setColor(color);
		WrappedTextRenderer renderer = new WrappedTextRenderer(text, (int)(lineSpacing * f), 100, (int)(charSpacing * f));
		renderer.setOrientation(direction);
		renderer.layout(g, font.getSize());
		Rectangle box = new Rectangle((int)(x + indent * f), (int)y, (int)(w - indent * f), (int)h);
		renderer.drawInRectangle(g, box, align, valign, underline, false, fontRevision ? scale : 1.0, fontRevision, false);
	}

	/** Draws an ellipse; a null background leaves it unfilled. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color lineColor,
			BasicStroke stroke, Color background) {
		Ellipse2D oval = new Ellipse2D.Double(x, y, w, h);
		if (background != null) {
			g.setColor(background);
			g.fill(oval);
		}
		g.setColor(lineColor);
		g.setStroke(stroke);
		g.draw(oval);
	}

	/** Draws a line with arrows; a negative width means the line runs reversed. */
	public static void draw(Graphics2D g, double x1, double y1, double x2, double y2, Color color,
			int style, int width, int arrowStart, int arrowEnd, int arrowSize) {
		g.setColor(color);
		BorderDrawer.drawBorder(g, x1, y1, x2, y2, width, style, arrowStart, arrowEnd, arrowSize);
	}

	/** Draws a (rounded) rectangle; a null background leaves it unfilled. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color color,
			int style, int width, int arcWidth, int arcHeight, Color background) {
		RoundRectangle2D box = new RoundRectangle2D.Double(x, y, w, h, arcWidth, arcHeight);
		if (background != null) {
			g.setColor(background);
			g.fill(box);
		}
		if (style >= 0 && width > 0) {
			g.setColor(color);
			g.setStroke(BorderDrawer.stroke(width, style));
			g.draw(box);
		}
	}

	/** Draws one border line. */
	public static void draw(Graphics2D g, double x1, double y1, double x2, double y2, Color color,
			int style, int width) {
		draw(g, x1, y1, x2, y2, color, style, width, 0, 0, 0);
	}
}
