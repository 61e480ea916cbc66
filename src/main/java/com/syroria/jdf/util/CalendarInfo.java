package com.syroria.jdf.util;

import java.time.YearMonth;

/** A date given as yyyyMMdd; getMaxDate() is the number of days in its month. */
public class CalendarInfo {
	private YearMonth month;

	/** @throws IllegalArgumentException if the text is not yyyyMMdd with a valid month */
	public CalendarInfo(String yyyyMMdd) {
		if (yyyyMMdd == null || yyyyMMdd.length() < 6)
			throw new IllegalArgumentException("Bad date: " + yyyyMMdd);
		try {
			month = YearMonth.of(Integer.parseInt(yyyyMMdd.substring(0, 4)),
					Integer.parseInt(yyyyMMdd.substring(4, 6)));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Bad date: " + yyyyMMdd, e);
		}
	}

	public int getMaxDate() {
		return month.lengthOfMonth();
	}
}
