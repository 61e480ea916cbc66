package model;

import java.util.Vector;

/**
 * The axes of a crosstab: the column, row and value levels (each a Vector of CrossTabDim), where
 * the values are laid out (row or column layout) and whether a title is shown.
 */
public class CrossTabSetting {
	private Vector columns = new Vector();
	private Vector rows = new Vector();
	private Vector values = new Vector();
	private boolean rowLayout;
	private boolean columnLayout;
	private boolean title;

	public CrossTabSetting() {
	}

	public Vector getColumns() {
		return columns;
	}

	public void setColumns(Vector columns) {
		this.columns = columns;
	}

	public Vector getRow() {
		return rows;
	}

	public void setRows(Vector rows) {
		this.rows = rows;
	}

	public Vector getValues() {
		return values;
	}

	public void setValues(Vector values) {
		this.values = values;
	}

	public boolean isRowLayout() {
		return rowLayout;
	}

	public void setRowLayout(boolean rowLayout) {
		this.rowLayout = rowLayout;
	}

	public boolean isColumnLayout() {
		return columnLayout;
	}

	public void setColumnLayout(boolean columnLayout) {
		this.columnLayout = columnLayout;
	}

	public boolean hasTitle() {
		return title;
	}

	public void setHasTitle(boolean title) {
		this.title = title;
	}

	/** The level lvl of the column axis ("CRCOLUMN") or of the row axis (any other type). */
	public CrossTabDim getDim(String type, int lvl) {
		Vector dims = "CRCOLUMN".equals(type) ? columns : rows;
		return (CrossTabDim) dims.elementAt(lvl);
	}

	/** The number of distinct values of that level. */
	public int getDimSize(String type, int lvl) {
		Vector distinct = getDim(type, lvl).getDistinctValues();
		return distinct == null ? 0 : distinct.size();
	}

	/** The distinct value at offset of that level, "" when offset is out of range. */
	public String getValue(String type, int lvl, int offset) {
		Vector distinct = getDim(type, lvl).getDistinctValues();
		if (distinct == null || offset < 0 || offset >= distinct.size())
			return "";
		Object v = distinct.elementAt(offset);
		return v == null ? "" : v.toString();
	}
}
