package text;

import com.syroria.jdf.util.Convert;

/** Literal text edits on SQL (and other) text. */
public class SqlTextUtil {

	/** Replaces every literal occurrence of from with to (as Convert.replace). */
	public static String replace(String s, String from, String to) {
		return Convert.replace(s, from, to);
	}

	/**
	 * Removes every block from open to close (both included), except blocks that start with
	 * keep (e.g. removeBlocks(sql, "slash-star", "star-slash", "slash-star-plus") keeps optimizer
	 * hints). An unclosed block runs to the end.
	 */
	public static String removeBlocks(String s, String open, String close, String keep) {
		if (s == null || open == null || open.length() == 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		int pos = 0;
		int start;
		while ((start = s.indexOf(open, pos)) != -1) {
			int end = s.indexOf(close, start + open.length());
			int stop = end == -1 ? s.length() : end + close.length();
			if (keep != null && keep.length() > 0 && s.startsWith(keep, start)) {
				sb.append(s, pos, stop);
			} else {
				sb.append(s, pos, start);
			}
			pos = stop;
		}
		sb.append(s.substring(pos));
		return sb.toString();
	}

	/**
	 * Removes each part from start to the next end (end itself is kept), e.g. line comments
	 * with removeLines(sql, "--", "\n"). Without a following end, the rest of the text is removed.
	 */
	public static String removeLines(String s, String start, String end) {
		if (s == null || start == null || start.length() == 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		int pos = 0;
		int from;
		while ((from = s.indexOf(start, pos)) != -1) {
			sb.append(s, pos, from);
			int to = s.indexOf(end, from + start.length());
			if (to == -1) {
				pos = s.length();
				break;
			}
			pos = to;
		}
		sb.append(s.substring(pos));
		return sb.toString();
	}
}
