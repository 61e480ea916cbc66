package app.util;

/**
 * Value conversions.
 */
public class ValueFormat {

	/** The text of a value, null for null. */
	public static String getString(Object value) {
		return value == null ? null : value.toString();
	}
}
