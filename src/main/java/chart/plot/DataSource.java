package chart.plot;

import app.expr.ReportTextHelper;

import chart.ChartData;

import com.syroria.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

import model.BorderValue;
import model.PrintContext;

import org.jdom.Element;

/**
 * A chart placed in a report: its data (ChartData), chart type (1 bar, 2 line, 9 polygon),
 * size, value format and reference lines, and its painting. Sizes are in chart units (points);
 * painting scales them. Bars and lines stand on a grid of value steps with the category labels
 * under it and the value labels left of it; the polygon type puts the categories round a centre,
 * the value steps as rings.
 */
public class DataSource extends ChartData {

	/** Chart-wide settings. */
	public static class Settings {
		/** Context in which label patterns are evaluated (null: a fresh one). */
		public PrintContext context;
	}

	/** Series colours, in turn. */
	private static final Color[] COLORS = { new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900),
			new Color(0x109618) };
	/** Value steps of the grid. */
	private static final int STEPS = 4;
	/** Room left of the grid for the value labels, and round it; width of a polygon label. */
	private static final int LEFT = 40, MARGIN = 10, LABEL_WIDTH = 40;

	/** 9 = polygon (radar) layout. */
	protected int chartType;
	protected int width;
	protected int height;
	/** Number format of the value labels. */
	protected String format;
	/** Values of the reference lines, comma separated (at most three). */
	protected String lines;
	/** Expression giving the text of a category label ("": the category name). */
	protected String label;
	protected Settings settings = new Settings();
	protected UbiViewer viewer;
	/** The chart is painted on white. */
	protected boolean whiteBackground;

	private Grid grid = new Grid();
	private CategoryLabel categoryLabels;
	private CategoryLabel valueLabels;
	private HLineController hLines = new HLineController(this);

	public DataSource(int chartType, int width, int height, String format, String lines, String label,
			boolean whiteBackground) {
		this.chartType = chartType;
		this.width = width;
		this.height = height;
		this.format = format;
		this.lines = lines;
		this.label = label;
		this.whiteBackground = whiteBackground;
		valueLabels = labels(format, "");
		categoryLabels = labels("", label);
	}

	/** Labels in the default style, with that number format and label expression. */
	private CategoryLabel labels(String format, String pattern) {
		return new CategoryLabel(true, ChartDefaults.FONT_NAME, ChartDefaults.FONT_STYLE, ChartDefaults.FONT_SIZE,
				ChartDefaults.FONT_COLOR, 0, ChartDefaults.OUTLINE_COLOR, 0, Color.white, true,
				format, pattern, this);
	}

	/** Sets the categories, the series and values[0][series][category]. */
	public void setData(String[] categoryNames, String[] seriesNames, String[][] values) {
		this.categoryNames = categoryNames;
		this.seriesNames = seriesNames;
		this.values = new String[][][] { values };
	}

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

	/** The reference line values. */
	String[] getLines() {
		return lines.trim().length() == 0 ? new String[0] : lines.split(",");
	}

	/**
	 * Paints the chart with its top left corner at (x, y) in pixels; chart units are multiplied
	 * by scale.
	 */
	public void paintTo(Graphics g, int x, int y, double scale) {
		if (whiteBackground) {
			g.setColor(Color.white);
			LinePainter.fillRect(g, 0, 0, width, height, x, y, scale);
		}
		int n = categoryNames.length;
		if (n == 0)
			return;
		String[] refs = getLines();
		double max = 0;
		for (int s = 0; s < seriesNames.length; s++) {
			for (int c = 0; c < n; c++)
				max = Math.max(max, number(values[0][s][c]));
		}
		for (int i = 0; i < refs.length; i++)
			max = Math.max(max, number(refs[i]));
		double step = nice(max / STEPS);
		double top = step * STEPS;
		// setLabels sets the label width, to which the polygon type wraps its labels
		categoryLabels.setLabels(categoryNames, LABEL_WIDTH);
		categoryLabels.allocateLabels(n);
		hLines.allocateSegments(refs.length);
		int fontSize = ChartDefaults.FONT_SIZE;
		if (chartType == 9) {
			int r = Math.min(width, height) / 2 - MARGIN - 2 * fontSize;
			int cx = width / 2;
			int cy = height / 2;
			grid.setCellSizeAndOrigin(2 * r, 2 * r, cx - r, cy - r);
			grid.allocateBackSegments(0);
			grid.allocateFrontSegments(STEPS);
			grid.allocatePoints(0);
			double[] f = new double[n];
			for (int i = 1; i <= STEPS; i++) {
				Arrays.fill(f, (double) i / STEPS);
				int[][] ring = polygon(f, cx, cy, r);
				grid.addFrontPolygon(ring[0], ring[1], n);
			}
			for (int i = 0; i < refs.length; i++) {
				Arrays.fill(f, number(refs[i]) / top);
				int[][] ring = polygon(f, cx, cy, r);
				hLines.addPolygonSegment(ring[0], ring[1], n);
			}
			Arrays.fill(f, 1.0);
			int[][] outer = polygon(f, cx, cy, r + fontSize);
			for (int c = 0; c < n; c++)
				categoryLabels.addLabel(outer[0][c] - LABEL_WIDTH / 2, outer[1][c], 0, categoryNames[c], c);
			grid.draw(g, x, y, scale, chartType, 0);
			for (int s = 0; s < seriesNames.length; s++) {
				for (int c = 0; c < n; c++)
					f[c] = number(values[0][s][c]) / top;
				int[][] p = polygon(f, cx, cy, r);
				for (int c = 0; c < n; c++)
					LinePainter.drawLineColored(g, p[0][c], p[1][c], p[0][(c + 1) % n], p[1][(c + 1) % n], 1, 2,
							COLORS[s % COLORS.length], x, y, scale);
			}
		} else {
			int pw = width - LEFT - MARGIN;
			int ph = height - 2 * MARGIN - fontSize;
			int cw = pw / n;
			grid.setCellSizeAndOrigin(pw, ph, LEFT, MARGIN);
			grid.allocateBackSegments(0);
			grid.allocateFrontSegments(STEPS + 1);
			grid.allocatePoints(n + 1);
			valueLabels.allocateLabels(STEPS + 1);
			for (int i = 0; i <= STEPS; i++) {
				int gy = MARGIN + ph - ph * i / STEPS;
				grid.addFrontSegment(LEFT, gy);
				valueLabels.addLabel(LEFT / 2, gy + fontSize, 0, "" + step * i, 0);
			}
			for (int c = 0; c <= n; c++)
				grid.addPoint(LEFT + c * cw, MARGIN);
			for (int i = 0; i < refs.length; i++)
				hLines.addSegment(LEFT, MARGIN + ph - (int) Math.round(ph * number(refs[i]) / top), pw);
			for (int c = 0; c < n; c++)
				categoryLabels.addLabel(LEFT + c * cw + cw / 2, MARGIN + ph + fontSize * 3 / 2 + 2, 0, categoryNames[c],
						c);
			grid.draw(g, x, y, scale, chartType, 0);
			for (int s = 0; s < seriesNames.length; s++) {
				g.setColor(COLORS[s % COLORS.length]);
				int bw = cw * 4 / 5 / seriesNames.length;
				int previous = 0;
				for (int c = 0; c < n; c++) {
					int v = (int) Math.round(ph * number(values[0][s][c]) / top);
					if (chartType != 2)
						LinePainter.fillRect(g, LEFT + c * cw + cw / 10 + s * bw, MARGIN + ph - v, bw, v, x, y, scale);
					else if (c > 0)
						LinePainter.drawLine(g, LEFT + c * cw - cw / 2, MARGIN + ph - previous, LEFT + c * cw + cw / 2,
								MARGIN + ph - v, 1, 2, x, y, scale);
					previous = v;
				}
			}
			valueLabels.draw(g, x, y, scale);
		}
		hLines.draw(g, x, y, scale);
		categoryLabels.draw(g, x, y, scale);
	}

	/** The points at fraction f[c] of radius r towards category c, category 0 straight up. */
	private static int[][] polygon(double[] f, int cx, int cy, int r) {
		int[][] p = new int[2][f.length];
		for (int c = 0; c < f.length; c++) {
			double a = 2 * Math.PI * c / f.length;
			p[0][c] = cx + (int) Math.round(r * f[c] * Math.sin(a));
			p[1][c] = cy - (int) Math.round(r * f[c] * Math.cos(a));
		}
		return p;
	}

	/** The least of 1, 2 or 5 times a power of ten that is at least v (1 for v <= 0). */
	private static double nice(double v) {
		if (v <= 0)
			return 1;
		double p = Math.pow(10, Math.floor(Math.log10(v)));
		return v <= p ? p : v <= 2 * p ? 2 * p : v <= 5 * p ? 5 * p : 10 * p;
	}

	/** Draws the text of the script, evaluated for the chart, at (x, y) in chart units. */
	public void paintScript(Graphics2D g, double x, double y, double scale, BorderValue script) {
		String text = ReportTextHelper.renderChart(settings.context, this, "", script, "SCRIPT");
		g.setColor(ChartDefaults.FONT_COLOR);
		g.setFont(new Font(ChartDefaults.FONT_NAME, ChartDefaults.FONT_STYLE, ChartDefaults.FONT_SIZE));
		TextPainter.drawText(g, text, 0, ChartDefaults.FONT_SIZE, (int) (x * scale), (int) (y * scale), scale);
	}

	/** The chart as a Chart element of a URF page section: settings, categories and series. */
	public Element toXml() {
		Element e = new Element("Chart");
		e.setAttribute("type", "" + chartType);
		e.setAttribute("width", "" + width);
		e.setAttribute("height", "" + height);
		e.setAttribute("format", format);
		e.setAttribute("lines", lines);
		e.setAttribute("label", label);
		e.setAttribute("whitebackground", "" + whiteBackground);
		for (int c = 0; c < categoryNames.length; c++)
			e.addContent(new Element("Category").setText(categoryNames[c]));
		for (int s = 0; s < seriesNames.length; s++) {
			Element series = new Element("Series").setAttribute("name", seriesNames[s]);
			for (int c = 0; c < categoryNames.length; c++)
				series.addContent(new Element("Value").setText(values[0][s][c]));
			e.addContent(series);
		}
		return e;
	}

	/** Reads a chart written by toXml. */
	public static DataSource read(Element e) {
		DataSource chart = new DataSource(Integer.parseInt(e.getAttributeValue("type")),
				Integer.parseInt(e.getAttributeValue("width")), Integer.parseInt(e.getAttributeValue("height")),
				e.getAttributeValue("format"), e.getAttributeValue("lines"), e.getAttributeValue("label"),
				"true".equals(e.getAttributeValue("whitebackground")));
		List categories = e.getChildren("Category");
		List series = e.getChildren("Series");
		String[] categoryNames = new String[categories.size()];
		String[] seriesNames = new String[series.size()];
		String[][] values = new String[series.size()][categoryNames.length];
		for (int c = 0; c < categoryNames.length; c++)
			categoryNames[c] = ((Element) categories.get(c)).getText();
		for (int s = 0; s < seriesNames.length; s++) {
			Element one = (Element) series.get(s);
			seriesNames[s] = one.getAttributeValue("name");
			List cells = one.getChildren("Value");
			for (int c = 0; c < categoryNames.length; c++)
				values[s][c] = ((Element) cells.get(c)).getText();
		}
		chart.setData(categoryNames, seriesNames, values);
		return chart;
	}
}
