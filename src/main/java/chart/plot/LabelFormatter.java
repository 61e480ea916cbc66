package chart.plot;

import app.expr.ExprParser;
import app.expr.ReportTextHelper;

import java.text.DecimalFormat;

import model.PrintContext;

/**
 * Label text of chart parts: an expression pattern evaluated for the chart's current category and
 * series, then an optional number format.
 */
public class LabelFormatter {

	/** The label itself when pattern is empty, else pattern evaluated against the chart data. */
	public static String applyPattern(PrintContext context, DataSource plot, String label, String pattern,
			String key) {
		if (pattern == null || pattern.equals(""))
			return label;
		return ReportTextHelper.renderChart(context, plot, label, ExprParser.parse(pattern), key);
	}

	/** Formats a number with a DecimalFormat pattern; other text, or no pattern, is returned as is. */
	public static String format(String value, String format) {
		if (value == null)
			return "";
		if (format == null || format.equals(""))
			return value;
		try {
			return new DecimalFormat(format).format(Double.parseDouble(value.trim()));
		} catch (Exception e) {
			return value;
		}
	}
}
