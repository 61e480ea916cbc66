/*
 * Holds one table cell, set once and read through getters: its start row and column, its row and
 * column spans, and the field name and value.
 */
package brivovik;

/** One table cell for the voice-code table: position, spans, field name and value. */
public class TextCell {
	private int row;
	private int column;
	private int rowSpan;
	private int columnSpan;
	private String name;
	private String value;

	/**
	 * No position or span is checked; zero or negative values are stored as given.
	 */
	public TextCell(int row, int column, int rowSpan, int columnSpan, String name, String value) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
		this.name = name;
		this.value = value;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
