package chart;

/**
 * The data of a chart: category and series names, the cell values, and the cell being evaluated
 * (row, series, category). A series index of -1 means only a category is selected.
 */
public class ChartData {

	protected String[] categoryNames;
	protected String[] seriesNames;
	/** values[row][series][category] */
	protected String[][][] values;
	protected int rowIndex = 0;
	protected int seriesIndex = -1;
	protected int categoryIndex = 0;
	/** Total of the current series (by the chart's total function). */
	protected String seriesName = "";
	/** Total of the current category. */
	protected String totalCategory = "";

	public int categoryIndex() {
		return categoryIndex;
	}

	public int seriesIndex() {
		return seriesIndex;
	}

	public int rowIndex() {
		return rowIndex;
	}

	public String[] categoryNames() {
		return categoryNames;
	}

	public String[] seriesNames() {
		return seriesNames;
	}

	public String[][][] values() {
		return values;
	}

	public String seriesName() {
		return seriesName;
	}

	public String totalCategory() {
		return totalCategory;
	}
}
