package text.wrap;

import java.awt.FontMetrics;

/**
 * Breaks the characters of a WrappedTextRenderer into lines no wider than a width, using the
 * renderer's character advances. A line ends after a line feed, or, when the next character
 * does not fit, after the last blank of the line (or before that character when the line has
 * no blank). Each line's range includes its trailing blanks and line feed; a line holds at
 * least one character. With justify, the blanks of a wrapped line are widened so that the line
 * fills the width.
 */
public class LineBreaker {

	private final char[] chars;
	private final int count;
	private final boolean justify;
	private int position;

	/** True when the last line was broken because it was too wide (not at a line feed). */
	public boolean wrapped;

	/** The width of the last line, without its trailing blanks. */
	public double lineWidth;

	public LineBreaker(WrappedTextRenderer renderer, char[] chars, int count, boolean justify,
			boolean justifyHint, int size, FontMetrics metrics) {
		this.chars = chars;
		this.count = Math.min(count, chars.length);
		this.justify = justify;
	}

	/**
	 * Puts the next line in range (start, end exclusive) and returns true, or returns false when
	 * no characters are left.
	 */
	public boolean nextLine(WrappedTextRenderer renderer, int width, int[] range) {
		if (position >= count) {
			return false;
		}
		double[] advances = WrappedTextRenderer.advancesOf(renderer);
		int start = position;
		int end = count;
		int lastBlank = -1;
		double total = 0;
		wrapped = false;
		for (int i = start; i < count; i++) {
			char c = chars[i];
			if (c == '\n') {
				end = i + 1;
				break;
			}
			if (c == '\t') {
				renderer.snapCharToGrid(start, i);
			}
			if (total + advances[i] > width && i > start && c != ' ' && c != '\r') {
				wrapped = true;
				end = lastBlank >= 0 ? lastBlank + 1 : i;
				break;
			}
			if (c == ' ' || c == '\t') {
				lastBlank = i;
			}
			total += advances[i];
		}
		// blanks and the line feed after the break stay on this line
		while (wrapped && end < count && (chars[end] == ' ' || chars[end] == '\r' || chars[end] == '\n')) {
			end++;
			if (chars[end - 1] == '\n') {
				break;
			}
		}
		int visibleEnd = end;
		while (visibleEnd > start && isBlank(chars[visibleEnd - 1])) {
			visibleEnd--;
		}
		lineWidth = 0;
		int blanks = 0;
		for (int i = start; i < visibleEnd; i++) {
			lineWidth += advances[i];
			if (chars[i] == ' ') {
				blanks++;
			}
		}
		if (justify && wrapped && blanks > 0 && lineWidth < width) {
			double extra = (width - lineWidth) / blanks;
			for (int i = start; i < visibleEnd; i++) {
				if (chars[i] == ' ') {
					renderer.setCharAdvance(i, advances[i] + extra);
				}
			}
			lineWidth = width;
		}
		range[0] = start;
		range[1] = end;
		position = end;
		return true;
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
}
