package pdf;

/**
 * The second PDF backend, which writes text cells as PDF text. The foreground colour of a cell is
 * the plain Graphics2D colour (setColor).
 */
public class PdfGraphics2D2 extends app.render.ItemGraphics2D {

	protected int lineSpace;
	protected boolean wordWrap;

	public PdfGraphics2D2(int width, int height) {
		super(width, height);
	}

	/** Saves the graphics state of the PDF content stream. */
	public void saveState() {
		throw new UnsupportedOperationException("PdfGraphics2D2.saveState");
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	public void drawRect(double x, double y, double w, double h, int style, int width) {
		g.drawRect((int) x, (int) y, (int) w, (int) h);
	}

	public void drawPicture(double x, double y, double w, double h, java.awt.Image image) {
		g.drawImage(image, (int) x, (int) y, (int) w, (int) h, null);
	}
}
