package app.render;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * A page Graphics2D painted on an image (getImage) that also describes the page for SVG output
 * (getContent).
 */
public class GraphicsWrapper extends ItemGraphics2D {

	private BufferedImage image;
	private double rightMargin;
	private double bottomMargin;
	private int pageCount;
	private int pageNumber;
	private String documentId = "";
	private String orientation = "";
	private double modelWidth;
	private double modelHeight;

	public GraphicsWrapper(int width, int height) {
		this(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB));
	}

	private GraphicsWrapper(BufferedImage image) {
		super(image.createGraphics());
		this.image = image;
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.black);
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setMargins(double rightMargin, double bottomMargin) {
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setModelSize(double width, double height) {
		this.modelWidth = width;
		this.modelHeight = height;
	}

	/** The page drawn so far as an SVG document. */
	public String getContent() {
		throw new UnsupportedOperationException("GraphicsWrapper.getContent");
	}
}
