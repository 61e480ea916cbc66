package brivovik;

import java.util.ArrayList;

/**
 * A connected run of occupied grid slots, as BrivovikTableWriter builds it: the inclusive band
 * range from..to on the grid's x axis (bands of colBounds), and the y bands from column to the
 * last band added (bands of rowBounds). The column span is derived from the last band, so moving
 * the first band with setColumn changes the span.
 */
public class SpanRegion {
	private int from;
	private int to;
	private int column;
	private int lastColumn;
	private boolean merged;
	private boolean started;
	private ArrayList cells;
	private int rowFrom;
	private int width;
	private int columnFrom;
	private int height;

	public SpanRegion() {
		cells = new ArrayList();
	}

	/** The first call sets from = to = x and the first band y; later calls extend to and the last band. */
	public void addCell(int x, int y) {
		if (!started) {
			from = x;
			column = y;
			started = true;
		}
		to = x;
		lastColumn = y;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getColumnSpan() {
		return lastColumn - column + 1;
	}

	public void setColumnSpan(int columnSpan) {
		lastColumn = column + columnSpan - 1;
	}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	/**
	 * Gathers the distinct cells in the region's slots of grid (index x*rowCount+y), y band by y
	 * band (a line of the table at a time, as the writer's names and values run), and computes the
	 * bounding box in table coordinates from the band edges.
	 */
	public void collectCells(TextCell[] grid, int colCount, int rowCount, int[] colBounds, int[] rowBounds) {
		cells = new ArrayList();
		for (int y = column; y <= lastColumn; y++) {
			for (int x = from; x <= to; x++) {
				TextCell cell = grid[x * rowCount + y];
				if (cell != null && !cells.contains(cell))
					cells.add(cell);
			}
		}
		rowFrom = colBounds[from];
		width = colBounds[to + 1] - colBounds[from];
		columnFrom = rowBounds[column];
		height = rowBounds[lastColumn + 1] - rowBounds[column];
	}

	public ArrayList getCells() {
		return cells;
	}

	public int getRowFrom() {
		return rowFrom;
	}

	public int getWidth() {
		return width;
	}

	public int getColumnFrom() {
		return columnFrom;
	}

	public int getHeight() {
		return height;
	}
}
