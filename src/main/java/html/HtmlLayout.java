package html;

import java.awt.Graphics2D;
import java.util.Vector;

/**
 * Lays out the HTML text of an item inside its box.
 */
public class HtmlLayout {

	/**
	 * Lays the HTML out in the box (x, y, width, height) less the border thicknesses and margins.
	 * Returns [Vector html lines, Vector table data, Color body background].
	 */
	public Vector layoutHtml(Graphics2D g, String html, double x, int y, int width, int height,
			int topThick, int bottomThick, int leftThick, int rightThick,
			int topMargin, int bottomMargin, int leftMargin, int rightMargin,
			double zoom, String fontName, int fontStyle, int fontSize) {
		throw new UnsupportedOperationException("HtmlLayout.layoutHtml");
	}
}
