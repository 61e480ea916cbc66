package util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats item values: numbers with a DecimalFormat pattern, dates with a SimpleDateFormat
 * pattern, strings with an '@' placeholder pattern, and masks. The format methods may throw on
 * bad input; callers fall back to the raw value.
 */
public class ValueFormatter {

	/** "1234.5" with "#,##0.00" gives "1,234.50". */
	public static String formatNumber(String value, String pattern) {
		BigDecimal number = new BigDecimal(value.trim());
		return new DecimalFormat(pattern).format(number);
	}

	/**
	 * isoDate is "yyyy-MM-dd", optionally followed by " HH:mm" or " HH:mm:ss" (or a 'T'):
	 * "2024-03-05" with "yyyy/MM/dd" gives "2024/03/05".
	 */
	public static String formatDate(String isoDate, String pattern) throws java.text.ParseException {
		String s = isoDate.trim().replace('T', ' ');
		String in;
		if (s.length() >= 19) {
			s = s.substring(0, 19);
			in = "yyyy-MM-dd HH:mm:ss";
		} else if (s.length() >= 16) {
			s = s.substring(0, 16);
			in = "yyyy-MM-dd HH:mm";
		} else {
			in = "yyyy-MM-dd";
		}
		SimpleDateFormat parser = new SimpleDateFormat(in);
		parser.setLenient(false);
		Date date = parser.parse(s);
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Each '@' of the pattern takes the next character of value, other pattern characters are
	 * copied; it stops when value runs out, and the characters left over are appended:
	 * "1234567" with "@@@-@@@@" gives "123-4567".
	 */
	public static String formatString(String value, String pattern) {
		StringBuffer sb = new StringBuffer();
		int v = 0;
		for (int i = 0; i < pattern.length() && v < value.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '@') {
				sb.append(value.charAt(v++));
			} else {
				sb.append(c);
			}
		}
		sb.append(value.substring(v));
		return sb.toString();
	}

	/**
	 * Each '#' of the mask keeps the character of value at that position, any other mask
	 * character replaces it; characters past the end of the mask are kept:
	 * "900101-1234567" with "######-*******" gives "900101-*******".
	 */
	public static String mask(String value, String mask) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (i < mask.length() && mask.charAt(i) != '#') {
				sb.append(mask.charAt(i));
			} else {
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Formats value by its column type: numbers (number, int, decimal, ...) with formatNumber,
	 * dates (date, datetime, timestamp; "yyyyMMdd" is accepted) with formatDate, other values
	 * with formatString when the pattern has '@'. An empty pattern, or a failure, gives value.
	 */
	public static String format(String value, String format, String columnType) {
		if (value == null || format == null || format.equals("") || value.equals("")) {
			return value;
		}
		String type = columnType == null ? "" : columnType.toLowerCase();
		try {
			if (isNumberType(type)) {
				return formatNumber(value, format);
			}
			if (type.indexOf("date") >= 0 || type.indexOf("time") >= 0) {
				String v = value.trim();
				if (v.length() == 8) {
					v = v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6, 8);
				}
				return formatDate(v, format);
			}
			if (format.indexOf('@') >= 0) {
				return formatString(value, format);
			}
		} catch (Exception e) {
			return value;
		}
		return value;
	}

	/** The numeric value of value with grouping commas and blanks removed; 0 if it is not a number. */
	public static double toNumber(String value, String format, String columnType) {
		if (value == null) {
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != ',' && !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		try {
			return Double.parseDouble(sb.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isNumberType(String type) {
		return type.startsWith("num") || type.startsWith("int") || type.startsWith("dec")
				|| type.equals("double") || type.equals("float") || type.equals("long")
				|| type.equals("bigdecimal") || type.equals("n");
	}
}
