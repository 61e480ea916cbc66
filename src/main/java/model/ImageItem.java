/*
 * Carries an image placed on a page as an Item that Item.read builds for a UbiImageItem element.
 * readXml and writeAttrs round-trip the image, border, mode, alignment and rotation attributes
 * under matching names, after the base ones.
 */
package model;

import org.jdom.Element;

import R.XmlAttrs;

/**
 * An image of a rendered URF page; imageName is the key of its entry in the image table. Mode
 * "COMP1" draws no frame.
 */
public class ImageItem extends Item {

	public String imageName = "", borderKey = "", modeName = "";
	public int hAlign, vAlign, rotation;

	public ImageItem() {
		super("UbiImageItem");
	}

	public String getImageName() { return imageName; }
	public String getBorderKey() { return borderKey; }
	public String getModeName() { return modeName; }
	public int getHAlign() { return hAlign; }
	public int getVAlign() { return vAlign; }
	public int getRotation() { return rotation; }

	public void readXml(Element e) {
		super.readXml(e);
		imageName = XmlAttrs.getString(e, "image");
		borderKey = XmlAttrs.getString(e, "border");
		modeName = XmlAttrs.getString(e, "mode");
		hAlign = XmlAttrs.getInt(e, "halign");
		vAlign = XmlAttrs.getInt(e, "valign");
		rotation = XmlAttrs.getInt(e, "rotation");
	}

	protected void writeAttrs(Element e) {
		super.writeAttrs(e);
		XmlAttrs.setAttr(e, "image", imageName);
		XmlAttrs.setAttr(e, "border", borderKey);
		XmlAttrs.setAttr(e, "mode", modeName);
		XmlAttrs.setAttr(e, "halign", hAlign);
		XmlAttrs.setAttr(e, "valign", vAlign);
		XmlAttrs.setAttr(e, "rotation", rotation);
	}

	/**
	 * Prefixes both table keys with the generation so they match the merged tables: for generation
	 * 2, "logo" becomes "2_logo", while an empty key stays empty. Each call adds another prefix.
	 */
	public void setGeneration(int generation) {
		imageName = prefix(generation, imageName);
		borderKey = prefix(generation, borderKey);
	}
}
