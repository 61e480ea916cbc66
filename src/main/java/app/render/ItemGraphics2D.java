package app.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import text.wrap.WrappedTextRenderer;
import util.BorderDrawer;
import util.FontFactory;

/**
 * The common base of the Graphics2D backends (print, HTML, PPTX, DOCX, PDF, XLS, text, URF and
 * the image/SVG wrapper). Plain drawing goes to the wrapped Graphics2D, which by default paints
 * on an off-screen image; the backends override what they record.
 */
public abstract class ItemGraphics2D extends Graphics2D {

	protected Graphics2D g;

	protected ItemGraphics2D(Graphics2D g) {
		this.g = g;
	}

	protected ItemGraphics2D() {
		this(1, 1);
	}

	protected ItemGraphics2D(int width, int height) {
		this(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	public void fill(java.awt.Shape s) {
		g.fill(s);
	}

	public void transform(java.awt.geom.AffineTransform tx) {
		g.transform(tx);
	}

	public void rotate(double theta) {
		g.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);
	}

	public boolean hit(java.awt.Rectangle rect, java.awt.Shape s, boolean onStroke) {
		return g.hit(rect, s, onStroke);
	}

	public void translate(double tx, double ty) {
		g.translate(tx, ty);
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public java.awt.Paint getPaint() {
		return g.getPaint();
	}

	public void setPaint(java.awt.Paint paint) {
		g.setPaint(paint);
	}

	public void draw(java.awt.Shape s) {
		g.draw(s);
	}

	public boolean drawImage(java.awt.Image img, java.awt.geom.AffineTransform xform, java.awt.image.ImageObserver obs) {
		return g.drawImage(img, xform, obs);
	}

	public void drawImage(java.awt.image.BufferedImage img, java.awt.image.BufferedImageOp op, int x, int y) {
		g.drawImage(img, op, x, y);
	}

	public void drawRenderedImage(java.awt.image.RenderedImage img, java.awt.geom.AffineTransform xform) {
		g.drawRenderedImage(img, xform);
	}

	public void drawRenderableImage(java.awt.image.renderable.RenderableImage img, java.awt.geom.AffineTransform xform) {
		g.drawRenderableImage(img, xform);
	}

	public void drawString(String str, int x, int y) {
		g.drawString(str, x, y);
	}

	public void drawString(String str, float x, float y) {
		g.drawString(str, x, y);
	}

	public void drawString(java.text.AttributedCharacterIterator iterator, int x, int y) {
		g.drawString(iterator, x, y);
	}

	public void drawString(java.text.AttributedCharacterIterator iterator, float x, float y) {
		g.drawString(iterator, x, y);
	}

	public void drawGlyphVector(java.awt.font.GlyphVector glyphs, float x, float y) {
		g.drawGlyphVector(glyphs, x, y);
	}

	public java.awt.GraphicsConfiguration getDeviceConfiguration() {
		return g.getDeviceConfiguration();
	}

	public void setComposite(java.awt.Composite comp) {
		g.setComposite(comp);
	}

	public void setStroke(java.awt.Stroke s) {
		g.setStroke(s);
	}

	public void setRenderingHint(java.awt.RenderingHints.Key hintKey, Object hintValue) {
		g.setRenderingHint(hintKey, hintValue);
	}

	public Object getRenderingHint(java.awt.RenderingHints.Key hintKey) {
		return g.getRenderingHint(hintKey);
	}

	public void setRenderingHints(java.util.Map<?, ?> hints) {
		g.setRenderingHints(hints);
	}

	public void addRenderingHints(java.util.Map<?, ?> hints) {
		g.addRenderingHints(hints);
	}

	public java.awt.RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	public void shear(double shx, double shy) {
		g.shear(shx, shy);
	}

	public void setTransform(java.awt.geom.AffineTransform tx) {
		g.setTransform(tx);
	}

	public java.awt.geom.AffineTransform getTransform() {
		return g.getTransform();
	}

	public java.awt.Composite getComposite() {
		return g.getComposite();
	}

	/** Also the background of the next text cell (drawn unless transparent). */
	public void setBackground(java.awt.Color color) {
		g.setBackground(color);
		cellBackground = color;
	}

	public java.awt.Color getBackground() {
		return g.getBackground();
	}

	public java.awt.Stroke getStroke() {
		return g.getStroke();
	}

	public void clip(java.awt.Shape s) {
		g.clip(s);
	}

	public java.awt.font.FontRenderContext getFontRenderContext() {
		return g.getFontRenderContext();
	}

	public java.awt.Graphics create() {
		return g.create();
	}

	public void setColor(java.awt.Color c) {
		g.setColor(c);
	}

	public void dispose() {
		g.dispose();
	}

	public java.awt.Color getColor() {
		return g.getColor();
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public boolean drawImage(java.awt.Image img, int x, int y, int width, int height, java.awt.Color bgcolor, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	public boolean drawImage(java.awt.Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	public boolean drawImage(java.awt.Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, java.awt.Color bgcolor, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}

	public boolean drawImage(java.awt.Image img, int x, int y, java.awt.Color bgcolor, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, x, y, bgcolor, observer);
	}

	public boolean drawImage(java.awt.Image img, int x, int y, int width, int height, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, x, y, width, height, observer);
	}

	public boolean drawImage(java.awt.Image img, int x, int y, java.awt.image.ImageObserver observer) {
		return g.drawImage(img, x, y, observer);
	}

	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public java.awt.Font getFont() {
		return g.getFont();
	}

	public java.awt.FontMetrics getFontMetrics(java.awt.Font f) {
		return g.getFontMetrics(f);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		g.fillPolygon(xPoints, yPoints, nPoints);
	}

	public java.awt.Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	public void setPaintMode() {
		g.setPaintMode();
	}

	public void setXORMode(java.awt.Color c1) {
		g.setXORMode(c1);
	}

	public void setFont(java.awt.Font font) {
		g.setFont(font);
	}

	public void setClip(java.awt.Shape clip) {
		g.setClip(clip);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public java.awt.Shape getClip() {
		return g.getClip();
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		g.copyArea(x, y, width, height, dx, dy);
	}

	public void clearRect(int x, int y, int width, int height) {
		g.clearRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawOval(int x, int y, int width, int height) {
		g.drawOval(x, y, width, height);
	}

	public void fillOval(int x, int y, int width, int height) {
		g.fillOval(x, y, width, height);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		g.drawPolyline(xPoints, yPoints, nPoints);
	}

	// ---- The item-drawing API shared by the backends -------------------------------------
	// A text cell is described by the setters below and then drawn by drawText (or drawItem).
	// beginText() resets the cell state. The plain Graphics2D colour (setColor) is the line and
	// frame colour; setBackground is Graphics2D's own.

	/** The text of the current cell, as stored by the item's text layout (drawTextstring). */
	protected String text = "";
	protected Color foreground = Color.black;
	/** Font name, style and size of the cell; "" / -1 means no font. */
	protected String fontName = "";
	protected int fontStyle = -1;
	protected int fontSize = -1;
	protected int alignment;
	protected int verticalAlignment;
	protected boolean underline;
	protected boolean strike;
	protected boolean transparent;
	/** Border cells of the item (side name to border description). */
	protected Hashtable borderProps;
	protected int textDirection;
	protected int charSpacing;
	protected int lineStyle;
	protected int lineWidth;
	/** The background set since the last text cell; null for none. */
	protected Color cellBackground;

	/** Starts a new text cell: resets the cell state. */
	public void beginText() {
		text = "";
		foreground = Color.black;
		fontName = "";
		fontStyle = -1;
		fontSize = -1;
		alignment = 0;
		verticalAlignment = 0;
		underline = false;
		strike = false;
		transparent = false;
		borderProps = null;
		textDirection = 0;
		charSpacing = 0;
		cellBackground = null;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setForegroundColor(Color foreground) {
		this.foreground = foreground;
	}

	/** Sets the cell font by name, style and size; ("", -1, -1) means no font. */
	public void setFont(String name, int style, int size) {
		this.fontName = name;
		this.fontStyle = style;
		this.fontSize = size;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void setBorderProps(Hashtable borderProps) {
		this.borderProps = borderProps;
	}

	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}

	public void setCharSpacing(int charSpacing) {
		this.charSpacing = charSpacing;
	}

	/** No backend indents the first line of a cell. */
	public void setIndent(int indent) {
	}

	/** Line style and width of the frame or line drawn next. */
	public void setLine(int style, int width) {
		this.lineStyle = style;
		this.lineWidth = width;
	}

	/** Draws a text cell; an empty text with borders draws the frame only. */
	public void drawText(double x, double y, double w, double h, String text) {
		drawText(x, y, w, h, text, "", 0, 0, 0, 0, 0);
	}

	/**
	 * Draws a text cell: the background, the text wrapped inside the margins, then the borders.
	 * The report items pass their left, right, top and bottom margins as the last four numbers;
	 * the URF document passes (spacing, top, right, bottom margin) there.
	 */
	public void drawText(double x, double y, double w, double h, String text, String kind,
			int lineSpace, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
		Paint paint = g.getPaint();
		Rectangle2D.Double rect = new Rectangle2D.Double(x, y, w, h);
		if (cellBackground != null && !transparent) {
			g.setPaint(cellBackground);
			g.fill(rect);
		}
		if (text != null && text.length() > 0) {
			if (fontSize > 0) {
				g.setFont(FontFactory.getFont(fontName, fontStyle, fontSize));
			}
			g.setPaint(foreground);
			paintText(g, text, new Rectangle((int) x + leftMargin, (int) y + topMargin,
					(int) w - leftMargin - rightMargin, (int) h - topMargin - bottomMargin), alignment,
					verticalAlignment, underline, strike, lineSpace, 100, 1);
		}
		BorderDrawer.drawBorder(g, rect, borderProps, 1, true);
		g.setPaint(paint);
		cellBackground = null;
	}

	/**
	 * Draws text wrapped in the box (unscaled) on g in g's font and paint, aligned (hAlign 0 left,
	 * 1 centre, 2 right, 3 justified; vAlign 0 top, 1 middle, 2 bottom), lineSpace apart and its
	 * characters narrowed to textWidth percent; positions and font are scaled by scale.
	 */
	public static void paintText(Graphics2D g, String text, Rectangle box, int hAlign, int vAlign,
			boolean underline, boolean strike, int lineSpace, int textWidth, double scale) {
		WrappedTextRenderer renderer = new WrappedTextRenderer(text, lineSpace, textWidth, 0);
		renderer.layout(g, g.getFont().getSize());
		renderer.drawInRectangle(g, box, hAlign, vAlign, underline, strike, scale, true, false);
	}

	/** As the 11-argument form, in the given text direction (1 vertical). */
	public void drawText(double x, double y, double w, double h, String text, String kind,
			int lineSpace, int leftMargin, int rightMargin, int topMargin, int bottomMargin, int direction) {
		setTextDirection(direction);
		drawText(x, y, w, h, text, kind, lineSpace, leftMargin, rightMargin, topMargin, bottomMargin);
	}

	/** Draws a line from (x, y) over (w, h); reverse swaps the ends. */
	public void drawLine(double x, double y, double w, double h, boolean reverse, int style, int width) {
		g.drawLine((int) x, (int) y, (int) (x + w), (int) (y + h));
	}

	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		g.drawImage(image, (int) x, (int) y, (int) w, (int) h, null);
	}

	/** Writes a value cell (spreadsheet and text output); drawn here as a text cell. */
	public void drawItem(double x, double y, double w, double h, String value) {
		drawText(x, y, w, h, value);
	}
}
