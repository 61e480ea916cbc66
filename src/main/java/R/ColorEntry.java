/*
 * Keeps one colour of the colour table under a key and stores it in a Colorobj element as a single
 * signed ARGB int. Equality and hashing compare only the colour, so a matching entry can be found
 * whatever its key.
 */
package R;

import java.awt.Color;
import org.jdom.Element;

/**
 * A colour of the document's colour table (element Colorobj, ARGB value as an int).
 */
public class ColorEntry extends DocNode {

	private String key = "";
	private Color color;

	public ColorEntry(Color color) {
		super("Colorobj");
		this.color = color;
	}

	public static ColorEntry read(Element e, UbiDoc doc) {
		// The true flag keeps the alpha byte; a missing argb reads as 0, which is a fully
		// transparent black.
		ColorEntry c = new ColorEntry(new Color(XmlAttrs.getInt(e, "argb"), true));
		c.key = XmlAttrs.getString(e, "key");
		return c;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "key", key);
		XmlAttrs.setAttr(e, "argb", color == null ? 0xff000000 : color.getRGB());
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public Color getColor() { return color; }

	public boolean equals(Object o) {
		if (!(o instanceof ColorEntry)) return false;
		ColorEntry c = (ColorEntry)o;
		return color == null ? c.color == null : color.equals(c.color);
	}

	public int hashCode() {
		return color == null ? 0 : color.hashCode();
	}
}
