package com.syroria.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Static painters of URF page items on a plain Graphics2D (screen, image, PDF).
 */
public class ValueSource {

	/** Fills a box. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color color) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}

	/** Draws wrapped text in a box. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, String text,
			int align, int valign, Font font, int style, int size, Color color, boolean underline,
			int charSpacing, int indent, int lineSpacing, boolean fontRevision, int direction,
			int rotation, double scale) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}

	/** Draws an ellipse; a null background leaves it unfilled. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color lineColor,
			BasicStroke stroke, Color background) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}

	/** Draws a line with arrows; a negative width means the line runs reversed. */
	public static void draw(Graphics2D g, double x1, double y1, double x2, double y2, Color color,
			int style, int width, int arrowStart, int arrowEnd, int arrowSize) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}

	/** Draws a (rounded) rectangle; a null background leaves it unfilled. */
	public static void draw(Graphics2D g, double x, double y, double w, double h, Color color,
			int style, int width, int arcWidth, int arcHeight, Color background) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}

	/** Draws one border line. */
	public static void draw(Graphics2D g, double x1, double y1, double x2, double y2, Color color,
			int style, int width) {
		throw new UnsupportedOperationException("ValueSource.draw");
	}
}
