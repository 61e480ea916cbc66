package pdf;

import java.awt.Color;
import java.awt.Image;

import com.syroria.pdf.text.pdf.PdfGraphics2D;
import com.syroria.report.export.urf.ValueSource;

/**
 * The PDF backend of the item-drawing API: text cells, lines, rectangles and pictures drawn on
 * OpenPDF's Graphics2D, which writes them into the page. The foreground colour of a cell is the
 * plain Graphics2D colour (setColor); line spacing is set before drawText.
 */
public class PdfGraphics2D2 extends app.render.ItemGraphics2D {

	protected int lineSpace;

	public PdfGraphics2D2(PdfGraphics2D g) {
		super(g);
	}

	/** Starts a new text cell (the items call this where the other backends call beginText). */
	public void saveState() {
		beginText();
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	/** The cell text is always wrapped (drawText). */
	public void setWordWrap(boolean wordWrap) {
	}

	/** The line colour and the text colour of the cell; null (before a picture) keeps the paint. */
	public void setColor(Color c) {
		foreground = c;
		if (c != null)
			g.setColor(c);
	}

	public void drawText(double x, double y, double w, double h, String text) {
		drawText(x, y, w, h, text, "", lineSpace, 0, 0, 0, 0);
	}

	/** A rectangle in the current colour, filled with the background set since the last cell. */
	public void drawRect(double x, double y, double w, double h, int style, int width) {
		ValueSource.draw(g, x, y, w, h, getColor(), style, width, 0, 0, cellBackground);
		cellBackground = null;
	}

	public void drawPicture(double x, double y, double w, double h, Image image) {
		drawPicture(x, y, w, h, image, 0);
	}
}
