package model;

import java.util.Vector;

import app.util.ListHelper;

/**
 * One level of a crosstab axis (a column, row or value item): the expression (field name), its
 * flags and sort ("ASC", "DESC", anything else keeps the order of first appearance), the value of
 * every data row (values) and the distinct values built from them.
 */
public class CrossTabDim {
	private String expression;
	private boolean hidden;
	private boolean sumHeader;
	private boolean sumFirst;
	private String sort;
	private Vector values;
	private Vector distinctValues;

	public CrossTabDim(String expression, boolean hidden, boolean sumHeader, boolean sumFirst,
			String sort) {
		this.expression = expression;
		this.hidden = hidden;
		this.sumHeader = sumHeader;
		this.sumFirst = sumFirst;
		this.sort = sort;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getSort() {
		return sort;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean hasSumHeader() {
		return sumHeader;
	}

	public boolean isSumFirst() {
		return sumFirst;
	}

	/** One value per data row. */
	public Vector getValues() {
		return values;
	}

	public void setValues(Vector values) {
		this.values = values;
	}

	/** The distinct values, or null when the level has none. */
	public Vector getDistinctValues() {
		return distinctValues;
	}

	public void setDistinctValues(Vector distinctValues) {
		this.distinctValues = distinctValues;
	}

	/** Builds the distinct values of values, sorted by sort. */
	public void buildDistinct() {
		Vector distinct = new Vector();
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				Object v = values.elementAt(i);
				if (!distinct.contains(v))
					distinct.addElement(v);
			}
		}
		distinctValues = ListHelper.sort(distinct, sort);
	}

	/** The 1-based position of the value of row rowIndex among the distinct values (0 if absent). */
	public int getPosition(int rowIndex) {
		if (values == null || distinctValues == null || rowIndex < 0 || rowIndex >= values.size())
			return 0;
		return distinctValues.indexOf(values.elementAt(rowIndex)) + 1;
	}
}
