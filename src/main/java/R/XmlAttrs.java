package R;

import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Attribute helpers for the document model. The getters are lenient: a missing or malformed
 * attribute reads as "", 0 or false.
 */
public class XmlAttrs {

	public static void setAttr(Element e, String name, String value) {
		e.setAttribute(name, value == null ? "" : value);
	}

	public static void setAttr(Element e, String name, int value) {
		e.setAttribute(name, Integer.toString(value));
	}

	public static void setAttr(Element e, String name, boolean value) {
		e.setAttribute(name, value ? "true" : "false");
	}

	public static String getString(Element e, String name) {
		String value = e.getAttributeValue(name);
		return value == null ? "" : value;
	}

	public static int getInt(Element e, String name) {
		try {
			return Integer.parseInt(getString(e, name).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** Accepts "true"/"false" (JDOM writers) and "1"/"0" (text writers). */
	public static boolean getBoolean(Element e, String name) {
		String value = getString(e, name).trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	/**
	 * The text form of every child of holder, one element a line. The text writers use it, so
	 * that they write what the JDOM writers write.
	 */
	static String childrenText(Element holder) {
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
		StringBuffer sb = new StringBuffer();
		List children = holder.getChildren();
		for (int i = 0; i < children.size(); i++) {
			sb.append(outputter.outputString((Element)children.get(i))).append('\n');
		}
		return sb.toString();
	}

	/** Writes text as UTF-8 and returns the number of bytes written. */
	static int write(java.io.OutputStream out, String text) throws java.io.IOException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes);
		return bytes.length;
	}
}
