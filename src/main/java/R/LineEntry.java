package R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jdom.Element;

/**
 * A line of the document's line table (element Lineobj): width, style (-1 none) and the key of
 * its colour.
 */
public class LineEntry {

	private String key = "";
	private int width;
	private int style;
	private String colorKey;

	public LineEntry(int width, int style, String colorKey) {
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
		Element e = new Element("Lineobj");
		XmlAttrs.setAttr(e, "key", key);
		XmlAttrs.setAttr(e, "width", width);
		XmlAttrs.setAttr(e, "style", style);
		XmlAttrs.setAttr(e, "color", colorKey);
		root.addContent(e);
	}

	private String toText() {
		Element holder = new Element("h");
		writeXml(holder);
		return XmlAttrs.childrenText(holder);
	}

	public int writeTo(OutputStream out) throws IOException {
		return XmlAttrs.write(out, toText());
	}

	public void writeTo(Writer out) throws IOException {
		out.write(toText());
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
