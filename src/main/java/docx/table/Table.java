package docx.table;

/**
 * A table nested in a table cell, written as WordprocessingML.
 */
public class Table {

	/** The table element for the given Word version (2007). */
	public String toXml(int version) {
		throw new UnsupportedOperationException("Table.toXml");
	}
}
