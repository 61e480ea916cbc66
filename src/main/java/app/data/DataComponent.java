package app.data;

import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.expr.ExprParser;

import com.syroria.report.repository.item.ReportItem;

import model.BorderValue;
import model.ItemContainer;
import model.MetaColumnSet;
import model.PrintContext;

/**
 * A data component: section containers (detail header "DH", group headers "GHn", data rows
 * "DA", group footers "GFn"; group 1 is the outermost) whose bands repeat over the rows of one
 * data source. It is the BandData of its bands: the values of the current row, the aggregates,
 * the group state and the items saved for a band that continues on the next page. As an SDC it
 * lays its containers out once, for the first row; MdcObject and VmdcComponent page the rows.
 */
public class DataComponent extends ReportComponent implements BandData {
	/** Space that the bands other than the final group footers leave free at the bottom of the area. */
	public int offset;
	protected String[][] rows = new String[0][];
	/** What is laid out, in order: the section container code and the data row of each entry. */
	protected Vector entryCodes = new Vector();
	protected Vector entryRows = new Vector();
	/** The next entry to lay out. */
	protected int cursor;
	/** The current data row, the code of its section container and the first row of the page. */
	protected int row;
	protected String code = "";
	protected int pageFirst;
	/** Where the band area starts on the current page: a page y, or a page x when sideways. */
	protected int areaTop;
	/** Items saved per band id for a band that continues on the next page. */
	protected Hashtable savedItems = new Hashtable();
	protected boolean changed;
	protected Hashtable groupFlags = new Hashtable();
	protected Hashtable prevValues = new Hashtable();
	/** Outer group value to its first and last page. */
	protected Hashtable groupPages = new Hashtable();

	public DataComponent() {
	}

	public DataComponent(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, flags, dataSourceId, items);
	}

	/** A copy with its own layout state, so that laying it out leaves this one as it is. */
	public Object clone() {
		DataComponent copy = (DataComponent) super.clone();
		copy.entryCodes = new Vector(entryCodes);
		copy.entryRows = new Vector(entryRows);
		copy.savedItems = new Hashtable(savedItems);
		copy.groupFlags = new Hashtable(groupFlags);
		copy.prevValues = new Hashtable(prevValues);
		copy.groupPages = new Hashtable(groupPages);
		return copy;
	}

	/** Adds a band to the section container at that position. */
	public void addBand(int containerIndex, ReportBand band) {
		band.setParent(this);
		getContainerAt(containerIndex).addComponent(band);
	}

	/**
	 * Reads the rows of the data source and lists the entries to lay out: for each row the group
	 * headers of the groups starting there, the row, then the footers of the groups ending there.
	 */
	public void bindData(PrintContext ctx) {
		super.bindData(ctx);
		rows = DataFetcher.getRowsOrCached(getId(), ctx, getSqlId(), null);
		if (rows == null)
			rows = new String[0][];
		entryCodes.clear();
		entryRows.clear();
		groupPages.clear();
		int levels = 0;
		while (groupColumn(levels + 1) != null)
			levels++;
		for (int r = 0; r < rows.length; r++) {
			for (int n = 1; n <= levels; n++) {
				if (r == 0 || differs(ctx, r - 1, groupColumns(n)))
					addEntry("GH" + n, r);
			}
			addEntry("DA", r);
			for (int n = levels; n >= 1; n--) {
				if (r == rows.length - 1 || differs(ctx, r, groupColumns(n)))
					addEntry("GF" + n, r);
			}
		}
	}

	private void addEntry(String code, int r) {
		if (getContainer(code) != null) {
			entryCodes.addElement(code);
			entryRows.addElement(Integer.valueOf(r));
		}
	}

	/** Rewinds to the first row; the bands no longer continue. */
	public void resetData(PrintContext ctx) {
		super.resetData(ctx);
		cursor = 0;
		row = 0;
		pageFirst = 0;
		code = "";
		savedItems.clear();
		groupFlags.clear();
		prevValues.clear();
		changed = false;
	}

	/** Lays the containers out once, one under the other, for the first row (SDC). */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, double scale, int extraX, int extraY) {
		int y = areaTop = startY + getRy();
		for (int i = 0; i < getContainerCount(); i++)
			y += place(ctx, g, getContainerAt(i), y, draw, scale, extraX + getRx(), false, this, null);
		setLastPage(true);
	}

	/**
	 * Lays out the detail header and then the entries from the cursor on, from pos towards limit
	 * (downwards, or right to left when sideways), until one does not fit or continues on the
	 * next page. Nothing once all are done.
	 */
	protected void layoutRows(PrintContext ctx, Graphics2D g, int pos, int limit, boolean draw, double scale, int extra, boolean sideways) {
		if (isLastPage())
			return;
		int first = cursor;
		// The page's first row is that of its first data row: a group footer on top of the page
		// belongs to a row of the previous page.
		row = pageFirst = cursor < entryRows.size() ? rowOf(Math.max(entryCodes.indexOf("DA", cursor), cursor)) : 0;
		code = "DH";
		// The merge cells that the bands keep pending, painted once the page is laid out.
		Hashtable merged = new Hashtable();
		int used = place(ctx, g, getContainer(code), pos, draw, scale, extra, sideways, this, merged);
		pos += sideways ? -used : used;
		while (cursor < entryCodes.size()) {
			code = (String) entryCodes.elementAt(cursor);
			row = rowOf(cursor);
			ItemContainer ic = getContainer(code);
			used = place(ctx, g, ic, pos, draw, scale, extra, sideways, this, merged);
			if (sideways ? pos - used < limit : pos + used > limit) {
				// An entry larger than an empty page is left out, or paging would never end.
				if (cursor == first)
					cursor++;
				break;
			}
			pos += sideways ? -used : used;
			String group = cell(ctx, row, groupColumn(1));
			int[] pages = (int[]) groupPages.get(group);
			if (pages == null)
				groupPages.put(group, new int[] { ctx.pageNumber, ctx.pageNumber });
			else
				pages[1] = ctx.pageNumber;
			if (continues(ic))
				break;
			cursor++;
		}
		setLastPage(cursor >= entryCodes.size());
		for (Enumeration e = merged.elements(); e.hasMoreElements();)
			((ReportItem) e.nextElement()).drawAtPrint(g, 0, 0, scale);
	}

	private int rowOf(int entry) {
		return ((Integer) entryRows.elementAt(entry)).intValue();
	}

	/** Lays out the bands of a container at pos and returns the space the container took. */
	private int place(PrintContext ctx, Graphics2D g, ItemContainer ic, int pos, boolean draw, double scale, int extra, boolean sideways, BandData data, Hashtable merged) {
		if (ic == null)
			return 0;
		int height = ic.getHeight();
		for (int i = 0; i < ic.getComponentCount(); i++) {
			if (!(ic.getComponent(i) instanceof ReportBand))
				continue;
			ReportBand band = (ReportBand) ic.getComponent(i);
			if (sideways)
				band.drawPageAt(ctx, g, pos, draw, data, scale, 0, extra);
			else
				band.drawPage(ctx, g, pos, draw, data, scale, extra, 0, false, merged);
		}
		int used = ic.getHeight();
		ic.setHeight(height);
		return used;
	}

	/** True when a band of the container continues on the next page. */
	private boolean continues(ItemContainer ic) {
		for (int i = 0; i < ic.getComponentCount(); i++) {
			if (ic.getComponent(i).overflow)
				return true;
		}
		return false;
	}

	/** The group column of group n, or null when there is no such group. */
	private String groupColumn(int n) {
		ItemContainer ic = getContainer("GH" + n);
		if (ic == null)
			ic = getContainer("GF" + n);
		return ic == null ? null : ic.getGroupColumn();
	}

	/** The group columns of groups 1 to n. */
	private Vector groupColumns(int n) {
		Vector columns = new Vector();
		for (int i = 1; i <= n; i++)
			columns.addElement(groupColumn(i));
		return columns;
	}

	/** True when rows r and r + 1 differ in one of the columns. */
	private boolean differs(PrintContext ctx, int r, Vector columns) {
		for (int i = 0; i < columns.size(); i++) {
			String column = (String) columns.elementAt(i);
			if (!cell(ctx, r, column).equals(cell(ctx, r + 1, column)))
				return true;
		}
		return false;
	}

	/** The first (or, forward, the last) row of the run around the current row that agrees in the columns. */
	private int groupEdge(PrintContext ctx, Vector columns, boolean forward) {
		int r = row;
		if (forward) {
			while (r < rows.length - 1 && !differs(ctx, r, columns))
				r++;
		} else {
			while (r > 0 && !differs(ctx, r - 1, columns))
				r--;
		}
		return r;
	}

	private String cell(PrintContext ctx, int r, String column) {
		return r < 0 || r >= rows.length ? "" : cell(rows[r], ctx.getMetaColumnSet(getSqlId()), column);
	}

	/** The value of the column of set in row, "" when there is none. */
	static String cell(String[] row, MetaColumnSet set, String column) {
		int c = set == null ? -1 : set.getColumnIndex(column);
		return c < 0 || c >= row.length || row[c] == null ? "" : row[c];
	}

	/**
	 * Aggregate of the expression over rows from to to: 1 sum, 2 count, 3 max, 4 min, 5 avg,
	 * 6 first, 7 last value. Values that are not numbers count as 0.
	 */
	private String aggregate(PrintContext ctx, BorderValue expr, int funcCode, int from, int to) {
		if (to < from)
			return funcCode == 6 || funcCode == 7 ? "" : "0";
		int current = row;
		BigDecimal sum = BigDecimal.ZERO;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		String first = null;
		String last = "";
		for (int r = from; r <= to && funcCode != 2; r++) {
			row = r;
			last = ExprParser.getValue(ctx, expr);
			if (first == null)
				first = last;
			double d = 0;
			try {
				d = Double.parseDouble(last.trim());
				sum = sum.add(new BigDecimal(last.trim()));
			} catch (NumberFormatException e) {
			}
			max = Math.max(max, d);
			min = Math.min(min, d);
		}
		row = current;
		switch (funcCode) {
		case 2:
			return "" + (to - from + 1);
		case 3:
			return "" + max;
		case 4:
			return "" + min;
		case 5:
			return sum.divide(BigDecimal.valueOf(to - from + 1), MathContext.DECIMAL64).stripTrailingZeros().toPlainString();
		case 6:
			return first;
		case 7:
			return last;
		default:
			return sum.stripTrailingZeros().toPlainString();
		}
	}

	public String getValue(PrintContext ctx, String identifier) {
		return getValue(ctx, identifier, 0);
	}

	/** A column of the row rowIndex rows after the current one, or another identifier. */
	public String getValue(PrintContext ctx, String column, int rowIndex) {
		MetaColumnSet set = ctx.getMetaColumnSet(getSqlId());
		if (set == null || set.getColumnIndex(column) < 0)
			return super.getValue(ctx, column);
		return cell(ctx, row + rowIndex, column);
	}

	/** The number of the current row on the page (pagerow). */
	public String getBandValue(PrintContext ctx) {
		return "" + (row - pageFirst + 1);
	}

	/**
	 * The aggregate over all rows when total is true, else over the rows of the current group in
	 * a group header or footer, else over the rows of the page up to the current one.
	 */
	public String getBorderValue(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		if (total)
			return aggregate(ctx, expr, funcCode, 0, rows.length - 1);
		if (code.startsWith("GH") || code.startsWith("GF")) {
			Vector columns = groupColumns(Integer.parseInt(code.substring(2)));
			return aggregate(ctx, expr, funcCode, groupEdge(ctx, columns, false), groupEdge(ctx, columns, true));
		}
		return aggregate(ctx, expr, funcCode, pageFirst, row);
	}

	/** The running sum of the expression from the first row to the current one (accumsum). */
	public String getBorderValueRaw(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		return aggregate(ctx, expr, 1, 0, row);
	}

	/** The running sum of the expression within the current group of the column cellPos (groupaccumsum). */
	public String getStringValue(PrintContext ctx, String cellPos, BorderValue expr, int funcCode, boolean total) {
		Vector columns = new Vector();
		columns.addElement(cellPos);
		return aggregate(ctx, expr, 1, groupEdge(ctx, columns, false), row);
	}

	/** The number of rows in the current group of the column, or the number of its groups when total is true. */
	public String getStringValue(PrintContext ctx, String column, boolean total) {
		Vector columns = new Vector();
		columns.addElement(column);
		if (rows.length == 0)
			return "0";
		if (!total)
			return "" + (groupEdge(ctx, columns, true) - groupEdge(ctx, columns, false) + 1);
		int count = 1;
		for (int r = 0; r < rows.length - 1; r++) {
			if (differs(ctx, r, columns))
				count++;
		}
		return "" + count;
	}

	public String getStringValueRaw(PrintContext ctx, String column, boolean total) {
		return getStringValue(ctx, column, total);
	}

	/** The page within the outer group with that value (grouppage), 0 when unknown. */
	public int getPageOf(PrintContext ctx, String groupValue) {
		int[] pages = (int[]) groupPages.get(groupValue);
		return pages == null ? 0 : ctx.pageNumber - pages[0] + 1;
	}

	/** The number of pages of the outer group with that value (grouptotalpage), 0 when unknown. */
	public int getPageTotalOf(PrintContext ctx, String groupValue) {
		int[] pages = (int[]) groupPages.get(groupValue);
		return pages == null ? 0 : pages[1] - pages[0] + 1;
	}

	public Vector getItems(String bandId) {
		return (Vector) savedItems.get(bandId);
	}

	public void setItems(String bandId, Vector items) {
		if (items == null)
			savedItems.remove(bandId);
		else
			savedItems.put(bandId, items);
	}

	public int getOffset() {
		return areaTop;
	}

	public boolean isDirty() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public Hashtable getFlags() {
		return groupFlags;
	}

	public Hashtable getPrevValues() {
		return prevValues;
	}
}
