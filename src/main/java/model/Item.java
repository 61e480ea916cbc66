package model;

import java.util.List;

import org.jdom.Element;

import R.PageList;
import R.XmlAttrs;

/**
 * An element of a rendered URF page. The element name of its XML form is its type
 * (UbiTextItem, UbiCircleItem, UbiLineItem, UbiRectangleItem, UbiBarcodeItem, UbiImageItem,
 * UbiDrmItem; a page's sections are Section).
 */
public class Item {

	protected String type;
	/** The recorder (UrfGraphics2D) fills the fields of the items it makes. */
	public int x, y, width, height;
	public boolean visible = true;
	public String linkTarget = "";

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

	/** The item that element e describes, or null for an element that is not an item. */
	public static Item read(Element e) {
		String name = e.getName();
		Item item = null;
		if (name.equals("UbiTextItem")) item = new TextItem();
		else if (name.equals("UbiCircleItem")) item = new BandData();
		else if (name.equals("UbiLineItem")) item = new LineItem();
		else if (name.equals("UbiRectangleItem")) item = new RectangleItem();
		else if (name.equals("UbiBarcodeItem")) item = new BarcodeItem();
		else if (name.equals("UbiImageItem")) item = new ImageItem();
		else if (name.equals("UbiDrmItem")) item = new DrmItem();
		if (item != null) item.readXml(e);
		return item;
	}

	/** Adds the items that the children of parent describe to the list. */
	public static void readAll(Element parent, PageList items) {
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Item item = read((Element)children.get(i));
			if (item != null) items.add(item);
		}
	}

	/** Adds the elements of all items in the list to parent. */
	public static void writeAll(PageList items, Element parent) {
		for (int i = 0; i < items.size(); i++) {
			((Item)items.get(i)).writeXml(parent);
		}
	}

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

	/** setGeneration on every item of the list. */
	public static void setGenerationAll(PageList items, int generation) {
		for (int i = 0; i < items.size(); i++) {
			((Item)items.get(i)).setGeneration(generation);
		}
	}

	protected static String prefix(int generation, String key) {
		if (key == null || key.length() == 0) return key;
		return generation + "_" + key;
	}
}
