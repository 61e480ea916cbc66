package app.util;

import org.jdom.Element;

/**
 * XML helpers.
 */
public class XmlHelper {

	/**
	 * Sets a boolean attribute ("true"/"false"). defaultValue is the value a reader assumes when
	 * the attribute is absent; the attribute is always written.
	 */
	public static void addAttribute(Element element, String name, boolean value, boolean defaultValue) {
		element.setAttribute(name, String.valueOf(value));
	}
}
