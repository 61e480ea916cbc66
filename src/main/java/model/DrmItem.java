/*
 * Records a DRM mark as an Item whose UbiDrmItem element carries type, source and target
 * attributes after the base box, visibility and link attributes.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * A DRM mark of a rendered URF page (type 0 or 1).
 */
public class DrmItem extends Item {

	protected int drmType;
	protected String drmSource = "", drmTarget = "";

	public DrmItem() {
		super("UbiDrmItem");
	}

	public int getDrmType() { return drmType; }
	public String getDrmSource() { return drmSource; }
	public String getDrmTarget() { return drmTarget; }

	/**
	 * Base attributes are read first; the three DRM ones use the names writeAttrs writes.
	 */
	public void readXml(Element e) {
		super.readXml(e);
		drmType = XmlAttrs.getInt(e, "drmtype");
		drmSource = XmlAttrs.getString(e, "source");
		drmTarget = XmlAttrs.getString(e, "target");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "drmtype", drmType);
		XmlAttrs.setAttr(e, "source", drmSource);
		XmlAttrs.setAttr(e, "target", drmTarget);
	}
}
