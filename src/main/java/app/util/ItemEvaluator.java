package app.util;

import app.data.ReportContainer;
import app.expr.ExprParser;
import app.expr.ReportTextHelper;

import com.syroria.report.repository.item.ReportItem;

import model.BorderValue;
import model.PrintContext;

/**
 * Evaluates expressions for a container: an item's property expressions (value, style,
 * visibility), an expression tree or an expression text.
 */
public class ItemEvaluator {

	/** Applies all the item's property expressions to the item, in place. */
	public static void evaluateItem(PrintContext ctx, ReportContainer container, ReportItem item) {
		throw new UnsupportedOperationException("ItemEvaluator.evaluateItem");
	}

	/** Same, with the code of the section container ("DA", "GH1"...) for group-level aggregates. */
	public static void evaluateItem(PrintContext ctx, ReportContainer container, ReportItem item, String containerCode) {
		throw new UnsupportedOperationException("ItemEvaluator.evaluateItem");
	}

	public static String evaluateExpression(PrintContext ctx, ReportContainer container, BorderValue expr) {
		return ReportTextHelper.getReportValue(ctx, container, expr);
	}

	public static String evaluateString(PrintContext ctx, ReportContainer container, String expr) {
		return ReportTextHelper.getReportValue(ctx, container, ExprParser.parse(expr));
	}
}
