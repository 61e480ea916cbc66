package com.syroria.report.export.pptx;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import model.Border;

import org.apache.poi.sl.usermodel.LineDecoration.DecorationShape;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.sl.usermodel.StrokeStyle.LineDash;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.TextShape.TextDirection;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

import util.ImageDecoder;

/**
 * The PPTX backend: draws one slide through the shared item API. A text cell becomes a text box
 * (its font, colours, alignment, direction and margins; filled unless transparent; framed by the
 * line state of setLine in the setColor colour), each of its borders a line; lines (with arrow
 * heads) and pictures become shapes of their own. Coordinates pass through the current transform.
 */
public class PptxGraphics2D extends app.render.ItemGraphics2D {

	/** Line styles 0 solid, 1 dashed, 2 dotted, 3 dash-dot. */
	private static final LineDash[] DASHES = { LineDash.SOLID, LineDash.DASH, LineDash.DOT, LineDash.DASH_DOT };
	private static final TextAlign[] ALIGNS = { TextAlign.LEFT, TextAlign.CENTER, TextAlign.RIGHT, TextAlign.JUSTIFY };
	private static final VerticalAlignment[] VALIGNS = { VerticalAlignment.TOP, VerticalAlignment.MIDDLE,
			VerticalAlignment.BOTTOM };
	/** The border sides: name, then the line's ends as fractions of the box (x1, y1, x2, y2). */
	private static final Object[] SIDES = { "T", new double[] { 0, 0, 1, 0 }, "B", new double[] { 0, 1, 1, 1 },
			"L", new double[] { 0, 0, 0, 1 }, "R", new double[] { 1, 0, 1, 1 }, "DD", new double[] { 0, 0, 1, 1 },
			"DU", new double[] { 0, 1, 1, 0 } };

	private XSLFSlide slide;

	public PptxGraphics2D(XSLFSlide slide) {
		this.slide = slide;
	}

	/**
	 * Draws a text cell as a text box; the four margins are the box's insets (left, right, top,
	 * bottom). The cell's background, borders and line state are used up.
	 */
	public void drawText(double x, double y, double w, double h, String text, String kind,
			int lineSpace, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
		boolean filled = cellBackground != null && !transparent;
		boolean framed = lineWidth > 0 && lineStyle >= 0;
		if (filled || framed || (text != null && text.length() > 0)) {
			XSLFTextBox box = slide.createTextBox();
			place(box, x, y, w, h);
			if (filled)
				box.setFillColor(cellBackground);
			if (framed)
				stroke(box, getColor(), lineWidth, lineStyle);
			box.setLeftInset(leftMargin);
			box.setRightInset(rightMargin);
			box.setTopInset(topMargin);
			box.setBottomInset(bottomMargin);
			box.setVerticalAlignment(VALIGNS[verticalAlignment]);
			if (textDirection == 1)
				box.setTextDirection(TextDirection.VERTICAL);
			if (text != null)
				box.setText(text);
			for (XSLFTextParagraph p : box.getTextParagraphs()) {
				p.setTextAlign(ALIGNS[alignment]);
				for (XSLFTextRun r : p.getTextRuns()) {
					if (fontSize > 0) {
						r.setFontFamily(fontName);
						r.setFontSize((double) fontSize);
						r.setBold((fontStyle & Font.BOLD) != 0);
						r.setItalic((fontStyle & Font.ITALIC) != 0);
					}
					r.setFontColor(foreground);
					r.setUnderlined(underline);
					r.setStrikethrough(strike);
				}
			}
		}
		if (borderProps != null) {
			for (int i = 0; i < SIDES.length; i += 2) {
				Border b = (Border) borderProps.get(SIDES[i]);
				double[] e = (double[]) SIDES[i + 1];
				if (b != null)
					line(x + e[0] * w, y + e[1] * h, x + e[2] * w, y + e[3] * h, b.getColor(), b.getWidth(),
							b.getStyle(), 0, 0);
			}
		}
		cellBackground = null;
		lineWidth = 0;
	}

	/** Draws a line over the box (x, y, w, h) in the setColor colour; reverse runs it from the bottom left. */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width,
			int arrowStart, int arrowEnd) {
		if (reverse)
			line(x, y + h, x + w, y, getColor(), width, style, arrowStart, arrowEnd);
		else
			line(x, y, x + w, y + h, getColor(), width, style, arrowStart, arrowEnd);
	}

	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		place(slide.createPicture(slide.getSlideShow().addPicture(ImageDecoder.png(image), PictureType.PNG)), x, y, w, h);
	}

	/** A line from (x1, y1) to (x2, y2); arrowStart/arrowEnd not 0 put an arrow head at that end. */
	private void line(double x1, double y1, double x2, double y2, Color color, int width, int style,
			int arrowStart, int arrowEnd) {
		if (style < 0)
			return;
		XSLFConnectorShape line = slide.createConnector();
		place(line, x1, y1, x2 - x1, y2 - y1);
		stroke(line, color, width, style);
		if (arrowStart != 0)
			line.setLineHeadDecoration(DecorationShape.TRIANGLE);
		if (arrowEnd != 0)
			line.setLineTailDecoration(DecorationShape.TRIANGLE);
	}

	private static void stroke(XSLFSimpleShape shape, Color color, int width, int style) {
		shape.setLineColor(color);
		shape.setLineWidth(Math.max(width, 1));
		shape.setLineDash(DASHES[Math.min(style, DASHES.length - 1)]);
	}

	/**
	 * Places the shape over (x, y) to (x + w, y + h) as seen through the current transform; a
	 * negative extent flips the shape on that axis (the way a line runs).
	 */
	private void place(XSLFSimpleShape shape, double x, double y, double w, double h) {
		Point2D a = getTransform().transform(new Point2D.Double(x, y), null);
		Point2D b = getTransform().transform(new Point2D.Double(x + w, y + h), null);
		shape.setAnchor(new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
				Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY())));
		shape.setFlipHorizontal(b.getX() < a.getX());
		shape.setFlipVertical(b.getY() < a.getY());
	}
}
