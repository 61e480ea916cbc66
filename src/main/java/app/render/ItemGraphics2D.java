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

	public void scale(double arg0, double arg1) {
		g.scale(arg0, arg1);
	}

	public void fill(java.awt.Shape arg0) {
		g.fill(arg0);
	}

	public void transform(java.awt.geom.AffineTransform arg0) {
		g.transform(arg0);
	}

	public void rotate(double arg0) {
		g.rotate(arg0);
	}

	public void rotate(double arg0, double arg1, double arg2) {
		g.rotate(arg0, arg1, arg2);
	}

	public boolean hit(java.awt.Rectangle arg0, java.awt.Shape arg1, boolean arg2) {
		return g.hit(arg0, arg1, arg2);
	}

	public void translate(double arg0, double arg1) {
		g.translate(arg0, arg1);
	}

	public void translate(int arg0, int arg1) {
		g.translate(arg0, arg1);
	}

	public java.awt.Paint getPaint() {
		return g.getPaint();
	}

	public void setPaint(java.awt.Paint arg0) {
		g.setPaint(arg0);
	}

	public void draw(java.awt.Shape arg0) {
		g.draw(arg0);
	}

	public boolean drawImage(java.awt.Image arg0, java.awt.geom.AffineTransform arg1, java.awt.image.ImageObserver arg2) {
		return g.drawImage(arg0, arg1, arg2);
	}

	public void drawImage(java.awt.image.BufferedImage arg0, java.awt.image.BufferedImageOp arg1, int arg2, int arg3) {
		g.drawImage(arg0, arg1, arg2, arg3);
	}

	public void drawRenderedImage(java.awt.image.RenderedImage arg0, java.awt.geom.AffineTransform arg1) {
		g.drawRenderedImage(arg0, arg1);
	}

	public void drawRenderableImage(java.awt.image.renderable.RenderableImage arg0, java.awt.geom.AffineTransform arg1) {
		g.drawRenderableImage(arg0, arg1);
	}

	public void drawString(String arg0, int arg1, int arg2) {
		g.drawString(arg0, arg1, arg2);
	}

	public void drawString(String arg0, float arg1, float arg2) {
		g.drawString(arg0, arg1, arg2);
	}

	public void drawString(java.text.AttributedCharacterIterator arg0, int arg1, int arg2) {
		g.drawString(arg0, arg1, arg2);
	}

	public void drawString(java.text.AttributedCharacterIterator arg0, float arg1, float arg2) {
		g.drawString(arg0, arg1, arg2);
	}

	public void drawGlyphVector(java.awt.font.GlyphVector arg0, float arg1, float arg2) {
		g.drawGlyphVector(arg0, arg1, arg2);
	}

	public java.awt.GraphicsConfiguration getDeviceConfiguration() {
		return g.getDeviceConfiguration();
	}

	public void setComposite(java.awt.Composite arg0) {
		g.setComposite(arg0);
	}

	public void setStroke(java.awt.Stroke arg0) {
		g.setStroke(arg0);
	}

	public void setRenderingHint(java.awt.RenderingHints.Key arg0, Object arg1) {
		g.setRenderingHint(arg0, arg1);
	}

	public Object getRenderingHint(java.awt.RenderingHints.Key arg0) {
		return g.getRenderingHint(arg0);
	}

	public void setRenderingHints(java.util.Map<?, ?> arg0) {
		g.setRenderingHints(arg0);
	}

	public void addRenderingHints(java.util.Map<?, ?> arg0) {
		g.addRenderingHints(arg0);
	}

	public java.awt.RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	public void shear(double arg0, double arg1) {
		g.shear(arg0, arg1);
	}

	public void setTransform(java.awt.geom.AffineTransform arg0) {
		g.setTransform(arg0);
	}

	public java.awt.geom.AffineTransform getTransform() {
		return g.getTransform();
	}

	public java.awt.Composite getComposite() {
		return g.getComposite();
	}

	/** Also the background of the next text cell (drawn unless transparent). */
	public void setBackground(java.awt.Color arg0) {
		g.setBackground(arg0);
		cellBackground = arg0;
	}

	public java.awt.Color getBackground() {
		return g.getBackground();
	}

	public java.awt.Stroke getStroke() {
		return g.getStroke();
	}

	public void clip(java.awt.Shape arg0) {
		g.clip(arg0);
	}

	public java.awt.font.FontRenderContext getFontRenderContext() {
		return g.getFontRenderContext();
	}

	public java.awt.Graphics create() {
		return g.create();
	}

	public void setColor(java.awt.Color arg0) {
		g.setColor(arg0);
	}

	public void dispose() {
		g.dispose();
	}

	public java.awt.Color getColor() {
		return g.getColor();
	}

	public void fillRect(int arg0, int arg1, int arg2, int arg3) {
		g.fillRect(arg0, arg1, arg2, arg3);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, int arg3, int arg4, java.awt.Color arg5, java.awt.image.ImageObserver arg6) {
		return g.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, java.awt.image.ImageObserver arg9) {
		return g.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, java.awt.Color arg9, java.awt.image.ImageObserver a10) {
		return g.drawImage(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, a10);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, java.awt.Color arg3, java.awt.image.ImageObserver arg4) {
		return g.drawImage(arg0, arg1, arg2, arg3, arg4);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, int arg3, int arg4, java.awt.image.ImageObserver arg5) {
		return g.drawImage(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public boolean drawImage(java.awt.Image arg0, int arg1, int arg2, java.awt.image.ImageObserver arg3) {
		return g.drawImage(arg0, arg1, arg2, arg3);
	}

	public void clipRect(int arg0, int arg1, int arg2, int arg3) {
		g.clipRect(arg0, arg1, arg2, arg3);
	}

	public java.awt.Font getFont() {
		return g.getFont();
	}

	public java.awt.FontMetrics getFontMetrics(java.awt.Font arg0) {
		return g.getFontMetrics(arg0);
	}

	public void drawLine(int arg0, int arg1, int arg2, int arg3) {
		g.drawLine(arg0, arg1, arg2, arg3);
	}

	public void drawPolygon(int[] arg0, int[] arg1, int arg2) {
		g.drawPolygon(arg0, arg1, arg2);
	}

	public void fillPolygon(int[] arg0, int[] arg1, int arg2) {
		g.fillPolygon(arg0, arg1, arg2);
	}

	public java.awt.Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	public void setPaintMode() {
		g.setPaintMode();
	}

	public void setXORMode(java.awt.Color arg0) {
		g.setXORMode(arg0);
	}

	public void setFont(java.awt.Font arg0) {
		g.setFont(arg0);
	}

	public void setClip(java.awt.Shape arg0) {
		g.setClip(arg0);
	}

	public void setClip(int arg0, int arg1, int arg2, int arg3) {
		g.setClip(arg0, arg1, arg2, arg3);
	}

	public java.awt.Shape getClip() {
		return g.getClip();
	}

	public void copyArea(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		g.copyArea(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void clearRect(int arg0, int arg1, int arg2, int arg3) {
		g.clearRect(arg0, arg1, arg2, arg3);
	}

	public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		g.drawRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		g.fillRoundRect(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawOval(int arg0, int arg1, int arg2, int arg3) {
		g.drawOval(arg0, arg1, arg2, arg3);
	}

	public void fillOval(int arg0, int arg1, int arg2, int arg3) {
		g.fillOval(arg0, arg1, arg2, arg3);
	}

	public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		g.drawArc(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
		g.fillArc(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public void drawPolyline(int[] arg0, int[] arg1, int arg2) {
		g.drawPolyline(arg0, arg1, arg2);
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
