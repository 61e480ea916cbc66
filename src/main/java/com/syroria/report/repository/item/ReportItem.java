package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;

import app.data.ReportContainer;
import com.syroria.report.preview.UbiViewer;
import model.Border;
import model.BorderValue;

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
	private String orgValue = "";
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = nz(value);
	}

	/** The original value of a METACOLUMN item (its parameter value). */
	public void setOrgValue(String orgValue) {
		this.orgValue = nz(orgValue);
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

	/** Applies the text style expressions of this item in the given container. */
	public void addTextStyle(ReportContainer container) {
		throw new UnsupportedOperationException("ReportItem.addTextStyle");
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

	public boolean getStrike() {
		return strike;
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

	public String getBrivovikTitle() {
		return brivovikTitle;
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

	/** The largest font size, down to minSize, at which the value fits the item. */
	public int getAdjustFontSize(Graphics2D g, int minSize) {
		throw new UnsupportedOperationException("ReportItem.getAdjustFontSize");
	}

	public int getAutofitFontSize(Graphics2D g, int fontSize) {
		throw new UnsupportedOperationException("ReportItem.getAutofitFontSize");
	}

	/** True when the value fits in w by h at the given font size. */
	public boolean getAutofit(Graphics2D g, int w, int h, int fontSize, boolean wrap) {
		throw new UnsupportedOperationException("ReportItem.getAutofit");
	}

	// ---- HTML values

	public boolean getHtmlCodeProc() {
		return htmlCodeProc;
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

	// ---- growth, drawing and XML

	/** The extra height the item needs to show its whole value. */
	public int getExpandspace(Graphics2D g) {
		throw new UnsupportedOperationException("ReportItem.getExpandspace");
	}

	/** The same, limited to spaceLeft. */
	public int getExpandspace(Graphics2D g, int spaceLeft) {
		throw new UnsupportedOperationException("ReportItem.getExpandspace");
	}

	/** The extra width the item needs (vertical growth along x). */
	public int getExpandspaceVertical(Graphics2D g) {
		throw new UnsupportedOperationException("ReportItem.getExpandspaceVertical");
	}

	/** False when the item is not to be drawn on g. */
	protected boolean checkDrawing(Graphics2D g) {
		return visible && g != null;
	}

	/**
	 * Lays the text out at (x, y) (unscaled) and draws it, or, on the exporter backends, stores
	 * the text to draw for their getText().
	 */
	protected void drawTextstring(Graphics2D g, double x, double y, String text, double rate) {
		throw new UnsupportedOperationException("ReportItem.drawTextstring");
	}

	/** Draws the item offset by (dx, dy) at the scale rate. */
	public void drawAtPrint(Graphics2D g, int dx, int dy, double rate) {
		throw new UnsupportedOperationException("ReportItem.drawAtPrint");
	}

	/**
	 * Draws what fits in the current height and leaves the rest of the value in getValue() for
	 * the next page.
	 */
	public void drawAtPrintChained(Graphics2D g, int dx, int dy, boolean draw, double rate) {
		throw new UnsupportedOperationException("ReportItem.drawAtPrintChained");
	}

	/** Writes the item's properties into tag and returns it. */
	public Element getItemXml(Element doc, Element tag) {
		throw new UnsupportedOperationException("ReportItem.getItemXml");
	}
}
