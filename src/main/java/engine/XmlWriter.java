package engine;

import org.jdom.Element;

/**
 * Writes attributes of form XML elements.
 */
public class XmlWriter {

	/** Sets the attribute; a null value is written as "". */
	public static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value == null ? "" : value);
	}

	public static void setAttribute(Element element, String name, int value) {
		element.setAttribute(name, String.valueOf(value));
	}

	public static void setAttribute(Element element, String name, boolean value) {
		element.setAttribute(name, String.valueOf(value));
	}
}
