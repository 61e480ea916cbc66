package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;

import app.data.DataFetcher;
import app.data.ReportContainer;
import app.expr.ExprParser;
import app.expr.ReportTextHelper;
import app.render.ItemGraphics2D;
import com.syroria.report.export.pptx.PptxGraphics2D;
import com.syroria.report.export.urf.UrfGraphics2D;
import com.syroria.report.preview.UbiViewer;
import engine.XmlWriter;
import com.syroria.text.TextGraphics2D;
import com.syroria.xls.XLSGraphics2D;
import docx.DocxPage;
import html.HtmlGraphics2D;
import html.HtmlLayout;
import model.Border;
import model.BorderValue;
import model.PrintContext;
import pdf.PdfGraphics2D2;
import print.PrintGraphics2D;
import text.wrap.WrappedTextRenderer;
import util.BorderDrawer;
import util.BorderFactory;
import util.FontFactory;
import util.ValueFormatter;

/**
 * An item of a report form: a text or data cell placed in a section. It holds the design-time
 * properties (position, font, colours, borders, formatting) and the expressions (code -> parsed
 * BorderValue) that the evaluator applies before each drawing. Items are cloned before being
 * evaluated or drawn when a run must not change the shared design item.
 *
 * The 31 constructor arguments, in order: type, id, start point, end point, foreground,
 * expressions, visible, background, transparent, value, font, horizontal alignment, vertical
 * alignment, editable, preview, print, thickness, firstpart, secondpart, column name (the bound
 * data column), column type, format, item type, autofont, brivovik, link file name, link
 * arguments, link style, text direction ("H" horizontal), border properties (side -> Border),
 * line space.
 */
public class ReportItem implements Cloneable {

	private String type = "";
	private String id = "";
	private int x;
	private int y;
	private int width;
	private int height;
	private int orgHeight;
	private Color foreground = Color.black;
	private Hashtable expressions = new Hashtable();
	private boolean visible = true;
	private Color background = Color.white;
	private boolean transparent;
	private String value = "";
	private String fontName = "Dialog";
	private int fontStyle = Font.PLAIN;
	private int fontSize = 10;
	private int hAlign;
	private int vAlign;
	private boolean editable;
	private boolean preview;
	private boolean print;
	private int thickness;
	private int firstpart;
	private int secondpart;
	private String columnName = "";
	private String columnType = "";
	private String format = "";
	private String itemtype = "";
	private String printType = "";
	private String sqlid = "";
	private int autofont;
	private boolean brivovik;
	private String brivovikTitle = "";
	private String exportLinkFileName = "";
	private Hashtable exportLinkArgs = new Hashtable();
	private String linkStyle = "";
	private String textDirection = "H";
	private Hashtable borderProps = new Hashtable();
	private int lineSpace;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private boolean underlined;
	private boolean strike;
	private boolean wordWrap;
	private boolean autosize;
	private boolean isMerge;
	private String initMergeExpr = "";
	private boolean isPageSkip;
	private boolean autoFit;
	private int textWidth = 100;
	private int minTextWidth = 100;
	private Hashtable textStyle = new Hashtable();
	private Vector textStyleExprInfo = new Vector();
	private boolean htmlCodeProc;
	private boolean load;
	private Vector valueHtml;
	private Vector valueTable;
	private Color bodybgcolor;
	private boolean chainedskipflag;

	/** Growth (in height) given to the item by its last expansion. */
	public int expandSpace;

	/** The viewer this item belongs to (links, voice titles). */
	public UbiViewer ubiviewer;

	public ReportItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
			Hashtable expressions, boolean visible, Color background, boolean transparent, String value,
			Font font, int hAlign, int vAlign, boolean editable, boolean preview, boolean print,
			int thickness, int firstpart, int secondpart, String columnName, String columnType,
			String format, String itemtype, int autofont, boolean brivovik, String linkFileName,
			Hashtable linkArgs, String linkStyle, String textDirection, Hashtable borderProps,
			int lineSpace) {
		this.type = nz(type);
		this.id = nz(id);
		if (startPoint != null) {
			this.x = startPoint.x;
			this.y = startPoint.y;
		}
		if (endPoint != null) {
			this.width = endPoint.x - this.x;
			this.height = endPoint.y - this.y;
		}
		this.orgHeight = this.height;
		if (foreground != null) {
			this.foreground = foreground;
		}
		if (expressions != null) {
			this.expressions = expressions;
		}
		this.visible = visible;
		if (background != null) {
			this.background = background;
		}
		this.transparent = transparent;
		this.value = nz(value);
		if (font != null) {
			this.fontName = font.getName();
			this.fontStyle = font.getStyle();
			this.fontSize = font.getSize();
		}
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.editable = editable;
		this.preview = preview;
		this.print = print;
		this.thickness = thickness;
		this.firstpart = firstpart;
		this.secondpart = secondpart;
		this.columnName = nz(columnName);
		this.columnType = nz(columnType);
		this.format = nz(format);
		this.itemtype = nz(itemtype);
		this.autofont = autofont;
		this.brivovik = brivovik;
		this.exportLinkFileName = nz(linkFileName);
		if (linkArgs != null) {
			this.exportLinkArgs = linkArgs;
		}
		this.linkStyle = nz(linkStyle);
		this.textDirection = textDirection == null || textDirection.equals("") ? "H" : textDirection;
		if (borderProps != null) {
			this.borderProps = borderProps;
		}
		this.lineSpace = lineSpace;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * A copy whose tables, vectors and points can be changed without touching this item.
	 */
	public Object clone() {
		try {
			ReportItem item = (ReportItem) super.clone();
			item.expressions = (Hashtable) expressions.clone();
			item.exportLinkArgs = (Hashtable) exportLinkArgs.clone();
			item.borderProps = new Hashtable();
			for (Enumeration e = borderProps.keys(); e.hasMoreElements();) {
				Object side = e.nextElement();
				Object b = borderProps.get(side);
				if (b instanceof Border) {
					Border border = (Border) b;
					b = new Border(border.getStyle(), border.getWidth(), border.getColor());
				}
				item.borderProps.put(side, b);
			}
			item.textStyle = (Hashtable) textStyle.clone();
			item.textStyleExprInfo = (Vector) textStyleExprInfo.clone();
			if (valueHtml != null) {
				item.valueHtml = (Vector) valueHtml.clone();
			}
			if (valueTable != null) {
				item.valueTable = (Vector) valueTable.clone();
			}
			return item;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// ---- identity and data

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public String getSqlid() {
		return sqlid;
	}

	public String getFormat() {
		return format;
	}

	public String getItemtype() {
		return itemtype;
	}

	public String getPrintType() {
		return printType;
	}

	public void setPrintType(String printType) {
		this.printType = printType;
	}

	public String getValue() {
		return value;
	}

	/** Sets the value; a changed HTML value must then be laid out again (getLoad). */
	public void setValue(String value) {
		load |= !nz(value).equals(this.value);
		this.value = nz(value);
	}

	/** The original value of a METACOLUMN item (its parameter value): nothing reads it. */
	public void setOrgValue(String orgValue) {
	}

	public Hashtable getExpressions() {
		return expressions;
	}

	public void addExpression(String code, BorderValue expression) {
		expressions.put(code, expression);
	}

	public Vector getTextStyleExprInfo() {
		return textStyleExprInfo;
	}

	/**
	 * Applies the text style expressions of this item in the given container: each entry of
	 * getTextStyleExprInfo() is a String[] {style key, expression}, whose value goes into
	 * getTextStyle() under the key.
	 */
	public void addTextStyle(ReportContainer container) {
		for (int i = 0; i < textStyleExprInfo.size(); i++) {
			String[] info = (String[]) textStyleExprInfo.elementAt(i);
			textStyle.put(info[0], ReportTextHelper.getReportItemValue(container.getContext(), container,
					this, ExprParser.parse(info[1])));
		}
	}

	public void setUbiViewer(UbiViewer ubiviewer) {
		this.ubiviewer = ubiviewer;
	}

	// ---- geometry

	public Point getStartPoint() {
		return new Point(x, y);
	}

	/** Moves the item; its size is kept. */
	public void setStartPoint(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	public Point getEndPoint() {
		return new Point(x + width, y + height);
	}

	/** Sets the bottom right corner; the size follows. */
	public void setEndPoint(Point p) {
		this.width = p.x - x;
		this.height = p.y - y;
	}

	public int getStartXPos() {
		return x;
	}

	public int getStartYPos() {
		return y;
	}

	public int getEndXPos() {
		return x + width;
	}

	public int getEndYPos() {
		return y + height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The height the item was designed with. */
	public int getOrgHeight() {
		return orgHeight;
	}

	public Rectangle2D getActualRect() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	public int getThickness() {
		return thickness;
	}

	/** The width of the border line on side "T", "B", "L" or "R"; 0 when there is no line. */
	public int getLineThickness(String side) {
		Object o = borderProps.get(side);
		if (!(o instanceof Border)) {
			return 0;
		}
		Border b = (Border) o;
		return b.getStyle() < 0 ? 0 : b.getWidth();
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public int getLineSpace() {
		return lineSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	// ---- font and colours

	/** The item's font, built from its name, style and size. */
	public Font getFont() {
		return new Font(fontName, fontStyle, fontSize);
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/** Sets the item's font on g. */
	public void setG2DFont(Graphics2D g) {
		g.setFont(getFont());
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public boolean getTransparent() {
		return transparent;
	}

	public boolean getUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public boolean getStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public int getHAlign() {
		return hAlign;
	}

	public void setHAlign(int hAlign) {
		this.hAlign = hAlign;
	}

	public int getVAlign() {
		return vAlign;
	}

	public void setVAlign(int vAlign) {
		this.vAlign = vAlign;
	}

	/** "H" for horizontal text, "V" for vertical. */
	public String getTextDirection() {
		return textDirection;
	}

	/** The text direction as a number: 0 horizontal, 1 vertical. */
	public int getTextDirection2() {
		return textDirection.equals("V") ? 1 : 0;
	}

	public boolean isWordWrap() {
		return wordWrap;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	public Hashtable getBorderProps() {
		return borderProps;
	}

	public void setBorderProps(Hashtable borderProps) {
		this.borderProps = borderProps;
	}

	public Hashtable getTextStyle() {
		return textStyle;
	}

	// ---- flags

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getIseditable() {
		return editable;
	}

	public boolean getIsPreview() {
		return preview;
	}

	public boolean getIsPrint() {
		return print;
	}

	public boolean getIsBrivovik() {
		return brivovik;
	}

	public void setBrivovikTitle(String brivovikTitle) {
		this.brivovikTitle = brivovikTitle;
	}

	/**
	 * The voice title: evaluated by the viewer's voice component when it has a context, else the
	 * title text itself.
	 */
	private String voiceTitle() {
		if (ubiviewer == null || ubiviewer.voiceEyes == null || ubiviewer.voiceEyes.getContext() == null) {
			return brivovikTitle;
		}
		return ReportTextHelper.getReportValue(ubiviewer.voiceEyes.getContext(), ubiviewer.voiceEyes,
				ExprParser.parse(brivovikTitle));
	}

	/** True when the item links to another report or file. */
	public boolean getLinked() {
		return exportLinkFileName.length() > 0;
	}

	public String getExportLinkFileName() {
		return exportLinkFileName;
	}

	public Hashtable getExportLinkArgs() {
		return exportLinkArgs;
	}

	public String getLinkStyle() {
		return linkStyle;
	}

	public boolean getAutosize() {
		return autosize;
	}

	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
	}

	public boolean getIsMerge() {
		return isMerge;
	}

	public void setIsMerge(boolean isMerge) {
		this.isMerge = isMerge;
	}

	public String getInitMergeExpr() {
		return initMergeExpr;
	}

	public boolean getIsPageSkip() {
		return isPageSkip;
	}

	public void setIsPageSkip(boolean isPageSkip) {
		this.isPageSkip = isPageSkip;
	}

	public boolean isChainedskipflag() {
		return chainedskipflag;
	}

	public void setChainedskipflag(boolean chainedskipflag) {
		this.chainedskipflag = chainedskipflag;
	}

	// ---- font fitting

	/** Above 0, the font shrinks (down to this size) until the value fits. */
	public int getAutofont() {
		return autofont;
	}

	public void setAutofont(int autofont) {
		this.autofont = autofont;
	}

	public boolean getAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	/** Horizontal text scale in percent (100 = normal). */
	public int getTextWidth() {
		return textWidth;
	}

	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}

	public int getMinTextWidth() {
		return minTextWidth;
	}

	public void setMinTextWidth(int minTextWidth) {
		this.minTextWidth = minTextWidth;
	}

	/**
	 * The largest font size, from the item's own down to minSize, at which the value fits the
	 * item (wrapped only when the item wraps words).
	 */
	public int getAdjustFontSize(Graphics2D g, int minSize) {
		int size = fontSize;
		while (size > minSize && !getAutofit(g, width, height, size, wordWrap)) {
			size--;
		}
		return size;
	}

	/** The size the autofit starts from: fontSize, lowered until one line fits the height. */
	public int getAutofitFontSize(Graphics2D g, int fontSize) {
		int[] end = new int[1];
		while (fontSize > 1 && measure("X", fontSize, width, height, end, false) > height - insetY()) {
			fontSize--;
		}
		return fontSize;
	}

	/**
	 * True when the value fits in w by h at the given font size and text width; without wrap,
	 * its lines must also fit the width unbroken. Sizes of 1 and less always fit.
	 */
	public boolean getAutofit(Graphics2D g, int w, int h, int fontSize, boolean wrap) {
		if (fontSize <= 1) {
			return true;
		}
		String text = shownText();
		int[] end = new int[1];
		int textHeight = measure(text, fontSize, w, h, end, false);
		return end[0] < 0 && (wrap || textHeight == measure(text, fontSize, 1 << 20, h, end, false));
	}

	// ---- HTML values

	public boolean getHtmlCodeProc() {
		return htmlCodeProc;
	}

	public void setHtmlCodeProc(boolean htmlCodeProc) {
		this.htmlCodeProc = htmlCodeProc;
	}

	public boolean getLoad() {
		return load;
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	public Vector getValueHtml() {
		return valueHtml;
	}

	public void setValueHtml(Vector valueHtml) {
		this.valueHtml = valueHtml;
	}

	public Vector getValueTable() {
		return valueTable;
	}

	public void setValueTable(Vector valueTable) {
		this.valueTable = valueTable;
	}

	public Color getBodybgcolor() {
		return bodybgcolor;
	}

	public void setBodybgcolor(Color bodybgcolor) {
		this.bodybgcolor = bodybgcolor;
	}

	// ---- text layout, growth and drawing

	/** The text the item shows: its value formatted, or the lines of its HTML value. */
	private String shownText() {
		if (!htmlCodeProc) {
			return ValueFormatter.format(value, format, columnType);
		}
		return String.join("\n", valueHtml == null || load ? HtmlLayout.toLines(value) : valueHtml);
	}

	/** Border lines and margins left and right of the text. */
	private int insetX() {
		return getLineThickness("L") + getLineThickness("R") + leftMargin + rightMargin;
	}

	/** Border lines and margins above and below the text. */
	private int insetY() {
		return getLineThickness("T") + getLineThickness("B") + topMargin + bottomMargin;
	}

	/**
	 * Lays text out in the item's font at size, line space and text width, wrapped inside a w by
	 * h box less the insets (vertical: the lines run down the box). Returns the height of all
	 * the lines (their extent across the box when vertical) and puts in end[0] the end of the
	 * last line that fits in the box, or -1 when all fit.
	 */
	private int measure(String text, int size, int w, int h, int[] end, boolean vertical) {
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		WrappedTextRenderer r = new WrappedTextRenderer(text, lineSpace, textWidth, 0);
		r.setOrientation(vertical ? 2 : 0);
		r.layoutWithFont(g, fontName, fontStyle, size);
		int textHeight = r.measureHeight(g, new Rectangle(0, 0, Math.max(w - insetX(), 1),
				Math.max(h - insetY(), 1)), true);
		end[0] = r.getOverflowIndex();
		return textHeight;
	}

	/** The extra height the item needs to show its whole value; kept in expandSpace. */
	public int getExpandspace(Graphics2D g) {
		int[] end = new int[1];
		expandSpace = Math.max(0, measure(shownText(), fontSize, width, height, end, false) + insetY() - height);
		return expandSpace;
	}

	/**
	 * The same: the band itself limits the growth to spaceLeft and carries the rest over to the
	 * next page.
	 */
	public int getExpandspace(Graphics2D g, int spaceLeft) {
		return getExpandspace(g);
	}

	/** The extra width the item needs when its lines run down the item (growth along x). */
	public int getExpandspaceVertical(Graphics2D g) {
		int[] end = new int[1];
		return Math.max(0, measure(shownText(), fontSize, width, height, end, true) + insetX() - width);
	}

	/** False when the item is not to be drawn on g. */
	protected boolean checkDrawing(Graphics2D g) {
		return visible && g != null;
	}

	/**
	 * Lays the text out at the item's place (x, y) (unscaled) and draws it wrapped, aligned and
	 * scaled by rate in g's font and paint; on the exporter backends it only stores the text for
	 * their getText().
	 */
	protected void drawTextstring(Graphics2D g, double x, double y, String text, double rate) {
		if (g instanceof ItemGraphics2D) {
			((ItemGraphics2D) g).setText(text);
			return;
		}
		Rectangle box = new Rectangle((int) x + getLineThickness("L") + leftMargin,
				(int) y + getLineThickness("T") + topMargin, width - insetX(), height - insetY());
		ItemGraphics2D.paintText(g, text, box, hAlign, vAlign, underlined, strike, lineSpace, textWidth, rate);
	}

	/** The picture an image item shows: its value names a picture of the data (a BLOB key). */
	private Image image() {
		if (ubiviewer == null || ubiviewer.cacheTwo == null) {
			return null;
		}
		return DataFetcher.getBlobImage(ubiviewer, value);
	}

	/** Draws the item offset by (dx, dy) from its place, at the scale rate. */
	public void drawAtPrint(Graphics2D g, int dx, int dy, double rate) {
		drawAt(g, x + dx, y + dy, rate);
	}

	/**
	 * Draws the item at (dx, dy) given in unscaled units, with rate as the scale factor. Branches
	 * are tested in the order shown, so a context class that extends an earlier listed type takes
	 * that earlier branch.
	 */
	protected void drawAt(Graphics2D g2d, int dx, int dy, double rate) {
		// When checkDrawing rejects the context, nothing is drawn and the item's state is left as it
		// was.
		if (!checkDrawing(g2d)) {
			return;
		}
		// A positive autofont replaces the stored font size before any branch runs, so the adjusted
		// size stays on the item after this call.
		if (getAutofont() > 0) {
			setFontSize(getAdjustFontSize(g2d, getAutofont()));
		}
		String text = shownText();
		// An item that carries a voice title gives its cell to the viewer's voice-code table. The
		// table is built once for the whole export (the viewer's current form), so each page is
		// placed below the one before.
		if (brivovikTitle.length() > 0 && ubiviewer != null && ubiviewer.getBrivovikWriter() != null) {
			PrintContext form = ubiviewer.currentForm;
			ubiviewer.getBrivovikWriter().addCell(dx, dy + (form.pageNumber - 1) * form.getPageSetup().getPaperHeight(),
					getWidth(), getHeight(), voiceTitle(), text);
		}
		// Position and size are scaled by rate (except in URF). For example, dx 100 at rate 1.5
		// gives 150.
		double drawX = dx * rate;
		double drawY = dy * rate;
		double drawWidth = getWidth() * rate;
		double drawHeigth = getHeight() * rate;
		Image image = image();
		if (image != null) {
			if (g2d instanceof ItemGraphics2D) {
				((ItemGraphics2D) g2d).drawPicture(drawX, drawY, drawWidth, drawHeigth, image, 0);
			} else {
				g2d.drawImage(image, (int) drawX, (int) drawY, (int) drawWidth, (int) drawHeigth, null);
			}
			return;
		}

		if (g2d instanceof TextGraphics2D) {

			TextGraphics2D textGc = (TextGraphics2D) g2d;

			textGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
					getFontSize()));
			textGc.drawItem(drawX, drawY, drawWidth, drawHeigth, text);
		}
		else if (g2d instanceof XLSGraphics2D) {
			XLSGraphics2D xlsGc = (XLSGraphics2D) g2d;

			xlsGc.setForegroundColor(getForeground());
			xlsGc.setUnderline(getUnderlined());
			xlsGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
					getFontSize()));

			xlsGc.setAlignment(getHAlign());
			xlsGc.setVerticalAlignment(getVAlign());
			xlsGc.setTextDirection(getTextDirection2());
			xlsGc.setItemtype(getItemtype());
			xlsGc.setFormatstr(getFormat());

			// The background is only passed for opaque items.
			if (! (getTransparent())) {
				xlsGc.setBackground(getBackground());
			}
			xlsGc.setBorder(BorderFactory.create(getBorderProps()));

			// Number items are converted through the format and column type so the sheet gets a numeric
			// cell. Every other item type is written as the raw string.
			if (getItemtype().equals("Number")) { // 数値
				xlsGc.drawItem(drawX, drawY, drawWidth, drawHeigth,
						ValueFormatter.toNumber(getValue(), getFormat(),
								getColumnType()));
			}
			else {
				xlsGc.drawItem(drawX, drawY, drawWidth, drawHeigth, getValue());
			}

		}
		else if (g2d instanceof PrintGraphics2D) {

			PrintGraphics2D pGc = (PrintGraphics2D) g2d;

			// Coordinates are turned back into unscaled units (150 / 1.5 = 100) because drawTextstring
			// takes rate separately. The later drawText reads its text from pGc.getText(), not
			// getValue(), so this call must stay ahead of it.
			drawTextstring(pGc, drawX / rate, drawY / rate,
					text, rate);
			pGc.setForegroundColor(getForeground());
			pGc.setFont(getFontName(), getFontStyle(), getFontSize()
					);
			pGc.setUnderline(getUnderlined());
			pGc.setAlignment(getHAlign());
			pGc.setVerticalAlignment(getVAlign());
			if (! (getTransparent())) {
				pGc.setBackground(getBackground());
			}
			pGc.setBorderProps(getBorderProps());
			pGc.drawText(drawX, drawY, drawWidth, drawHeigth,
					pGc.getText(), "", getLineSpace(),
					getLeftMargin(),
					getRightMargin(), getTopMargin(),
					getBottomMargin());

		}
		else if (g2d instanceof HtmlGraphics2D) {

			HtmlGraphics2D hGc = (HtmlGraphics2D) g2d;

			// HTML receives the shown text directly and never goes through drawTextstring.
			hGc.beginText();
			hGc.setForegroundColor(getForeground());
			hGc.setFont(getFontName(), getFontStyle(), getFontSize()
					);
			hGc.setUnderline(getUnderlined());
			hGc.setStrike(getStrike());
			hGc.setAlignment(getHAlign());
			hGc.setVerticalAlignment(getVAlign());
			if (! (getTransparent())) {
				hGc.setBackground(getBackground());
			}
			hGc.setBorderProps(getBorderProps());
			hGc.drawText(drawX, drawY, drawWidth, drawHeigth,
					text, "",  getLineSpace(), getLeftMargin(),
					getRightMargin(), getTopMargin(), getBottomMargin(),
					getTextDirection2());
		}
		else if (g2d instanceof DocxPage) {
			DocxPage docxPage = (DocxPage)g2d;
			drawTextstring(docxPage, drawX / rate, drawY / rate,
					text, rate);

			docxPage.setForegroundColor(getForeground());
			docxPage.setFont(getFontName(), getFontStyle(),
					getFontSize());
			docxPage.setUnderline(getUnderlined());
			docxPage.setStrike(getStrike());
			docxPage.setAlignment(getHAlign());
			docxPage.setVerticalAlignment(getVAlign());
			// Unlike the print, HTML and PDF branches, the background is always set here and
			// transparency is passed as its own flag.
			docxPage.setBackground(getBackground());
			docxPage.setTransparent(getTransparent());
			docxPage.setBorderProps(getBorderProps());
			docxPage.drawText(drawX, drawY, drawWidth, drawHeigth,
					docxPage.getText(), "",
					getLineSpace(),
					getLeftMargin(), getRightMargin(),
					getTopMargin(), getBottomMargin(),
					getTextDirection2());

		}
		else if (g2d instanceof PptxGraphics2D) {
			PptxGraphics2D pptxPage = (PptxGraphics2D)g2d;
			drawTextstring(pptxPage, drawX / rate, drawY / rate,
					text, rate);

			pptxPage.setForegroundColor(getForeground());
			pptxPage.setFont(getFontName(), getFontStyle(),
					getFontSize());
			pptxPage.setUnderline(getUnderlined());
			pptxPage.setAlignment(getHAlign());
			pptxPage.setVerticalAlignment(getVAlign());
			// As in the docx branch, the background is set unconditionally and transparency is passed
			// separately.
			pptxPage.setBackground(getBackground());
			pptxPage.setTransparent(getTransparent());
			pptxPage.setTextDirection(getTextDirection2());
			pptxPage.setBorderProps(getBorderProps());
			pptxPage.drawText(drawX, drawY, drawWidth, drawHeigth,
					pptxPage.getText(), "",
					getLineSpace(),
					getLeftMargin(), getRightMargin(),
					getTopMargin(), getBottomMargin());
		}
		else if (g2d instanceof PdfGraphics2D2) {

			PdfGraphics2D2 pdfGc = (PdfGraphics2D2) g2d;

			pdfGc.saveState();
			drawTextstring(pdfGc, drawX / rate, drawY / rate,
					text, rate);

			pdfGc.setColor(getForeground());
			pdfGc.setFont(getFontName(), getFontStyle(),
					getFontSize());

			pdfGc.setUnderline(getUnderlined());
			pdfGc.setStrike(getStrike());
			pdfGc.setAlignment(getHAlign());
			pdfGc.setVerticalAlignment(getVAlign());

			if (! (getTransparent())) {
				pdfGc.setBackground(getBackground());
			}
			pdfGc.setBorderProps(getBorderProps());
			// PDF is the only branch that takes line spacing and word wrapping as state set before
			// drawText rather than as drawText arguments.
			pdfGc.setLineSpace(getLineSpace());
			pdfGc.setWordWrap(isWordWrap());

			pdfGc.drawText(drawX, drawY,
					drawWidth, drawHeigth,
					pdfGc.getText() );

		}
		else if (g2d instanceof UrfGraphics2D) {

			UrfGraphics2D urfGc = (UrfGraphics2D) g2d;

			String oval;
			String otype;
			oval = getValue();
			otype = getItemtype();
			// setValue stores the formatted text on the item itself, so every later getValue() returns
			// the formatted form. oval keeps the text as it was before formatting.
			setValue(ValueFormatter.format(getValue(),
					getFormat(),
					getColumnType()));
			// the unformatted value is passed on only when formatting changed it
			if (oval.equals(getValue())){
				oval = "";
			}
			// The context font is saved here and restored after drawTextstring, so this item's font does
			// not carry over to later items on the same context.
			Font f =  urfGc.getFont();
			urfGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
					getFontSize()));
			drawTextstring(urfGc,
					dx * rate / rate,
					dy * rate / rate,
					getValue(), rate);
			urfGc.setFont(f);
			String voiceTitle = voiceTitle();

			// Unlike the other branches, URF gets dx, dy, width and height unscaled, and rate is not
			// applied to them.
			urfGc.drawItem(getId(),
					dx, dy,
					getWidth(), getHeight(),
					getIsPreview(),
					getIsPrint(),
					getIsBrivovik(),
					voiceTitle,
					getForeground(),
					getBackground(),
					getTransparent(),
					getIseditable(),
					getLinked(),
					getExportLinkFileName(),
					getExportLinkArgs(),
					getLinkStyle(),
					urfGc.getText(),
					oval,
					otype,
					getFormat(),
					getFontName(),
					getFontStyle(),
					getFontSize(),
					getHAlign(),
					getVAlign(),
					getUnderlined(),
					getStrike(),
					isWordWrap(),
					getTextDirection(),
					getBorderProps(),
					getLeftMargin(),
					getRightMargin(),
					getTopMargin(),
					getBottomMargin(),
					getLineSpace(),
					getTextStyle(),
					getHtmlCodeProc(),
					getTextDirection2());

		}
		else {

			Rectangle2D.Double rect;
			rect = new Rectangle2D.Double(drawX, drawY, drawWidth, drawHeigth);

			// register the clickable area of a linked item
			if (ubiviewer != null && ubiviewer.linkEnabled && getLinked()) {
				// The registered rectangle is shifted by the registry offsets, while the drawn rect is
				// not. For example, drawX 150 with offsetX 20 is stored at 170.
				ubiviewer.handler.registerLink(getId(),
						new Rectangle2D.Double(drawX +
						ubiviewer.linkOffsetX,
						drawY + ubiviewer.linkOffsetY, drawWidth,
						drawHeigth));
			}

			setG2DFont(g2d);

			// A printType of "Data" skips the background and border, and "Form" skips the text. Any
			// other value draws both.
			if (! (getPrintType().equals("Data"))) { // フォームのみ、背景も含む
				if (! (getTransparent())) {
					g2d.setPaint(getBackground()); // 背景色指定
					g2d.fill(rect);
				}

				// 枠線などを描く。
				BorderDrawer.drawBorder(g2d, rect, getBorderProps(),
						rate, true); // 罫線あり
			}

			if (! (getPrintType().equals("Form"))) { // データのみ
				// 罫線なし
				g2d.setPaint(getForeground());
				// The text is drawn in the foreground paint set just above, after any background fill, so
				// it stays on top.
				drawTextstring(g2d, drawX / rate, drawY / rate,
						text, rate);
			}
		}
	}

	/**
	 * Draws what fits in the current height (when draw) and leaves the rest of the value in
	 * getValue() for the next page ("" when all of it fitted).
	 */
	public void drawAtPrintChained(Graphics2D g, int dx, int dy, boolean draw, double rate) {
		String text = shownText();
		int[] end = new int[1];
		measure(text, fontSize, width, height, end, false);
		int shown = end[0] < 0 ? text.length() : end[0];
		if (draw) {
			// the shown part is already formatted plain text
			ReportItem part = (ReportItem) clone();
			part.format = "";
			part.htmlCodeProc = false;
			part.value = text.substring(0, shown);
			part.drawAtPrint(g, dx, dy, rate);
		}
		value = text.substring(shown);
		if (htmlCodeProc) {
			valueHtml = new Vector(Arrays.asList(value.split("\n", -1)));
			load = false;
		}
	}

	/**
	 * Writes the item's properties into tag (the attributes and Border children that FormReader
	 * reads) and returns it. The expressions are kept parsed only, so they are not written.
	 */
	public Element getItemXml(Element doc, Element tag) {
		XmlWriter.setAttribute(tag, "type", type);
		XmlWriter.setAttribute(tag, "id", id);
		XmlWriter.setAttribute(tag, "x", x);
		XmlWriter.setAttribute(tag, "y", y);
		XmlWriter.setAttribute(tag, "width", width);
		XmlWriter.setAttribute(tag, "height", height);
		XmlWriter.setAttribute(tag, "value", value);
		XmlWriter.setAttribute(tag, "column", columnName);
		XmlWriter.setAttribute(tag, "columntype", columnType);
		XmlWriter.setAttribute(tag, "format", format);
		XmlWriter.setAttribute(tag, "itemtype", itemtype);
		XmlWriter.setAttribute(tag, "fontname", fontName);
		XmlWriter.setAttribute(tag, "fontstyle", fontStyle);
		XmlWriter.setAttribute(tag, "fontsize", fontSize);
		XmlWriter.setAttribute(tag, "foreground", hex(foreground));
		XmlWriter.setAttribute(tag, "background", hex(background));
		XmlWriter.setAttribute(tag, "transparent", transparent);
		XmlWriter.setAttribute(tag, "halign", hAlign);
		XmlWriter.setAttribute(tag, "valign", vAlign);
		XmlWriter.setAttribute(tag, "visible", visible);
		XmlWriter.setAttribute(tag, "editable", editable);
		XmlWriter.setAttribute(tag, "preview", preview);
		XmlWriter.setAttribute(tag, "print", print);
		XmlWriter.setAttribute(tag, "thickness", thickness);
		XmlWriter.setAttribute(tag, "autofont", autofont);
		XmlWriter.setAttribute(tag, "linespace", lineSpace);
		XmlWriter.setAttribute(tag, "textdirection", textDirection);
		XmlWriter.setAttribute(tag, "leftmargin", leftMargin);
		XmlWriter.setAttribute(tag, "rightmargin", rightMargin);
		XmlWriter.setAttribute(tag, "topmargin", topMargin);
		XmlWriter.setAttribute(tag, "bottommargin", bottomMargin);
		XmlWriter.setAttribute(tag, "wordwrap", wordWrap);
		XmlWriter.setAttribute(tag, "autosize", autosize);
		XmlWriter.setAttribute(tag, "merge", isMerge);
		for (Enumeration e = borderProps.keys(); e.hasMoreElements();) {
			Object side = e.nextElement();
			if (borderProps.get(side) instanceof Border) {
				Border b = (Border) borderProps.get(side);
				Element border = new Element("Border");
				XmlWriter.setAttribute(border, "side", side.toString());
				XmlWriter.setAttribute(border, "style", b.getStyle());
				XmlWriter.setAttribute(border, "width", b.getWidth());
				XmlWriter.setAttribute(border, "color", hex(b.getColor()));
				tag.addContent(border);
			}
		}
		return tag;
	}

	private static String hex(Color c) {
		return String.format("#%06x", c.getRGB() & 0xffffff);
	}
}
