package docx;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import docx.table.BorderStyle;
import docx.table.TableCell;
import docx.table.XmlValues;
import model.Border;
import util.ImageDecoder;

/**
 * The DOCX backend: the Graphics2D of a DocxWriter. Each page is drawn between
 * DocxWriter.beginPage and endPage and becomes one paragraph of VML shapes placed on the page: a
 * text cell is a text box holding a one-cell table (written by TableCell), a line a VML line, a
 * rectangle a VML rounded rectangle, a picture a rectangle filled with a PNG part. Coordinates
 * (points) pass through the current transform.
 */
public class DocxPage extends app.render.ItemGraphics2D {

	/** Line styles 0 solid, 1 dashed, 2 dotted, 3 dash-dot. */
	private static final String[] DASHES = { "solid", "dash", "dot", "dashDot" };

	/** The document body: one paragraph per finished page. */
	StringBuffer body = new StringBuffer();
	/** The PNG bytes of the pictures; picture n (from 1) is media/imagen.png, relationship rIdn. */
	Vector pictures = new Vector();
	/** The shapes of the page being drawn. */
	private StringBuffer shapes = new StringBuffer();

	public DocxPage(int width, int height) {
		super(width, height);
	}

	/** Ends the current page: its shapes go into the body as one paragraph. */
	public void endPage() {
		body.append("<w:p><w:pPr>" + (body.length() > 0 ? "<w:pageBreakBefore/>" : "")
				+ "<w:spacing w:after=\"0\" w:line=\"20\" w:lineRule=\"exact\"/></w:pPr>" + shapes + "</w:p>");
		shapes.setLength(0);
	}

	/**
	 * Draws a text cell as a text box holding a one-cell table: its font, colours, alignment,
	 * direction, left and right margins, borders and, unless transparent, the background.
	 */
	public void drawText(double x, double y, double w, double h, String text, String kind,
			int lineSpace, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
		TableCell cell = new TableCell();
		cell.setWidth((int) w);
		cell.setText(text);
		cell.setFontName(fontName);
		if (fontSize > 0)
			cell.setFontSize(fontSize);
		cell.setFontStyle(fontStyle);
		cell.setTextColor(foreground);
		cell.setUnderline(underline);
		cell.setStrike(strike);
		cell.setLineSpacing(lineSpace);
		cell.setHorizontalAlign(alignment);
		cell.setVerticalAlign(verticalAlignment);
		cell.setTextDirection(textDirection);
		cell.setNoFill(cellBackground == null || transparent);
		cell.setShading(cellBackground);
		cell.setMarginLeft(leftMargin);
		cell.setMarginRight(rightMargin);
		cell.setTopBorder(border("T"));
		cell.setLeftBorder(border("L"));
		cell.setBottomBorder(border("B"));
		cell.setRightBorder(border("R"));
		// TableCell writes the "down" diagonal as tr2bl and the "up" one as tl2br
		cell.setDiagonalDownBorder(border("DU"));
		cell.setDiagonalUpBorder(border("DD"));
		int tw = XmlValues.toTwips((int) w);
		shapes.append("<w:r><w:pict><v:rect style=\"" + place(x, y, w, h) + "\" filled=\"f\" stroked=\"f\">"
				+ "<v:textbox inset=\"0,0,0,0\"><w:txbxContent><w:tbl><w:tblPr><w:tblW w:w=\"" + tw
				+ "\" w:type=\"dxa\"/><w:tblLayout w:type=\"fixed\"/><w:tblCellMar><w:left w:w=\"0\" w:type=\"dxa\"/>"
				+ "<w:right w:w=\"0\" w:type=\"dxa\"/></w:tblCellMar></w:tblPr><w:tblGrid><w:gridCol w:w=\"" + tw
				+ "\"/></w:tblGrid><w:tr><w:trPr><w:trHeight w:val=\"" + XmlValues.toTwips((int) h)
				+ "\" w:hRule=\"exact\"/></w:trPr>" + cell.toXml()
				+ "</w:tr></w:tbl><w:p/></w:txbxContent></v:textbox></v:rect></w:pict></w:r>");
		cellBackground = null;
	}

	/** Draws a line over the box (x, y, w, h) in the current colour; reverse runs it from the bottom left. */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width) {
		Point2D a = getTransform().transform(new Point2D.Double(x, reverse ? y + h : y), null);
		Point2D b = getTransform().transform(new Point2D.Double(x + w, reverse ? y : y + h), null);
		shapes.append("<w:r><w:pict><v:line style=\"position:absolute;mso-position-horizontal-relative:page;"
				+ "mso-position-vertical-relative:page\" from=\"" + a.getX() + "pt," + a.getY() + "pt\" to=\""
				+ b.getX() + "pt," + b.getY() + "pt\"" + stroke(style, width) + "</v:line></w:pict></w:r>");
	}

	/** Draws a line with the given line cap. */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width, int cap) {
		drawLine(x, y, w, h, reverse, style, width);
	}

	/**
	 * Draws a rectangle with rounded corners of the given radius in the current colour, filled
	 * with the background set since the last cell unless transparent.
	 */
	public void drawRoundRect(double x, double y, double w, double h, int style, int width, int radius) {
		boolean filled = cellBackground != null && !transparent;
		// the corner radius as a fraction of the shorter side, in 65536ths
		int arc = (int) (65536 * Math.min(0.5, radius / Math.max(1, Math.min(w, h))));
		shapes.append("<w:r><w:pict><v:roundrect style=\"" + place(x, y, w, h) + "\" arcsize=\"" + arc
				+ "f\" filled=\"" + (filled ? "t\" fillcolor=\"#" + XmlValues.toHex(cellBackground) : "f")
				+ "\"" + stroke(style, width) + "</v:roundrect></w:pict></w:r>");
		cellBackground = null;
	}

	/** Draws a picture: the image as a PNG part, and a rectangle filled with it. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		pictures.addElement(ImageDecoder.png(image));
		shapes.append("<w:r><w:pict><v:rect style=\"" + place(x, y, w, h) + "\" stroked=\"f\"><v:fill type=\"frame\" r:id=\"rId"
				+ pictures.size() + "\"/></v:rect></w:pict></w:r>");
	}

	/** Draws a picture, mirrored left to right when flipped. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode, boolean flipped) {
		BufferedImage src = ImageDecoder.rotate(image, 0);
		if (flipped) {
			BufferedImage mirror = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
			mirror.createGraphics().drawImage(src, src.getWidth(), 0, -src.getWidth(), src.getHeight(), null);
			src = mirror;
		}
		drawPicture(x, y, w, h, src, mode);
	}

	/** Draws a picture turned by the given rotation. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode, int rotation) {
		drawPicture(x, y, w, h, ImageDecoder.rotate(image, rotation), mode);
	}

	/** The border of the cell on the given side; none when the item has none. */
	private BorderStyle border(String side) {
		Border b = borderProps == null ? null : (Border) borderProps.get(side);
		return b == null ? new BorderStyle(-1, 0, null) : new BorderStyle(b.getStyle(), b.getWidth(), b.getColor());
	}

	/** The stroke attributes (current colour) and, closing the shape's start tag, the dash style. */
	private String stroke(int style, int width) {
		if (style < 0 || width <= 0)
			return " stroked=\"f\">";
		return " strokecolor=\"#" + XmlValues.toHex(getColor()) + "\" strokeweight=\"" + width
				+ "pt\"><v:stroke dashstyle=\"" + DASHES[Math.min(style, DASHES.length - 1)] + "\"/>";
	}

	/** The VML style placing a shape over the box (x, y, w, h) as seen through the current transform. */
	private String place(double x, double y, double w, double h) {
		Point2D a = getTransform().transform(new Point2D.Double(x, y), null);
		Point2D b = getTransform().transform(new Point2D.Double(x + w, y + h), null);
		return "position:absolute;margin-left:" + Math.min(a.getX(), b.getX()) + "pt;margin-top:"
				+ Math.min(a.getY(), b.getY()) + "pt;width:" + Math.abs(b.getX() - a.getX()) + "pt;height:"
				+ Math.abs(b.getY() - a.getY())
				+ "pt;mso-position-horizontal-relative:page;mso-position-vertical-relative:page";
	}
}
