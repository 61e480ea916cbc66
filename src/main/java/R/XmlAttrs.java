package R;

import org.jdom.Element;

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
}
