/*
 * Evaluates report formulas through ExprParser.getValue against a PrintContext, once the context's
 * container, and for report items the item, are set. The chart variants point the context at a new
 * ChartBuilder typed "CHART", making a context on a new UbiViewer when none is given. Every
 * evaluated result has each "\b" turned into a single quote before it is returned. indexOfUnquoted
 * is a scanner that finds a one-character target outside single-quoted spans. The public static
 * vectors and table are shared by every user of the class.
 */
package app.expr;

import model.BorderValue;
import model.PrintContext;

import app.data.ChartBuilder;
import app.data.ReportContainer;

import chart.plot.DataSource;

import com.syroria.jdf.util.Convert;
import com.syroria.report.preview.UbiViewer;
import com.syroria.report.repository.item.ReportItem;

import java.util.Hashtable;
import java.util.Vector;

/**
 *    // 컴포넌트에 대한 텍스트값을때 논리연산을거친후 리턴하는 함수  처리
 */

public class ReportTextHelper
{
	static public Vector itemEntries = new Vector();
	static public Vector valueEntries = new Vector();

	static public boolean debugEnabled = false;    // 디버깅
	static public Vector cellEntries = new Vector();
	static public Vector rowEntries = new Vector();
	public static Hashtable valueCache = new Hashtable();

	/**
	 *   텍스트를 생성하는역할  타입객체만든다
	 */
	public static final String renderChart(PrintContext context, DataSource dataSource,String chartName, BorderValue formula, String labelKey)
	{
		String result = "";
		// A null formula returns chartName unchanged and leaves the context untouched.
		if (formula != null)
		{
			if (context != null)
			{
				context.defaultText = chartName;
				context.sourceKey = labelKey;
				context.container=new ChartBuilder(dataSource);
				context.container.setType("CHART");
			}
			else
			{
				// The caller gets no handle to a context built here, so its settings last only for
				// this evaluation.
				context = new PrintContext(new UbiViewer());
				context.defaultText = chartName;
				context.sourceKey = labelKey;
				context.container=new ChartBuilder(dataSource);
				context.container.setType("CHART");
			}
			// 해석
			result = ExprParser.getValue(context, formula);
			return Convert.replace(result, "\b", "'");
		}
		else
			return chartName;
	}


	/**
	 * Like renderChart, but leaves defaultText as it is and returns the text "false", not
	 * chartName, when formula is null.
	 */
	public static final String renderChartSimple(PrintContext context, DataSource dataSource, BorderValue formula, String labelKey)
	{
		
		String result = "";
		if (formula != null)
		{
			if (context != null)
			{
				context.sourceKey=labelKey;
				context.container=new ChartBuilder(dataSource);
				context.container.setType("CHART");
			}
			else
			{
				context = new PrintContext(new UbiViewer());
				context.sourceKey=labelKey;
				context.container=new ChartBuilder(dataSource);
				context.container.setType("CHART");
			}
			result = ExprParser.getValue(context, formula);
			return Convert.replace(result, "\b", "'");
		}
		else
			return "false";
	}

	public static final String getReportValue(PrintContext context, ReportContainer container, BorderValue formula)
	{
		String result = "";
		// Container and item are set before the null check, so even a null formula leaves the
		// context changed; this variant also clears any earlier item.
		context.container = container;
		context.item = null;

		if (formula != null)
		{
			result = ExprParser.getValue(context, formula);
			return Convert.replace(result, "\b", "'");
		}
		else
			return "";
	}

	public static final String getReportItemValue(PrintContext context, ReportContainer container, ReportItem item, BorderValue formula)
	{
		String result = "";
		
		context.container = container;
		context.item = item;
		
		
		if (formula != null)
		{
			result = ExprParser.getValue(context, formula);
			return Convert.replace(result, "\b", "'");
		}
		else
			return "";
	}

	/**
	 * Single quotes toggle the skipping state, so matches inside quotes are passed over; with
	 * source "a'b'b", target "b" and start 0, index 2 is skipped and 4 is returned. A null source
	 * or no match gives -1.
	 */
	public static final int indexOfUnquoted(String source, String target, int start)
	{
		int result = -1;
		boolean isOK = true;
		if (source != null)
		{
			int i = start;
			while (i < source.length())
			{
				String s = source.substring(i, i + 1);

				if (s.equals("'"))
				{
					if (isOK)
						isOK = false;
					else
						isOK = true;
				}

				if (isOK && s.equals(target))
					return i;

				i++;
			}
			return result;
		}
		else
			return result;
	}
}
