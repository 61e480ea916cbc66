package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A title cell of a crosstab ("CRTITLE"), laid out by the crosstab: index is the value number,
 * refitem the item it titles. It takes no line space (0).
 */
public class CRTitleItem extends ColumnItem {

	private int index;
	private String refitem;

	public CRTitleItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
			Hashtable expressions, boolean visible, Color background, boolean transparent, String value,
			Font font, int hAlign, int vAlign, boolean editable, boolean preview, boolean print,
			int thickness, int firstpart, int secondpart, String columnName, String columnType,
			String format, String itemtype, int autofont, int index, String refitem, boolean brivovik,
			String linkFileName, Hashtable linkArgs, String linkStyle, String textDirection,
			Hashtable borderProps) {
		super(type, id, startPoint, endPoint, foreground, expressions, visible, background,
				transparent, value, font, hAlign, vAlign, editable, preview, print, thickness, firstpart,
				secondpart, columnName, columnType, format, itemtype, autofont, brivovik, linkFileName,
				linkArgs, linkStyle, textDirection, borderProps, 0);
		this.index = index;
		this.refitem = refitem;
	}

	public final int getIndex() {
		return index;
	}

	public final String getRefitem() {
		return refitem;
	}

	/** The title draws the lines of its border table; this flag is not used. */
	public final void setBorder(boolean border) {
	}
}
