package chart;

/**
 * The data of a chart: category and series names, the cell values, and the cell being evaluated
 * (row, series, category). A series index of -1 means only a category is selected.
 */
public class ChartData {

	protected String[] categoryNames = new String[0];
	protected String[] seriesNames = new String[0];
	/** values[row][series][category] */
	protected String[][][] values = new String[1][0][0];
	protected int rowIndex = 0;
	protected int seriesIndex = -1;
	protected int categoryIndex = 0;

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

	/** The total of the current series over the categories. */
	public String totalSeries() {
		double sum = 0;
		for (int c = 0; c < categoryNames.length; c++)
			sum += number(values[rowIndex][seriesIndex][c]);
		return text(sum);
	}

	/** The total of the current category over the series. */
	public String totalCategory() {
		double sum = 0;
		for (int s = 0; s < seriesNames.length; s++)
			sum += number(values[rowIndex][s][categoryIndex]);
		return text(sum);
	}

	/** A whole number without its fraction. */
	private static String text(double v) {
		return v == (long) v ? "" + (long) v : "" + v;
	}

	/** The value as a number; text that is not one counts as 0. */
	public static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
