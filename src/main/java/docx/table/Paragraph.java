package docx.table;

/**
 * A paragraph nested in a table cell, written as WordprocessingML.
 */
public class Paragraph {

	/** The paragraph element for the given Word version (2007). */
	public String toXml(int version) {
		throw new UnsupportedOperationException("Paragraph.toXml");
	}
}
