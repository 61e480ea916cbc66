package app.data;

import model.PrintContext;

/**
 * Gives the 1-based index of a column of the data source a component reads.
 */
public interface ColumnResolver {
	int getColumnIndex(PrintContext ctx, String column);
}
