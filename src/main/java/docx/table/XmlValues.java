package docx.table;

import java.awt.Color;

/**
 * Value conversions for WordprocessingML attributes and text.
 */
public class XmlValues {

	/** Points to twentieths of a point. */
	public static int toTwips(int points) {
		return points * 20;
	}

	/** A colour as six upper-case hex digits (RRGGBB); "auto" for null. */
	public static String toHex(Color color) {
		if (color == null) {
			return "auto";
		}
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** Escapes the XML special characters of a text; null gives "". */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
