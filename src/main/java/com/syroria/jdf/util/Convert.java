package com.syroria.jdf.util;

/** String helpers. */
public class Convert {

	/** Replaces every literal occurrence of from with to; null s or empty from gives s. */
	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0)
			return s;
		return s.replace(from, to == null ? "" : to);
	}

	/** Removes leading whitespace. */
	public static String ltrim(String s) {
		if (s == null)
			return s;
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return s.substring(i);
	}

	/** Removes trailing whitespace. */
	public static String rtrim(String s) {
		if (s == null)
			return s;
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1)))
			i--;
		return s.substring(0, i);
	}

	/**
	 * Capitalises each word: the first letter or digit after a non-alphanumeric character is
	 * upper case, the others lower case ("hello wORLD" gives "Hello World").
	 */
	public static String initCap(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		boolean start = true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
				start = false;
			} else {
				sb.append(c);
				start = true;
			}
		}
		return sb.toString();
	}
}
