package app.util;

/**
 * The JavaScript escape/unescape codec. Letters, digits and @*_+-./ stay as they are; any other
 * character below 256 becomes %XX; a character from 256 up becomes %uXXXX (or stays as it is
 * when unicode is false). decode reverses both forms: %XX gives the character 0xXX (so
 * ISO-8859-1 bytes come back byte for byte) and %uXXXX the character 0xXXXX; a malformed escape
 * is kept as text.
 */
public class UrlCodec {
	private static final String HEX = "0123456789ABCDEF";
	private static final String SAFE = "@*_+-./";

	public static String encode(String s) {
		return encode(s, true);
	}

	public static String encode(String s, boolean unicode) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| SAFE.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
			} else if (unicode) {
				sb.append("%u").append(HEX.charAt((c >> 12) & 15)).append(HEX.charAt((c >> 8) & 15))
						.append(HEX.charAt((c >> 4) & 15)).append(HEX.charAt(c & 15));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String decode(String s) {
		if (s == null)
			return "";
		if (s.indexOf('%') < 0)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (c == '%') {
				if (i + 1 < n && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')) {
					int v = hex(s, i + 2, 4);
					if (v >= 0) {
						sb.append((char) v);
						i += 6;
						continue;
					}
				}
				int v = hex(s, i + 1, 2);
				if (v >= 0) {
					sb.append((char) v);
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** The value of len hex digits at s[from], or -1. */
	private static int hex(String s, int from, int len) {
		if (from + len > s.length())
			return -1;
		int v = 0;
		for (int k = from; k < from + len; k++) {
			int d = Character.digit(s.charAt(k), 16);
			if (d < 0)
				return -1;
			v = v * 16 + d;
		}
		return v;
	}
}
