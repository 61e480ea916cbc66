/*
 * Holds a crosstab row header cell: the shared properties go unchanged to ColumnItem, and a level
 * index and sort name are kept on top. Both are set once in the constructor and read only through
 * final getters; drawing is inherited.
 */
package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A row header cell of a crosstab ("CRROW"): index is the row level, sort "NONE" or a sort name.
 */
public class CRRowItem extends ColumnItem {

	private int index;
	private String sort;

	/**
	 * index and sort come between autofont and brivovik in the argument list. sort is stored as
	 * given, so a null stays null rather than getting the "" default ReportItem gives its own
	 * strings.
	 */
	public CRRowItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
			Hashtable expressions, boolean visible, Color background, boolean transparent, String value,
			Font font, int hAlign, int vAlign, boolean editable, boolean preview, boolean print,
			int thickness, int firstpart, int secondpart, String columnName, String columnType,
			String format, String itemtype, int autofont, int index, String sort, boolean brivovik,
			String linkFileName, Hashtable linkArgs, String linkStyle, String textDirection,
			Hashtable borderProps, int lineSpace) {
		super(type, id, startPoint, endPoint, foreground, expressions, visible, background,
				transparent, value, font, hAlign, vAlign, editable, preview, print, thickness, firstpart,
				secondpart, columnName, columnType, format, itemtype, autofont, brivovik, linkFileName,
				linkArgs, linkStyle, textDirection, borderProps, lineSpace);
		this.index = index;
		this.sort = sort;
	}

	public final int getIndex() {
		return index;
	}

	public final String getSort() {
		return sort;
	}
}
