/*
 * Keeps one font of the font table (a name, a size and a style int) under a key, and maps it to
 * and from a Fontobj element with one attribute per field.
 */
package R;

import org.jdom.Element;

/**
 * A font of the document's font table (element Fontobj).
 */
public class FontEntry extends DocNode {

	private String key = "";
	private String name;
	private int size;
	private int style;

	public FontEntry(String name, int size, int style) {
		super("Fontobj");
		this.name = name;
		this.size = size;
		this.style = style;
	}

	public static FontEntry read(Element e, UbiDoc doc) {
		FontEntry f = new FontEntry(XmlAttrs.getString(e, "name"), XmlAttrs.getInt(e, "size"), XmlAttrs.getInt(e, "style"));
		f.key = XmlAttrs.getString(e, "key");
		return f;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "key", key);
		XmlAttrs.setAttr(e, "name", name);
		XmlAttrs.setAttr(e, "size", size);
		XmlAttrs.setAttr(e, "style", style);
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getName() { return name; }
	public int getSize() { return size; }
	public int getStyle() { return style; }

	/** Equal when name, size and style are equal; the key is not compared. */
	public boolean equals(Object o) {
		if (!(o instanceof FontEntry)) return false;
		FontEntry f = (FontEntry)o;
		return String.valueOf(name).equals(String.valueOf(f.name)) && size == f.size && style == f.style;
	}

	public int hashCode() {
		// Matches equals by using name, size and style only. For size 12 and style 1 the last two
		// terms add 12 * 7 + 1 = 85 to 31 times the name's hash.
		return String.valueOf(name).hashCode() * 31 + size * 7 + style;
	}
}
