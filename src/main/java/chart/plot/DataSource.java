package chart.plot;

import chart.ChartData;

import com.syroria.report.preview.UbiViewer;

import java.awt.Graphics;
import java.awt.Graphics2D;

import model.BorderValue;
import model.PrintContext;

/**
 * A chart placed in a report: its data (ChartData), chart type and settings. Painting is a later
 * issue.
 */
public class DataSource extends ChartData {

	/** Chart-wide settings. */
	public static class Settings {
		/** Context in which label patterns are evaluated (null: a fresh one). */
		public PrintContext valueFormat;
	}

	/** 9 = polygon (radar) layout. */
	protected int chartType;
	protected Settings settings = new Settings();
	protected UbiViewer viewer;
	/** The chart image is flattened onto white before it is placed. */
	protected boolean whiteBackground;

	public int getChartType() {
		return chartType;
	}

	public void setCategoryIndex(int index) {
		categoryIndex = index;
	}

	public void setSeriesIndex(int index) {
		seriesIndex = index;
	}

	public Settings getSettings() {
		return settings;
	}

	public boolean isWhiteBackground() {
		return whiteBackground;
	}

	public void setViewer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public void paintTo(Graphics g, int x, int y, double scale) {
		throw new UnsupportedOperationException("DataSource.paintTo");
	}

	public void paintScript(Graphics2D g, double x, double y, double scale, BorderValue script) {
		throw new UnsupportedOperationException("DataSource.paintScript");
	}
}
