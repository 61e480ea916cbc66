package R;

import org.jdom.Element;

/**
 * A line of the document's line table (element Lineobj): width, style (-1 none) and the key of
 * its colour.
 */
public class LineEntry extends DocNode {

	private String key = "";
	private int width;
	private int style;
	private String colorKey;

	public LineEntry(int width, int style, String colorKey) {
		super("Lineobj");
		this.width = width;
		this.style = style;
		this.colorKey = colorKey;
	}

	public static LineEntry read(Element e) {
		LineEntry l = new LineEntry(XmlAttrs.getInt(e, "width"), XmlAttrs.getInt(e, "style"), XmlAttrs.getString(e, "color"));
		l.key = XmlAttrs.getString(e, "key");
		return l;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "key", key);
		XmlAttrs.setAttr(e, "width", width);
		XmlAttrs.setAttr(e, "style", style);
		XmlAttrs.setAttr(e, "color", colorKey);
	}

	/** Prefixes the colour key the way the colour table's keys are prefixed on a merge. */
	public void setGeneration(int generation) {
		this.colorKey = generation + "_" + colorKey;
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public int getWidth() { return width; }
	public int getStyle() { return style; }
	public String getColorKey() { return colorKey; }

	public boolean equals(Object o) {
		if (!(o instanceof LineEntry)) return false;
		LineEntry l = (LineEntry)o;
		return width == l.width && style == l.style && String.valueOf(colorKey).equals(String.valueOf(l.colorKey));
	}

	public int hashCode() {
		return width * 31 + style * 7 + String.valueOf(colorKey).hashCode();
	}
}
