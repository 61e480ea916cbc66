/*
 * Holds the text, style keys, flags and layout numbers of a text item and moves them to and from
 * an XML element: the text is the element's content, and everything else is attributes. readXml
 * and writeAttrs each start with Item's part of the element and then use the same attribute names,
 * so a field added to one must be added to the other. setGeneration passes the four style keys
 * through prefix with the generation.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * A text cell of a rendered URF page. The text is the element's content.
 */
public class TextItem extends Item {

	public String text = "";
	/**
	 * These four are the only fields setGeneration rewrites; itemtype, formatstr and defaultText
	 * below are left as read.
	 */
	public String fontKey = "", foregroundKey = "", backgroundKey = "", borderKey = "";
	public String itemtype = "", formatstr = "", defaultText = "";
	public boolean underline, transparent, hidden;
	public int align, valign, direction, rotation, indent, charSpacing, lineSpacing;
	public int spacing, marginTop, marginRight, marginBottom;

	public TextItem() {
		super("UbiTextItem");
	}

	public String getText() { return text; }
	public String getFontKey() { return fontKey; }
	public String getForegroundKey() { return foregroundKey; }
	public String getBackgroundKey() { return backgroundKey; }
	public String getBorderKey() { return borderKey; }
	public String getItemtype() { return itemtype; }
	public String getFormatstr() { return formatstr; }
	public String getDefaultText() { return defaultText; }
	public boolean isUnderline() { return underline; }
	public boolean isTransparent() { return transparent; }
	public boolean isHidden() { return hidden; }
	public int getAlign() { return align; }
	public int getValign() { return valign; }
	public int getDirection() { return direction; }
	public int getRotation() { return rotation; }
	public int getIndent() { return indent; }
	public int getCharSpacing() { return charSpacing; }
	public int getLineSpacing() { return lineSpacing; }
	/** The left inset of the text. */
	public int getSpacing() { return spacing; }
	public int getMarginTop() { return marginTop; }
	public int getMarginRight() { return marginRight; }
	public int getMarginBottom() { return marginBottom; }

	public void readXml(Element e) {
		super.readXml(e);
		// getText returns the content untrimmed, so leading and trailing blanks reach the text
		// field; writeAttrs marks such text with xml:space so the blanks survive writing.
		text = e.getText();
		fontKey = XmlAttrs.getString(e, "font");
		foregroundKey = XmlAttrs.getString(e, "foreground");
		backgroundKey = XmlAttrs.getString(e, "background");
		borderKey = XmlAttrs.getString(e, "border");
		itemtype = XmlAttrs.getString(e, "itemtype");
		formatstr = XmlAttrs.getString(e, "formatstr");
		defaultText = XmlAttrs.getString(e, "defaulttext");
		underline = XmlAttrs.getBoolean(e, "underline");
		transparent = XmlAttrs.getBoolean(e, "transparent");
		hidden = XmlAttrs.getBoolean(e, "hidden");
		align = XmlAttrs.getInt(e, "align");
		valign = XmlAttrs.getInt(e, "valign");
		direction = XmlAttrs.getInt(e, "direction");
		rotation = XmlAttrs.getInt(e, "rotation");
		indent = XmlAttrs.getInt(e, "indent");
		charSpacing = XmlAttrs.getInt(e, "charspacing");
		lineSpacing = XmlAttrs.getInt(e, "linespacing");
		spacing = XmlAttrs.getInt(e, "spacing");
		marginTop = XmlAttrs.getInt(e, "margintop");
		marginRight = XmlAttrs.getInt(e, "marginright");
		marginBottom = XmlAttrs.getInt(e, "marginbottom");
	}

	protected void writeAttrs(Element e) {
		// Item's attributes come first, then this item's in the order readXml reads them; the text
		// content is set last.
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "font", fontKey);
		XmlAttrs.setAttr(e, "foreground", foregroundKey);
		XmlAttrs.setAttr(e, "background", backgroundKey);
		XmlAttrs.setAttr(e, "border", borderKey);
		XmlAttrs.setAttr(e, "itemtype", itemtype);
		XmlAttrs.setAttr(e, "formatstr", formatstr);
		XmlAttrs.setAttr(e, "defaulttext", defaultText);
		XmlAttrs.setAttr(e, "underline", underline);
		XmlAttrs.setAttr(e, "transparent", transparent);
		XmlAttrs.setAttr(e, "hidden", hidden);
		XmlAttrs.setAttr(e, "align", align);
		XmlAttrs.setAttr(e, "valign", valign);
		XmlAttrs.setAttr(e, "direction", direction);
		XmlAttrs.setAttr(e, "rotation", rotation);
		XmlAttrs.setAttr(e, "indent", indent);
		XmlAttrs.setAttr(e, "charspacing", charSpacing);
		XmlAttrs.setAttr(e, "linespacing", lineSpacing);
		XmlAttrs.setAttr(e, "spacing", spacing);
		XmlAttrs.setAttr(e, "margintop", marginTop);
		XmlAttrs.setAttr(e, "marginright", marginRight);
		XmlAttrs.setAttr(e, "marginbottom", marginBottom);
		// A null text is written as empty content, so setText always gets a string. For example,
		// the text " a " differs from its trim "a", so the next step adds space="preserve" in the
		// XML namespace.
		e.setText(text == null ? "" : text);
		// keeps leading and trailing blanks through the pretty-printing writers
		if (text != null && !text.equals(text.trim())) e.setAttribute("space", "preserve", org.jdom.Namespace.XML_NAMESPACE);
	}

	/**
	 * Only style keys change: for example, with generation 2 each of the four keys becomes
	 * prefix(2, key), while the numbers and flags are untouched.
	 */
	public void setGeneration(int generation) {
		fontKey = prefix(generation, fontKey);
		foregroundKey = prefix(generation, foregroundKey);
		backgroundKey = prefix(generation, backgroundKey);
		borderKey = prefix(generation, borderKey);
	}
}
