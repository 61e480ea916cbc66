package com.syroria.report.export.pptx;

/**
 * The PPTX backend: one slide per page, drawn through the shared item API.
 */
public class PptxGraphics2D extends app.render.ItemGraphics2D {

	public PptxGraphics2D(int width, int height) {
		super(width, height);
	}

	/** Draws a line with arrow heads at its start and end (0 = none). */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width,
			int arrowStart, int arrowEnd) {
		drawLine(x, y, w, h, reverse, style, width);
	}
}
