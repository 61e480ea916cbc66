/*
 * Carries an item's transparency flag and its background and line keys: readXml loads them after
 * the base item's attributes, writeAttrs writes them back under the same attribute names, and
 * setGeneration rewrites both keys through prefix.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * An ellipse (circle) of a rendered URF page.
 */
public class BandData extends Item {

	public boolean transparent;
	public String backgroundKey = "", lineKey = "";

	public BandData() {
		super("UbiCircleItem");
	}

	public boolean isTransparent() { return transparent; }
	public String getBackgroundKey() { return backgroundKey; }
	public String getLineKey() { return lineKey; }

	public void readXml(Element e) {
		super.readXml(e);
		transparent = XmlAttrs.getBoolean(e, "transparent");
		backgroundKey = XmlAttrs.getString(e, "background");
		lineKey = XmlAttrs.getString(e, "line");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "transparent", transparent);
		XmlAttrs.setAttr(e, "background", backgroundKey);
		XmlAttrs.setAttr(e, "line", lineKey);
	}

	/**
	 * A second call passes the already rewritten keys to prefix again.
	 */
	public void setGeneration(int generation) {
		backgroundKey = prefix(generation, backgroundKey);
		lineKey = prefix(generation, lineKey);
	}
}
