package app.data;

import java.awt.Graphics2D;
import java.util.Vector;

import chart.plot.DataSource;

import com.syroria.report.export.urf.UrfGraphics2D;

import model.MetaColumnSet;
import model.PrintContext;

/**
 * A chart placed in a report. It wraps the chart (its data, type and settings) and is the
 * current container while chart label expressions are evaluated. Each row of its data source is
 * a category named by the category column; each series column gives a series.
 */
public class ChartBuilder extends ReportContainer {
	protected DataSource dataSource;
	/** Columns of the data component that drill the chart per band. */
	protected Vector mdcColumns = new Vector();
	private String categoryColumn = "";
	private String[] seriesColumns = new String[0];

	public ChartBuilder(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** A chart of a form; seriesColumns is a comma list. */
	public ChartBuilder(String id, int rx, int ry, int rwidth, int rheight, DataSource dataSource,
			String categoryColumn, String seriesColumns) {
		super("CHART", id, rx, ry, rwidth, rheight, 0);
		this.dataSource = dataSource;
		this.categoryColumn = categoryColumn;
		this.seriesColumns = seriesColumns.split(",");
	}

	public DataSource dataSource() {
		return dataSource;
	}

	public Vector getMdcColumns() {
		return mdcColumns;
	}

	/** Reads the categories and series from the rows of the data source. */
	public void bindData(PrintContext ctx) {
		String[][] rows = DataFetcher.getRowsOrCached(getId(), ctx, getSqlId(), null);
		if (rows == null)
			rows = new String[0][];
		MetaColumnSet set = ctx.getMetaColumnSet(getSqlId());
		String[] categories = new String[rows.length];
		String[][] values = new String[seriesColumns.length][rows.length];
		for (int r = 0; r < rows.length; r++) {
			categories[r] = DataComponent.cell(rows[r], set, categoryColumn);
			for (int s = 0; s < seriesColumns.length; s++)
				values[s][r] = DataComponent.cell(rows[r], set, seriesColumns[s]);
		}
		dataSource.setData(categories, seriesColumns, values);
		dataSource.getSettings().context = (PrintContext) ctx.clone();
	}

	/** Value of an expression identifier for this chart: none of its own. */
	public String getValue(PrintContext ctx, String identifier) {
		return "";
	}

	/** Value of an identifier for the chart cell of that category and series: the cell for the series' column. */
	public String getValue(PrintContext ctx, String identifier, String category, String series, String cellValue) {
		if (identifier.equals(series))
			return cellValue;
		return getValue(ctx, identifier);
	}

	/**
	 * Draws the chart at (extraX + rx, startY + ry): on a URF page it becomes a section holding
	 * the chart, elsewhere it is painted. bandVector (drill values) is not used.
	 */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, Vector bandVector, double scale, int extraX, int extraY) {
		if (!draw)
			return;
		int x = (int) Math.round((extraX + getRx()) * scale);
		int y = (int) Math.round((startY + getRy()) * scale);
		if (g instanceof UrfGraphics2D)
			((UrfGraphics2D) g).drawChart(dataSource, x, y, (int) Math.round(getRwidth() * scale), (int) Math.round(getRheight() * scale));
		else
			dataSource.paintTo(g, x, y, scale);
	}
}
