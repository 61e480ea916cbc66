/*
 * Carries a line placed on a page as an Item that Item.read builds for a UbiLineItem element.
 * readXml and writeAttrs round-trip the line key, cap and arrow settings under matching attribute
 * names, after the base box, visibility and link.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * A line of a rendered URF page. A non-zero arrow value means the line runs reversed
 * (bottom-left to top-right).
 */
public class LineItem extends Item {

	public String lineKey = "";
	public int arrow, cap, arrowStart, arrowEnd, arrowSize;

	public LineItem() {
		super("UbiLineItem");
	}

	public String getLineKey() { return lineKey; }
	public int getArrow() { return arrow; }
	public int getCap() { return cap; }
	public int getArrowStart() { return arrowStart; }
	public int getArrowEnd() { return arrowEnd; }
	public int getArrowSize() { return arrowSize; }

	public void readXml(Element e) {
		super.readXml(e);
		lineKey = XmlAttrs.getString(e, "line");
		arrow = XmlAttrs.getInt(e, "arrow");
		cap = XmlAttrs.getInt(e, "cap");
		arrowStart = XmlAttrs.getInt(e, "arrowstart");
		arrowEnd = XmlAttrs.getInt(e, "arrowend");
		arrowSize = XmlAttrs.getInt(e, "arrowsize");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "line", lineKey);
		XmlAttrs.setAttr(e, "arrow", arrow);
		XmlAttrs.setAttr(e, "cap", cap);
		XmlAttrs.setAttr(e, "arrowstart", arrowStart);
		XmlAttrs.setAttr(e, "arrowend", arrowEnd);
		XmlAttrs.setAttr(e, "arrowsize", arrowSize);
	}

	/**
	 * Only the line key names a table entry, so it alone is prefixed: generation 3 turns "thin"
	 * into "3_thin", and an empty key is left as is.
	 */
	public void setGeneration(int generation) {
		lineKey = prefix(generation, lineKey);
	}
}
