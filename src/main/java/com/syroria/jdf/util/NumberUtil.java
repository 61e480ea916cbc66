package com.syroria.jdf.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding to a number of decimal places (a negative count rounds to tens, hundreds...):
 * round = half up (away from zero), trunc = toward zero, ceil = up, floor = down.
 */
public class NumberUtil {

	public static double round(double value, int digits) {
		return scale(value, digits, RoundingMode.HALF_UP);
	}

	public static double trunc(double value, int digits) {
		return scale(value, digits, RoundingMode.DOWN);
	}

	public static double ceil(double value, int digits) {
		return scale(value, digits, RoundingMode.CEILING);
	}

	public static double floor(double value, int digits) {
		return scale(value, digits, RoundingMode.FLOOR);
	}

	private static double scale(double value, int digits, RoundingMode mode) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(digits, mode).doubleValue();
	}
}
