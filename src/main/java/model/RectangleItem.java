/*
 * Holds the fill, outline and corner settings of a rectangle item and moves them to and from XML
 * attributes. readXml and writeAttrs each first hand the element to Item, then use the same six
 * attribute names in the same order. setGeneration rewrites only the two style keys.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * A (rounded) rectangle of a rendered URF page.
 */
public class RectangleItem extends Item {

	public boolean transparent;
	public String backgroundKey = "", lineKey = "";
	public int radius, arcWidth, arcHeight;

	public RectangleItem() {
		super("UbiRectangleItem");
	}

	public boolean isTransparent() { return transparent; }
	public String getBackgroundKey() { return backgroundKey; }
	public String getLineKey() { return lineKey; }
	public int getRadius() { return radius; }
	public int getArcWidth() { return arcWidth; }
	public int getArcHeight() { return arcHeight; }

	public void readXml(Element e) {
		super.readXml(e);
		transparent = XmlAttrs.getBoolean(e, "transparent");
		backgroundKey = XmlAttrs.getString(e, "background");
		lineKey = XmlAttrs.getString(e, "line");
		radius = XmlAttrs.getInt(e, "radius");
		arcWidth = XmlAttrs.getInt(e, "arcwidth");
		arcHeight = XmlAttrs.getInt(e, "archeight");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "transparent", transparent);
		XmlAttrs.setAttr(e, "background", backgroundKey);
		XmlAttrs.setAttr(e, "line", lineKey);
		XmlAttrs.setAttr(e, "radius", radius);
		XmlAttrs.setAttr(e, "arcwidth", arcWidth);
		XmlAttrs.setAttr(e, "archeight", arcHeight);
	}

	/**
	 * Only the background and line keys pass through prefix with the generation; the three numbers
	 * and the transparent flag stay as read.
	 */
	public void setGeneration(int generation) {
		backgroundKey = prefix(generation, backgroundKey);
		lineKey = prefix(generation, lineKey);
	}
}
