package com.syroria.text;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The text and data export backend. drawItem records the text boxes of a page; endPage writes
 * them as rows of delimited text, in the order of rows: each value is quoted ("" doubled) when
 * it holds the delimiter, a quote or a line break. When omitting, empty values and rows are left
 * out.
 */
public class TextGraphics2D extends app.render.ItemGraphics2D {

	private String delimiter;
	private boolean omit;
	/** The boxes of the current page: {Rectangle2D, value}. */
	private Vector boxes = new Vector();
	private StringBuffer content = new StringBuffer();

	public TextGraphics2D(String delimiter, boolean omit) {
		this.delimiter = delimiter;
		this.omit = omit;
	}

	/** Records a text box; a box without width or height shows nothing and is left out. */
	public void drawItem(double x, double y, double w, double h, String value) {
		if (w > 0 && h > 0)
			boxes.addElement(new Object[] { new Rectangle2D.Double(x, y, w, h), value == null ? "" : value });
	}

	/** Writes the boxes of the page as rows. */
	public void endPage() {
		Vector rows = rows(boxes);
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.elementAt(i);
			String[] values = new String[row.size()];
			for (int j = 0; j < values.length; j++)
				values[j] = (String) ((Object[]) row.elementAt(j))[1];
			writeRow(values);
		}
		boxes.clear();
	}

	/** Writes one row of values. */
	public void writeRow(String[] values) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			String value = values[i] == null ? "" : values[i];
			if (omit && value.length() == 0)
				continue;
			if (value.indexOf(delimiter) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			if (omit ? line.length() > 0 : i > 0)
				line.append(delimiter);
			line.append(value);
		}
		if (!omit || line.length() > 0)
			content.append(line).append('\n');
	}

	public String getContent() {
		return content.toString();
	}

	/**
	 * The boxes ({Rectangle2D, ...}) in reading order, as rows (Vectors of boxes): taken by their
	 * top, a box whose top lies above the middle of the first box of the row joins it; each row
	 * is then ordered by x. Boxes at the same place keep their order.
	 */
	public static Vector rows(Vector boxes) {
		Vector sorted = new Vector(boxes);
		Collections.sort(sorted, order(false));
		Vector rows = new Vector();
		Vector row = null;
		double middle = 0;
		for (int i = 0; i < sorted.size(); i++) {
			Rectangle2D r = (Rectangle2D) ((Object[]) sorted.elementAt(i))[0];
			if (row == null || r.getY() >= middle) {
				row = new Vector();
				rows.addElement(row);
				middle = r.getY() + Math.max(r.getHeight(), 1) / 2;
			}
			row.addElement(sorted.elementAt(i));
		}
		for (int i = 0; i < rows.size(); i++)
			Collections.sort((Vector) rows.elementAt(i), order(true));
		return rows;
	}

	/** Orders boxes by x (byX) or by y. */
	private static Comparator order(final boolean byX) {
		return new Comparator() {
			public int compare(Object a, Object b) {
				Rectangle2D ra = (Rectangle2D) ((Object[]) a)[0];
				Rectangle2D rb = (Rectangle2D) ((Object[]) b)[0];
				return byX ? Double.compare(ra.getX(), rb.getX()) : Double.compare(ra.getY(), rb.getY());
			}
		};
	}
}
