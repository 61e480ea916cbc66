package html;

import java.awt.Graphics2D;
import java.util.Vector;

/**
 * Lays out the HTML text of an item inside its box, in the plainest form: the HTML becomes lines
 * of plain text, which the item wraps to its box like any other text.
 */
public class HtmlLayout {

	/** Tags whose end ends a line. */
	private static final String BREAKS = ",p,div,tr,li,h1,h2,h3,h4,h5,h6,table,";

	/**
	 * Lays the HTML out in the box (x, y, width, height) less the border thicknesses and margins.
	 * Returns [Vector html lines, Vector table data, Color body background]: here the lines of
	 * toLines, no table data and no body background (null).
	 */
	public Vector layoutHtml(Graphics2D g, String html, double x, int y, int width, int height,
			int topThick, int bottomThick, int leftThick, int rightThick,
			int topMargin, int bottomMargin, int leftMargin, int rightMargin,
			double zoom, String fontName, int fontStyle, int fontSize) {
		Vector ret = new Vector();
		ret.addElement(toLines(html));
		ret.addElement(new Vector());
		ret.addElement(null);
		return ret;
	}

	/**
	 * The text of the HTML in lines (Strings): tags are dropped, a line ends at a br tag and at
	 * the end of a paragraph, division, list item, heading, table row or table; blanks are joined
	 * and the entities amp, lt, gt, quot, apos and &amp;#n; decoded (others become a blank).
	 */
	public static Vector toLines(String html) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int i = 0;
		while (i < html.length()) {
			char c = html.charAt(i);
			if (c == '<') {
				int end = html.indexOf('>', i);
				String tag = html.substring(i + 1, end < 0 ? html.length() : end).toLowerCase();
				boolean closing = tag.startsWith("/");
				int k = closing ? 1 : 0;
				while (k < tag.length() && Character.isLetterOrDigit(tag.charAt(k))) {
					k++;
				}
				String name = tag.substring(closing ? 1 : 0, k);
				if (name.equals("br") || closing && BREAKS.indexOf("," + name + ",") >= 0) {
					lines.addElement(line.toString().trim());
					line.setLength(0);
				} else if (closing && (name.equals("td") || name.equals("th"))) {
					line.append(' ');
				}
				i = end < 0 ? html.length() : end + 1;
				continue;
			}
			if (c == '&') {
				int end = html.indexOf(';', i);
				if (end > i && end - i < 10) {
					String entity = html.substring(i + 1, end);
					c = entity.matches("#[0-9]+") ? (char) Integer.parseInt(entity.substring(1))
							: entity.equals("amp") ? '&' : entity.equals("lt") ? '<' : entity.equals("gt") ? '>'
							: entity.equals("quot") ? '"' : entity.equals("apos") ? '\'' : ' ';
					i = end;
				}
			} else if (Character.isWhitespace(c)) {
				c = ' ';
			}
			if (c != ' ' || line.length() > 0 && line.charAt(line.length() - 1) != ' ') {
				line.append(c);
			}
			i++;
		}
		if (line.toString().trim().length() > 0) {
			lines.addElement(line.toString().trim());
		}
		return lines;
	}
}
