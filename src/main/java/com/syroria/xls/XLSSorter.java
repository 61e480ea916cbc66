package com.syroria.xls;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Sorts cell bounds for the spreadsheet grid.
 */
public class XLSSorter {

	/** The distinct values, as Integers in ascending order; empty for null. */
	public static ArrayList getArrayList(int[] values) {
		TreeSet set = new TreeSet();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				set.add(Integer.valueOf(values[i]));
			}
		}
		return new ArrayList(set);
	}
}
