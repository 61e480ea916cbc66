package com.syroria.report.export.urf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Hashtable;

import model.BandData;
import model.Border;
import model.ImageItem;
import model.Item;
import model.KeyComparator;
import model.LineItem;
import model.RectangleItem;
import model.TextItem;
import R.UbiDoc;
import chart.plot.DataSource;
import html.HtmlLayout;
import text.wrap.WrappedTextRenderer;
import util.ImageDecoder;

/**
 * Records what a report renderer draws into the current page of a UbiDoc (through its register*
 * methods). Created by UbiDocument.createGraphics(). Strings, lines, rectangles, ovals and images
 * drawn with the plain Graphics2D calls become items in the current colour, font and stroke
 * (the transform moves and scales them); report items record a whole text cell with drawItem
 * and a picture with drawPicture. What the other Graphics2D calls draw is not recorded.
 */
public class UrfGraphics2D extends app.render.ItemGraphics2D {

	public static final int DEFAULT_EXPORT_MODE = 0;

	private UbiDoc ubiDoc;
	private int exportMode = DEFAULT_EXPORT_MODE;

	/** Text is measured on the graphics of backgroundImage (a scratch image of the caller). */
	public UrfGraphics2D(UbiDoc ubiDoc, Image backgroundImage) {
		super((Graphics2D)backgroundImage.getGraphics());
		this.ubiDoc = ubiDoc;
	}

	public void setExportMode(int exportMode) {
		this.exportMode = exportMode;
	}

	/** Records one text cell of a report item (report items call it with unscaled geometry). */
	public void drawItem(String id, double x, double y, double width, double height,
			boolean preview, boolean print, boolean brivovik, String voiceTitle,
			Color foreground, Color background, boolean transparent, boolean editable, boolean linked,
			String linkFileName, Hashtable linkArgs, String linkStyle,
			String text, String originalValue, String itemtype, String format,
			String fontName, int fontStyle, int fontSize, int hAlign, int vAlign,
			boolean underline, boolean strike, boolean wordWrap, String textDirection,
			Hashtable borders, int leftMargin, int rightMargin, int topMargin, int bottomMargin,
			int lineSpace, Hashtable textStyle, boolean htmlCodeProc, int textDirection2) {
		TextItem t = new TextItem();
		// an HTML value is recorded as its lines of text, as the other backends show it
		t.text = htmlCodeProc ? String.join("\n", HtmlLayout.toLines(text)) : text;
		t.fontKey = ubiDoc.registerFont(fontName, fontSize, fontStyle);
		t.foregroundKey = color(foreground);
		t.backgroundKey = color(background);
		t.transparent = transparent;
		t.borderKey = border(borders);
		t.itemtype = itemtype;
		t.formatstr = format;
		// the unformatted value, which a spreadsheet cell takes in place of the text
		t.defaultText = originalValue;
		t.underline = underline;
		t.align = hAlign;
		t.valign = vAlign;
		t.direction = textDirection2;
		t.lineSpacing = lineSpace;
		// Kept by position as UbiDocument hands them on: (spacing, marginTop, marginRight,
		// marginBottom) take the item's left, right, top and bottom margins.
		t.spacing = leftMargin;
		t.marginTop = rightMargin;
		t.marginRight = topMargin;
		t.marginBottom = bottomMargin;
		if (linked) t.linkTarget = linkFileName;
		add(t, x, y, width, height);
	}

	public void drawString(String s, int x, int y) {
		drawString(s, (float)x, (float)y);
	}

	/**
	 * A transparent text item, its baseline at y, in a box measured as ValueSource measures when
	 * it paints the item, so that the string is painted on one line.
	 */
	public void drawString(String s, float x, float y) {
		Font font = getFont();
		WrappedTextRenderer renderer = new WrappedTextRenderer(s, 0);
		renderer.layout(this, font.getSize());
		int width = Math.max(renderer.totalWidth(), getFontMetrics(font).stringWidth(s)) + 1;
		int height = renderer.measureHeight(this, new Rectangle(0, 0, width, 10 * font.getSize()), false);
		TextItem t = new TextItem();
		t.text = s;
		t.fontKey = ubiDoc.registerFont(font.getName(), font.getSize(), font.getStyle());
		t.foregroundKey = color(getColor());
		t.backgroundKey = color(getBackground());
		t.transparent = true;
		t.borderKey = border(null);
		add(t, x, y - getFontMetrics(font).getAscent(), width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		LineItem l = new LineItem();
		l.lineKey = line(getColor());
		// a line from bottom left to top right is kept as its box, reversed
		if ((x2 - x1) * (y2 - y1) < 0) l.arrow = 1;
		add(l, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void drawRect(int x, int y, int w, int h) {
		rectangle(x, y, w, h, false);
	}

	public void fillRect(int x, int y, int w, int h) {
		rectangle(x, y, w, h, true);
	}

	private void rectangle(int x, int y, int w, int h, boolean fill) {
		RectangleItem r = new RectangleItem();
		r.transparent = !fill;
		r.backgroundKey = color(getColor());
		r.lineKey = fill ? noLine() : line(getColor());
		add(r, x, y, w, h);
	}

	public void drawOval(int x, int y, int w, int h) {
		oval(x, y, w, h, false);
	}

	public void fillOval(int x, int y, int w, int h) {
		oval(x, y, w, h, true);
	}

	private void oval(int x, int y, int w, int h, boolean fill) {
		BandData o = new BandData();
		o.transparent = !fill;
		o.backgroundKey = color(getColor());
		o.lineKey = line(getColor());
		add(o, x, y, w, h);
	}

	public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
		return drawImage(image, x, y, image.getWidth(null), image.getHeight(null), observer);
	}

	public boolean drawImage(Image image, int x, int y, Color background, ImageObserver observer) {
		return drawImage(image, x, y, observer);
	}

	public boolean drawImage(Image image, int x, int y, int w, int h, Color background, ImageObserver observer) {
		return drawImage(image, x, y, w, h, observer);
	}

	/** Report items draw their pictures through this call of the backends. */
	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		drawImage(image, (int)x, (int)y, (int)w, (int)h, null);
	}

	/** Equal images share one entry of the image table: the key is made from the pixels. */
	public boolean drawImage(Image image, int x, int y, int w, int h, ImageObserver observer) {
		BufferedImage b = ImageDecoder.rotate(image, 0);
		int[] pixels = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
		String key = "img" + b.getWidth() + "x" + b.getHeight() + "_" + Integer.toHexString(Arrays.hashCode(pixels));
		ImageItem i = new ImageItem();
		i.imageName = ubiDoc.registerImage(key, b, b.getWidth(), b.getHeight(), false, false);
		i.borderKey = border(null);
		// no frame
		i.modeName = "COMP1";
		add(i, x, y, w, h);
		return true;
	}

	/** Records a chart as a section of the current page; the chart is painted with the page. */
	public void drawChart(DataSource chart, int x, int y, int w, int h) {
		add(new KeyComparator(chart), x, y, w, h);
	}

	/** Places the item at the box moved and scaled by the transform, on the current page (a section among its sections). */
	private void add(Item item, double x, double y, double w, double h) {
		Rectangle2D box = getTransform().createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds2D();
		item.x = (int)Math.round(box.getX());
		item.y = (int)Math.round(box.getY());
		item.width = (int)Math.round(box.getWidth());
		item.height = (int)Math.round(box.getHeight());
		(item instanceof KeyComparator ? ubiDoc.getCurrentPage().getSections() : ubiDoc.getCurrentPage().getItems()).add(item);
	}

	private String color(Color c) {
		return ubiDoc.registerColor(c == null ? Color.black : c);
	}

	/** A line of the current stroke's width (dashed when the stroke is) in colour c. */
	private String line(Color c) {
		Stroke stroke = getStroke();
		int width = 1;
		int style = 0;
		if (stroke instanceof BasicStroke) {
			width = Math.max(1, Math.round(((BasicStroke)stroke).getLineWidth()));
			if (((BasicStroke)stroke).getDashArray() != null) style = 1;
		}
		return ubiDoc.registerLine(width, style, color(c));
	}

	private String noLine() {
		return ubiDoc.registerLine(0, -1, color(Color.black));
	}

	/** The border of the sides in cells ("T", "B", "L", "R", "DD", "DU" to model.Border). */
	private String border(Hashtable cells) {
		String[] sides = { "T", "B", "L", "R", "DD", "DU" };
		String[] keys = new String[6];
		for (int i = 0; i < 6; i++) {
			Border b = cells == null ? null : (Border)cells.get(sides[i]);
			keys[i] = b == null ? noLine() : ubiDoc.registerLine(b.getWidth(), b.getStyle(), color(b.getColor()));
		}
		return ubiDoc.registerBorder(keys[0], keys[1], keys[2], keys[3], keys[4], keys[5]);
	}
}
