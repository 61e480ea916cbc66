package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A table cell of a band (a data or text cell); cells with the merge flag join the cells below
 * them that show the same value. The constructor takes the 31 ReportItem properties.
 */
public class CellItem extends ReportItem {

	public CellItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
			Hashtable expressions, boolean visible, Color background, boolean transparent, String value,
			Font font, int hAlign, int vAlign, boolean editable, boolean preview, boolean print,
			int thickness, int firstpart, int secondpart, String columnName, String columnType,
			String format, String itemtype, int autofont, boolean brivovik, String linkFileName,
			Hashtable linkArgs, String linkStyle, String textDirection, Hashtable borderProps,
			int lineSpace) {
		super(type, id, startPoint, endPoint, foreground, expressions, visible, background,
				transparent, value, font, hAlign, vAlign, editable, preview, print, thickness, firstpart,
				secondpart, columnName, columnType, format, itemtype, autofont, brivovik, linkFileName,
				linkArgs, linkStyle, textDirection, borderProps, lineSpace);
	}
}
