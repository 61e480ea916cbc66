package model;

import java.util.Arrays;

import app.expr.ExprParser;

/**
 * A sub-band rule of a band: type ("rowdelete" or "coldelete"), the ids of the items it covers
 * (comma separated) and the condition text, parsed once into an expression tree.
 */
public class LineProperty implements Cloneable {
	private String type;
	private String itemIds;
	private String content;
	private String[] columns;
	private BorderValue border;

	public LineProperty(String type, String itemIds, String content) {
		this.type = type == null ? "" : type;
		this.itemIds = itemIds == null ? "" : itemIds;
		this.content = content == null ? "" : content;
		String[] ids = this.itemIds.split(",");
		int n = 0;
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
			if (ids[i].length() > 0)
				ids[n++] = ids[i];
		}
		this.columns = new String[n];
		System.arraycopy(ids, 0, this.columns, 0, n);
		this.border = ExprParser.parse(this.content);
	}

	public String getType() {
		return type;
	}

	/** The item ids, as written in the form. */
	public String getItemIds() {
		return itemIds;
	}

	/** The item ids, one per element. */
	public String[] getColumns() {
		return columns;
	}

	/** The condition text. */
	public String getContent() {
		return content;
	}

	/** The parsed condition, or null when there is none. */
	public BorderValue getBorder() {
		return border;
	}

	/** True when both rules have the same type and cover the same set of items. */
	public boolean overlaps(LineProperty other) {
		if (other == null || !type.equals(other.type))
			return false;
		String[] a = (String[]) columns.clone();
		String[] b = (String[]) other.columns.clone();
		Arrays.sort(a);
		Arrays.sort(b);
		return Arrays.equals(a, b);
	}

	public Object clone() {
		try {
			LineProperty copy = (LineProperty) super.clone();
			copy.columns = (String[]) columns.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
