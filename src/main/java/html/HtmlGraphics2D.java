package html;

/**
 * The HTML backend. Besides the shared item API it takes the line state of line items
 * (drawn as a text cell of kind "LINE").
 */
public class HtmlGraphics2D extends app.render.ItemGraphics2D {

	/** Whether the next line runs from the bottom left to the top right. */
	protected boolean flipped;

	public HtmlGraphics2D(int width, int height) {
		super(width, height);
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public void setLineStyle(int style) {
		this.lineStyle = style;
	}

	public void setLineWidth(int width) {
		this.lineWidth = width;
	}
}
