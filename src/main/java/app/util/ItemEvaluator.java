package app.util;

import java.awt.Color;
import java.util.Enumeration;

import app.data.ReportContainer;
import app.expr.ExprParser;
import app.expr.ReportTextHelper;

import com.syroria.report.repository.item.ReportItem;

import model.BorderValue;
import model.PrintContext;

/**
 * Evaluates expressions for a container: an item's property expressions, an expression tree or
 * an expression text. The item expression codes: "0" value, "2" width, "3" height,
 * "4" foreground, "5" visible, "6" background, "11" horizontal and "12" vertical alignment.
 * Colours are written "#rrggbb" or "r.g.b".
 */
public class ItemEvaluator {

	/**
	 * Applies the item's property expressions to the item, in place. this() gives the item's own
	 * value. A result that is no number or colour where one is needed leaves the property.
	 */
	public static void evaluateItem(PrintContext ctx, ReportContainer container, ReportItem item) {
		ctx.defaultText = item.getValue();
		for (Enumeration e = item.getExpressions().keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			String value = ReportTextHelper.getReportItemValue(ctx, container, item, (BorderValue) item.getExpressions().get(code));
			try {
				switch (Integer.parseInt(code)) {
				case 0:
					item.setValue(value);
					break;
				case 2:
					item.setWidth((int) Double.parseDouble(value));
					break;
				case 3:
					item.setHeight((int) Double.parseDouble(value));
					break;
				case 4:
					item.setForeground(toColor(value));
					break;
				case 5:
					item.setVisible(!value.equalsIgnoreCase("false"));
					break;
				case 6:
					item.setBackground(toColor(value));
					break;
				case 11:
					item.setHAlign((int) Double.parseDouble(value));
					break;
				case 12:
					item.setVAlign((int) Double.parseDouble(value));
					break;
				}
			} catch (RuntimeException ex) {
			}
		}
	}

	/** Same; the section container ("DA", "GH1"...) is the one the data component is laying out. */
	public static void evaluateItem(PrintContext ctx, ReportContainer container, ReportItem item, String containerCode) {
		evaluateItem(ctx, container, item);
	}

	private static Color toColor(String value) {
		if (value.startsWith("#"))
			return Color.decode(value);
		String[] rgb = value.split("\\.");
		return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
	}

	public static String evaluateExpression(PrintContext ctx, ReportContainer container, BorderValue expr) {
		return ReportTextHelper.getReportValue(ctx, container, expr);
	}

	public static String evaluateString(PrintContext ctx, ReportContainer container, String expr) {
		return ReportTextHelper.getReportValue(ctx, container, ExprParser.parse(expr));
	}
}
