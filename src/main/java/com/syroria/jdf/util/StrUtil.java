package com.syroria.jdf.util;

/** String tests. */
public class StrUtil {

	/** True for null, "" or only whitespace. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}
