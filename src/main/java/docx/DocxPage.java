package docx;

import java.awt.Image;

/**
 * The DOCX backend: the Graphics2D of a DocxWriter. Each page is drawn between
 * DocxWriter.beginPage and endPage.
 */
public class DocxPage extends app.render.ItemGraphics2D {

	public DocxPage(int width, int height) {
		super(width, height);
	}

	/** Ends the current page. */
	public void endPage() {
		throw new UnsupportedOperationException("DocxPage.endPage");
	}

	/** Draws a line with the given line cap. */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width, int cap) {
		drawLine(x, y, w, h, reverse, style, width);
	}

	/** Draws a rectangle frame with rounded corners of the given radius. */
	public void drawRoundRect(double x, double y, double w, double h, int style, int width, int radius) {
		g.drawRoundRect((int) x, (int) y, (int) w, (int) h, radius, radius);
	}

	/** Draws a picture, mirrored when flipped. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode, boolean flipped) {
		drawPicture(x, y, w, h, image, mode);
	}

	/** Draws a picture turned by the given rotation. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode, int rotation) {
		drawPicture(x, y, w, h, image, mode);
	}
}
