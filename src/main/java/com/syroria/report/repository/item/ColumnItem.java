package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Hashtable;

/**
 * The base of the crosstab items (CR*Item): a cell whose column name holds the dimension, value
 * or aggregate expression. The constructor takes the 31 ReportItem properties.
 */
public class ColumnItem extends ReportItem {

	public ColumnItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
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

	/** Draws the cell at (dx, dy): the crosstab places its cells itself. */
	public void drawAtPrint(Graphics2D g, int dx, int dy, double rate) {
		drawAt(g, dx, dy, rate);
	}
}
