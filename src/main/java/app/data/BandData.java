package app.data;

import java.util.Hashtable;
import java.util.Vector;

import model.BorderValue;
import model.PrintContext;

/**
 * The data side of a section, handed to ReportBand.drawPage: the values and aggregates of the
 * current rows, the items saved when a band continues on the next page, and the group state
 * (repeat flags and previous values per column). Function codes: 1 sum, 2 count, 3 max, 4 min,
 * 5 avg, 8 accumsum, 9 groupaccumsum.
 */
public interface BandData {
	/** Value of a column; rowIndex 0 is the current row. */
	String getValue(PrintContext ctx, String column, int rowIndex);

	/** Row number of the current row in the page (pagerow). */
	String getBandValue(PrintContext ctx);

	/** Aggregate of an expression over the rows (sum, count, max, min, avg; total over all rows when total is true). */
	String getBorderValue(PrintContext ctx, BorderValue expr, int funcCode, boolean total);

	/** Same as getBorderValue, unformatted and accumulated (accumsum). */
	String getBorderValueRaw(PrintContext ctx, BorderValue expr, int funcCode, boolean total);

	/** Group accumulation of an expression for the cell at that position (groupaccumsum). */
	String getStringValue(PrintContext ctx, String cellPos, BorderValue expr, int funcCode, boolean total);

	/** Group count of a column (groupcount; grouptotalcount when total is true). */
	String getStringValue(PrintContext ctx, String column, boolean total);

	/** Unformatted group count of a column (groupcount2; grouptotalcount2 when total is true). */
	String getStringValueRaw(PrintContext ctx, String column, boolean total);

	/** Items saved for a band that continues on the next page, or null. */
	Vector getItems(String bandId);

	void setItems(String bandId, Vector items);

	/** Offset of the band area in the section. */
	int getOffset();

	/** The data changed (after an overflow): the first group flag is then forced to "F". */
	boolean isDirty();

	void setChanged(boolean changed);

	/** Column to "T" (value repeats the previous row) or "F". */
	Hashtable getFlags();

	/** Column to the value of the previous row. */
	Hashtable getPrevValues();
}
