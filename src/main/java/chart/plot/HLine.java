package chart.plot;

import java.awt.Color;
import java.awt.Graphics;

/**
 * One of a chart's horizontal reference lines (HLineController holds three): line i is drawn
 * when the chart has an i-th reference value.
 */
public class HLine implements Cloneable {
	private int index;
	private DataSource plot;
	private int lineStyle = 2;
	private Color lineColor = Color.red;
	private int lineWidth = ChartDefaults.LINE_WIDTH;

	public HLine(int index, DataSource plot) {
		this.index = index;
		this.plot = plot;
	}

	public boolean isEnabled() {
		return index < plot.getLines().length;
	}

	public void draw(Graphics g, int originX, int originY, double scale, int x, int y, int length) {
		LinePainter.drawLineColored(g, x, y, x + length, y, lineStyle, lineWidth, lineColor, originX, originY, scale);
	}

	/** Joins the points in order and closes the shape. */
	public void drawPolygon(Graphics g, int originX, int originY, double scale, int[] xPoints, int[] yPoints,
			int pointCount) {
		for (int i = 0; i < pointCount; i++) {
			int j = (i + 1) % pointCount;
			LinePainter.drawLineColored(g, xPoints[i], yPoints[i], xPoints[j], yPoints[j], lineStyle, lineWidth,
					lineColor, originX, originY, scale);
		}
	}

	public void setPlot(DataSource plot) {
		this.plot = plot;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
