package html;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.syroria.text.TextGraphics2D;

import docx.table.XmlValues;
import model.Border;
import util.BorderDrawer;
import util.ImageDecoder;

/**
 * The HTML backend: writes each page as a block of absolutely positioned boxes (XHTML, UTF-8),
 * in reading order (TextGraphics2D.rows) and stacked in drawing order. Text cells come through
 * the shared item API; an empty text with the line state set (setLineStyle, setLineWidth, the
 * colour of setColor) draws a frame, the kind "LINE" a line over the box. Pictures are written
 * as PNG files beside the HTML file. Units are points, written as px.
 */
public class HtmlGraphics2D extends app.render.ItemGraphics2D {

	/** Whether the next line runs from the bottom left to the top right. */
	protected boolean flipped;
	private StringBuffer content = new StringBuffer();
	/** The boxes of the current page: {Rectangle2D, HTML}. */
	private Vector boxes = new Vector();
	private Vector images = new Vector();
	/** The HTML file's name without extension, the stem of the picture names. */
	private String stem;
	private double originX;
	private double originY;

	/** Starts the document that will be written to file. */
	public HtmlGraphics2D(File file) {
		stem = file.getName().indexOf('.') > 0 ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n")
				.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta charset=\"UTF-8\"/><title>")
				.append(XmlValues.escape(stem)).append("</title><style>")
				.append(".page{position:relative;margin:0 auto 8px;background:#fff;page-break-after:always}")
				.append(".page div{position:absolute;box-sizing:border-box;overflow:hidden;white-space:pre-wrap;")
				.append("display:flex;flex-direction:column}</style></head><body>\n");
	}

	/** Opens a page of that size. */
	public void beginPage(double width, double height) {
		content.append("<div class=\"page\" style=\"width:").append(px(width)).append(";height:").append(px(height))
				.append("\">\n");
	}

	/** Where (0, 0) of the drawing lies on the page. */
	public void setOrigin(double x, double y) {
		originX = x;
		originY = y;
	}

	/** Writes the boxes of the page in reading order and closes the page. */
	public void endPage() {
		Vector rows = TextGraphics2D.rows(boxes);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			for (int j = 0; j < row.size(); j++)
				content.append(((Object[]) row.elementAt(j))[1]).append('\n');
		}
		content.append("</div>\n");
		boxes.clear();
	}

	/** Writes the document to file and its pictures beside it. */
	public void write(File file) throws IOException {
		content.append("</body></html>\n");
		Files.write(file.toPath(), content.toString().getBytes("UTF-8"));
		for (int i = 0; i < images.size(); i++)
			ImageIO.write((RenderedImage) images.elementAt(i), "png",
					new File(file.getAbsoluteFile().getParentFile(), stem + "_" + (i + 1) + ".png"));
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

	/**
	 * A text cell: its background, its borders (else the frame of the line state), its text in
	 * the cell's font and alignment, the four margins as padding (left, right, top, bottom); the
	 * kind "LINE" draws a line across the box instead. The cell's background, borders and line
	 * state are used up.
	 */
	public void drawText(double x, double y, double w, double h, String text, String kind,
			int lineSpace, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
		StringBuffer css = new StringBuffer();
		String inner;
		if ("LINE".equals(kind)) {
			inner = line(w, h, flipped, lineStyle, lineWidth, getColor());
		} else {
			if (cellBackground != null && !transparent)
				css.append("background:").append(color(cellBackground)).append(';');
			inner = "";
			if (borderProps != null) {
				String[] sides = { "T", "top", "B", "bottom", "L", "left", "R", "right" };
				for (int i = 0; i < sides.length; i += 2) {
					Border b = (Border) borderProps.get(sides[i]);
					if (b != null && b.getStyle() >= 0)
						css.append("border-").append(sides[i + 1]).append(':').append(border(b.getStyle(), b.getWidth(), b.getColor()));
				}
				inner = diagonal("DD", false, w, h) + diagonal("DU", true, w, h);
			} else if (lineWidth > 0 && lineStyle >= 0) {
				css.append("border:").append(border(lineStyle, lineWidth, getColor()));
			}
			if (leftMargin != 0 || rightMargin != 0 || topMargin != 0 || bottomMargin != 0)
				css.append("padding:").append(px(topMargin)).append(' ').append(px(rightMargin)).append(' ')
						.append(px(bottomMargin)).append(' ').append(px(leftMargin)).append(';');
			if (fontSize > 0) {
				css.append("font-family:'").append(XmlValues.escape(fontName)).append("';font-size:").append(px(fontSize))
						.append((fontStyle & Font.BOLD) != 0 ? ";font-weight:bold" : "")
						.append((fontStyle & Font.ITALIC) != 0 ? ";font-style:italic" : "").append(';');
			}
			css.append("color:").append(color(foreground));
			if (alignment > 0)
				css.append(";text-align:").append(alignment == 1 ? "center" : alignment == 2 ? "right" : "justify");
			if (verticalAlignment > 0)
				css.append(";justify-content:").append(verticalAlignment == 1 ? "center" : "flex-end");
			if (underline || strike)
				css.append(";text-decoration:").append(underline ? "underline " : "").append(strike ? "line-through" : "");
			if (charSpacing != 0)
				css.append(";letter-spacing:").append(px(charSpacing));
			if (textDirection == 1)
				css.append(";writing-mode:vertical-rl");
			if (text != null && text.length() > 0)
				inner += "<span>" + XmlValues.escape(text) + "</span>";
		}
		add(x, y, w, h, css.toString(), inner);
		cellBackground = null;
		borderProps = null;
		lineWidth = 0;
		flipped = false;
	}

	/** A picture, written as a PNG file beside the HTML file. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		images.addElement(ImageDecoder.rotate(image, 0));
		add(x, y, w, h, "", "<img src=\"" + XmlValues.escape(stem) + "_" + images.size()
				+ ".png\" alt=\"\" style=\"width:100%;height:100%\"/>");
	}

	/** Adds a box of the page at (x, y) from the origin, above the boxes added before it. */
	private void add(double x, double y, double w, double h, String css, String inner) {
		x += originX;
		y += originY;
		boxes.addElement(new Object[] { new Rectangle2D.Double(x, y, w, h),
				"<div style=\"left:" + px(x) + ";top:" + px(y) + ";width:" + px(w) + ";height:"
						+ px(h) + ";z-index:" + (boxes.size() + 1) + (css.length() > 0 ? ";" : "") + css + "\">" + inner
						+ "</div>" });
	}

	/** The diagonal border of that side of the cell as a line, or "". */
	private String diagonal(String side, boolean up, double w, double h) {
		Border b = (Border) borderProps.get(side);
		return b == null ? "" : line(w, h, up, b.getStyle(), b.getWidth(), b.getColor());
	}

	/** A line over a w by h box, from the top left (or, up, the bottom left) to the other corner. */
	private static String line(double w, double h, boolean up, int style, int width, Color color) {
		if (style < 0)
			return "";
		StringBuffer dash = new StringBuffer();
		float[] array = BorderDrawer.stroke(width, style).getDashArray();
		for (int i = 0; array != null && i < array.length; i++)
			dash.append(i > 0 ? "," : " stroke-dasharray=\"").append(array[i]);
		return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + Math.max(w, 1) + "\" height=\"" + Math.max(h, 1)
				+ "\" style=\"position:absolute;left:0;top:0;overflow:visible\"><line x1=\"0\" y1=\"" + (up ? h : 0)
				+ "\" x2=\"" + w + "\" y2=\"" + (up ? 0 : h) + "\" stroke=\"" + color(color) + "\" stroke-width=\""
				+ Math.max(width, 1) + "\"" + dash + (dash.length() > 0 ? "\"" : "") + "/></svg>";
	}

	/** A CSS border of that style, width and colour, with its ';'. */
	private static String border(int style, int width, Color color) {
		return px(Math.max(width, 1)) + " " + (style == 1 || style == 3 ? "dashed" : style == 2 ? "dotted" : "solid") + " "
				+ color(color) + ";";
	}

	private static String color(Color color) {
		return color == null ? "#000000" : "#" + XmlValues.toHex(color);
	}

	private static String px(double value) {
		return Math.round(value) + "px";
	}
}
