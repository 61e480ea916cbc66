package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

import model.Border;

/**
 * A free text item of a report form (built for instance from a spreadsheet cell). The
 * constructor takes the 31 ReportItem properties.
 */
public class TextItem extends ReportItem {

	public TextItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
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

	/** A border table with a "no line" Border on each side T, B, L and R. */
	public Hashtable makeBorderProperties() {
		Hashtable props = new Hashtable();
		props.put("T", new Border());
		props.put("B", new Border());
		props.put("L", new Border());
		props.put("R", new Border());
		return props;
	}
}
