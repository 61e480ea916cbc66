/*
 * Holds a crosstab subtotal cell: the constructor forwards the shared properties to ColumnItem and
 * stores an index plus two references, crefitem for the column side and rrefitem for the row side.
 * All three are read through final getters and never changed after construction. The aggregate
 * itself is only the inherited column name, and nothing in this class evaluates it.
 */
package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A subtotal cell of a crosstab ("CRSUM"): its column name holds the aggregate expression (e.g.
 * "sum(:DATA)"); crefitem and rrefitem name the column and row items it totals (e.g. "CRCOLUMN1",
 * "CRSUMHEADER0").
 */
public class CRSumItem extends ColumnItem {

	private int index;
	private String crefitem;
	private String rrefitem;

	/**
	 * The two references come column first, then row, between index and brivovik. Swapping them at
	 * a call site would still compile, since both are Strings.
	 */
	public CRSumItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
			Hashtable expressions, boolean visible, Color background, boolean transparent, String value,
			Font font, int hAlign, int vAlign, boolean editable, boolean preview, boolean print,
			int thickness, int firstpart, int secondpart, String columnName, String columnType,
			String format, String itemtype, int autofont, int index, String crefitem, String rrefitem, boolean brivovik,
			String linkFileName, Hashtable linkArgs, String linkStyle, String textDirection,
			Hashtable borderProps, int lineSpace) {
		super(type, id, startPoint, endPoint, foreground, expressions, visible, background,
				transparent, value, font, hAlign, vAlign, editable, preview, print, thickness, firstpart,
				secondpart, columnName, columnType, format, itemtype, autofont, brivovik, linkFileName,
				linkArgs, linkStyle, textDirection, borderProps, lineSpace);
		this.index = index;
		this.crefitem = crefitem;
		this.rrefitem = rrefitem;
	}

	public final int getIndex() {
		return index;
	}

	public final String getCRefitem() {
		return crefitem;
	}

	public final String getRRefitem() {
		return rrefitem;
	}
}
