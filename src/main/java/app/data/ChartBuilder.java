package app.data;

import java.awt.Graphics2D;
import java.util.Vector;

import chart.plot.DataSource;

import model.PrintContext;

/**
 * A chart placed in a report. It wraps the chart (its data, type and settings) and is the
 * current container while chart label expressions are evaluated.
 */
public class ChartBuilder extends ReportContainer {
	protected DataSource dataSource;
	/** Columns of the data component that drill the chart per band. */
	protected Vector mdcColumns = new Vector();

	public ChartBuilder(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource dataSource() {
		return dataSource;
	}

	public Vector getMdcColumns() {
		return mdcColumns;
	}

	/** Value of an expression identifier for this chart. */
	public String getValue(PrintContext ctx, String identifier) {
		throw new UnsupportedOperationException("ChartBuilder.getValue");
	}

	/** Value of an identifier for the chart cell of that category and series. */
	public String getValue(PrintContext ctx, String identifier, String category, String series, String cellValue) {
		throw new UnsupportedOperationException("ChartBuilder.getValue");
	}

	/** Lays out and draws the chart; bandVector holds the drill values, or is null. */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, Vector bandVector, double scale, int extraX, int extraY) {
		throw new UnsupportedOperationException("ChartBuilder.drawPage");
	}
}
