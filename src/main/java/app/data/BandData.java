package app.data;

import java.util.Hashtable;
import java.util.Vector;

import model.BorderValue;
import model.PrintContext;

/**
 * The data side of a section, handed to ReportBand.drawPage: the values and aggregates of the
 * current rows, the items saved when a band continues on the next page, and the group state
 * (repeat flags and previous values per column). Function codes: 1 sum, 2 count, 3 max, 4 min,
 * 5 avg, 6 first, 7 last value, 8 accumsum, 9 groupaccumsum.
 */
public interface BandData {
	/** Value of a column rowIndex rows after the current row (0: the current row). */
	String getValue(PrintContext ctx, String column, int rowIndex);

	/** Row number of the current row in the page (pagerow). */
	String getBandValue(PrintContext ctx);

	/** Aggregate of an expression over the rows of the current group or page, or of all rows when total is true. */
	String getBorderValue(PrintContext ctx, BorderValue expr, int funcCode, boolean total);

	/** The running sum from the first row to the current one (accumsum). */
	String getBorderValueRaw(PrintContext ctx, BorderValue expr, int funcCode, boolean total);

	/** The running sum within the current group of the column cellPos (groupaccumsum). */
	String getStringValue(PrintContext ctx, String cellPos, BorderValue expr, int funcCode, boolean total);

	/** Group count of a column (groupcount; grouptotalcount when total is true). */
	String getStringValue(PrintContext ctx, String column, boolean total);

	/** Unformatted group count of a column (groupcount2; grouptotalcount2 when total is true). */
	String getStringValueRaw(PrintContext ctx, String column, boolean total);

	/** Items saved for a band that continues on the next page, or null. */
	Vector getItems(String bandId);

	void setItems(String bandId, Vector items);

	/** Where the band area starts on the current page: a page y, or a page x when sideways. */
	int getOffset();

	/** The data changed (after an overflow): the first group flag is then forced to "F". */
	boolean isDirty();

	void setChanged(boolean changed);

	/** Column to "T" (value repeats the previous row) or "F". */
	Hashtable getFlags();

	/** Column to the value of the previous row. */
	Hashtable getPrevValues();
}
