package model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A band of a page container such as "MP": one more page of it (addBand makes it a section of the
 * container, drawn as page k + 2 for band k), with its own report items and components, such as
 * one sheet of a spreadsheet report.
 */
public class Band extends ItemContainer {
	public Band(int width) {
		this("", 0, width);
	}

	public Band(String name, int top, int width) {
		super(name, "", "", top, 0, new Vector(), null, new Vector(), true, false, false, false, new Hashtable());
		setWidth(width);
	}

	public String getName() {
		return getCode();
	}

	public int getTop() {
		return getStartY();
	}
}
