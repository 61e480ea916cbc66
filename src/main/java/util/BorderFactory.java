package util;

import java.util.Enumeration;
import java.util.Hashtable;

import model.Border;

/**
 * Makes the border description a spreadsheet cell takes from an item's border table
 * (side "T", "B", "L", "R", "DD", "DU" -> model.Border).
 */
public class BorderFactory {

	/**
	 * The sides of cells that draw a line (style 0 or more); an empty table for null. The table
	 * given is not changed.
	 */
	public static Hashtable create(Hashtable cells) {
		Hashtable border = new Hashtable();
		if (cells == null) {
			return border;
		}
		for (Enumeration e = cells.keys(); e.hasMoreElements();) {
			Object side = e.nextElement();
			Object b = cells.get(side);
			if (b instanceof Border && ((Border) b).getStyle() >= 0) {
				border.put(side, b);
			}
		}
		return border;
	}
}
