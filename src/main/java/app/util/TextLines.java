package app.util;

import java.util.Vector;

/**
 * Splits a text by a delimiter that is a whole string (not a set of characters, unlike
 * StringTokenizer). Empty tokens between two delimiters are kept. An empty or null text has no
 * tokens, and a delimiter at the very end does not add an empty last token ("a#b#" gives "a",
 * "b"). Reading past the last token gives "".
 */
public class TextLines {
	private Vector tokens = new Vector();
	private int index = 0;

	public TextLines(String text, String delim) {
		if (text == null || text.length() == 0)
			return;
		if (delim == null || delim.length() == 0) {
			tokens.addElement(text);
			return;
		}
		int start = 0;
		int pos;
		while ((pos = text.indexOf(delim, start)) != -1) {
			tokens.addElement(text.substring(start, pos));
			start = pos + delim.length();
		}
		if (start < text.length())
			tokens.addElement(text.substring(start));
	}

	/** The number of tokens not read yet. */
	public int countTokens() {
		return tokens.size() - index;
	}

	public boolean hasMoreTokens() {
		return index < tokens.size();
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public String nextToken() {
		if (index >= tokens.size())
			return "";
		return (String) tokens.elementAt(index++);
	}

	public Object nextElement() {
		return nextToken();
	}
}
