package R;

import org.jdom.Element;

import engine.XmlWriter;

/**
 * Attribute helpers for the document model. The setters are the form writer's (XmlWriter); the
 * getters are lenient: a missing or malformed attribute reads as "", 0 or false.
 */
public class XmlAttrs {

	public static void setAttr(Element e, String name, String value) {
		XmlWriter.setAttribute(e, name, value);
	}

	public static void setAttr(Element e, String name, int value) {
		XmlWriter.setAttribute(e, name, value);
	}

	public static void setAttr(Element e, String name, boolean value) {
		XmlWriter.setAttribute(e, name, value);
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
