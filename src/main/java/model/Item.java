package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * An element of a rendered URF page. The element name of its XML form is its type
 * (UbiTextItem, UbiCircleItem, UbiLineItem, UbiRectangleItem, UbiBarcodeItem, UbiImageItem,
 * UbiDrmItem).
 */
public class Item {

	protected String type;
	protected int x, y, width, height;
	protected boolean visible = true;
	protected String linkTarget = "";

	protected Item(String type) {
		this.type = type;
	}

	public boolean isVisible() { return visible; }
	public String getType() { return type; }
	public boolean hasLink() { return linkTarget != null && linkTarget.length() > 0; }
	public String getLinkTarget() { return linkTarget; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	/** Reads the attributes written by writeXml. */
	public void readXml(Element e) {
		x = XmlAttrs.getInt(e, "x");
		y = XmlAttrs.getInt(e, "y");
		width = XmlAttrs.getInt(e, "width");
		height = XmlAttrs.getInt(e, "height");
		visible = !"false".equals(XmlAttrs.getString(e, "visible"));
		linkTarget = XmlAttrs.getString(e, "link");
	}

	/** Adds this item to parent as an element named by its type. */
	public void writeXml(Element parent) {
		Element e = new Element(type);
		writeAttrs(e);
		parent.addContent(e);
	}

	protected void writeAttrs(Element e) {
		XmlAttrs.setAttr(e, "x", x);
		XmlAttrs.setAttr(e, "y", y);
		XmlAttrs.setAttr(e, "width", width);
		XmlAttrs.setAttr(e, "height", height);
		XmlAttrs.setAttr(e, "visible", visible);
		XmlAttrs.setAttr(e, "link", linkTarget);
	}

	/** Prefixes the table keys this item holds, as the tables' keys are prefixed on a merge. */
	public void setGeneration(int generation) {
	}

	protected static String prefix(int generation, String key) {
		if (key == null || key.length() == 0) return key;
		return generation + "_" + key;
	}
}
