package com.syroria.util;

/**
 * Converts a font size in points to tenths of a point, a whole-number unit fine enough to be
 * scaled and rounded, and back.
 */
public class FontSizeConverter {

	/** Points to tenths of a point: 9 gives 90. */
	public static int fromFontSize(int size) {
		return size * 10;
	}

	/** Tenths of a point to points: 95 gives 9.5. */
	public static double toFontSize(int tenths) {
		return tenths / 10.0;
	}
}
