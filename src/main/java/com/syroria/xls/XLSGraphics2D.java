package com.syroria.xls;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Border;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.WorkbookUtil;

import util.ImageDecoder;
import util.ValueFormatter;

/**
 * The spreadsheet backend. Each drawItem is kept, with the look set before it (font, colours,
 * alignment, text direction, item type and format string, borders), as an item of the current
 * sheet; the pages of a sheet go down it one after the other. When the sheet is done, the
 * distinct left and right edges of its items become its column edges and the distinct top and
 * bottom edges its row edges (points), and each item fills the cells between its edges, merged:
 * a text or number cell, or a picture anchored on them. An item drawn later lies on top.
 */
public class XLSGraphics2D extends app.render.ItemGraphics2D {

	private static final HorizontalAlignment[] ALIGN = { HorizontalAlignment.LEFT,
			HorizontalAlignment.CENTER, HorizontalAlignment.RIGHT, HorizontalAlignment.JUSTIFY };
	private static final VerticalAlignment[] VALIGN = { VerticalAlignment.TOP,
			VerticalAlignment.CENTER, VerticalAlignment.BOTTOM };
	/**
	 * The value of a crosstab subtotal for Excel_NO_FOR: fsum(axis,col,row,members), the cell's
	 * column and row in the crosstab grid and the places of the members on that axis.
	 */
	private static final Pattern FORMULA = Pattern.compile(
			"f(sum|count|max|min|avg)\\((CRROW|CRCOLUMN),(\\d+),(\\d+),([\\d,]+)\\)");

	protected String itemtype;
	protected String formatstr;
	/** The sides of the cell border (BorderFactory.create); null for none. */
	protected Hashtable border;

	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	/** Empty text cells are left out (the _OMIT types). */
	private boolean omitEmpty;
	/** The items of the sheet: {int[] {left, top, right, bottom}, value, style}. */
	private Vector items = new Vector();
	/** The top of the current page on the sheet, and the lowest item edge so far. */
	private int top, bottom;
	private Hashtable styles = new Hashtable();

	public XLSGraphics2D(HSSFWorkbook workbook, boolean omitEmpty) {
		this.workbook = workbook;
		this.omitEmpty = omitEmpty;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public void setFormatstr(String formatstr) {
		this.formatstr = formatstr;
	}

	public void setBorder(Hashtable border) {
		this.border = border;
	}

	/**
	 * Writes the items of the current sheet, and starts a sheet of that name ("" or a name in
	 * use: Sheet n).
	 */
	public void newSheet(String name) {
		endSheet();
		if (name.length() == 0 || workbook.getSheet(WorkbookUtil.createSafeSheetName(name)) != null)
			name = "Sheet" + (workbook.getNumberOfSheets() + 1);
		sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name));
		top = bottom = 0;
	}

	/** The next page goes below the items drawn so far. */
	public void newPage() {
		top = bottom;
	}

	/** A text cell, or a number cell for the item type "Number" (as a saved document draws it). */
	public void drawItem(double x, double y, double w, double h, String value) {
		boolean number = "Number".equals(itemtype) && value != null && value.length() > 0;
		drawItem(x, y, w, h, number ? (Object) Double.valueOf(ValueFormatter.toNumber(value, formatstr, "")) : value);
	}

	/** A number cell (a Number), a text cell (a String) or a picture (an Image). */
	public void drawItem(double x, double y, double w, double h, Object value) {
		if (!(omitEmpty && "".equals(value))) {
			int[] box = { (int) Math.round(x), top + (int) Math.round(y), (int) Math.round(x + w),
					top + (int) Math.round(y + h) };
			bottom = Math.max(bottom, box[3]);
			items.add(new Object[] { box, value, value instanceof Image ? null : style() });
		}
		cellBackground = null;
	}

	public void drawPicture(double x, double y, double w, double h, Image image, int mode) {
		drawItem(x, y, w, h, (Object) image);
	}

	/** The style of the cell look set now, one per distinct look. */
	private HSSFCellStyle style() {
		Font f = getFont();
		boolean number = "Number".equals(itemtype) && formatstr != null && formatstr.length() > 0;
		String key = f + "," + underline + foreground + cellBackground + alignment + "," + verticalAlignment + ","
				+ textDirection + (number ? formatstr : "");
		String[] sides = { "T", "B", "L", "R" };
		Border[] b = new Border[4];
		for (int i = 0; i < 4 && border != null; i++) {
			b[i] = (Border) border.get(sides[i]);
			if (b[i] != null)
				key += sides[i] + b[i].getStyle() + "," + b[i].getWidth() + b[i].getColor();
		}
		HSSFCellStyle s = (HSSFCellStyle) styles.get(key);
		if (s != null)
			return s;
		s = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setFontName(f.getName());
		font.setFontHeightInPoints((short) f.getSize());
		font.setBold(f.isBold());
		font.setItalic(f.isItalic());
		if (underline)
			font.setUnderline(HSSFFont.U_SINGLE);
		if (foreground != null)
			font.setColor(color(foreground));
		s.setFont(font);
		s.setAlignment(ALIGN[Math.max(0, Math.min(alignment, 3))]);
		s.setVerticalAlignment(VALIGN[Math.max(0, Math.min(verticalAlignment, 2))]);
		s.setWrapText(true);
		if (textDirection != 0)
			s.setRotation((short) 0xFF);
		if (number)
			s.setDataFormat(workbook.createDataFormat().getFormat(formatstr));
		if (cellBackground != null) {
			s.setFillForegroundColor(color(cellBackground));
			s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (b[0] != null) {
			s.setBorderTop(borderStyle(b[0]));
			s.setTopBorderColor(color(b[0].getColor()));
		}
		if (b[1] != null) {
			s.setBorderBottom(borderStyle(b[1]));
			s.setBottomBorderColor(color(b[1].getColor()));
		}
		if (b[2] != null) {
			s.setBorderLeft(borderStyle(b[2]));
			s.setLeftBorderColor(color(b[2].getColor()));
		}
		if (b[3] != null) {
			s.setBorderRight(borderStyle(b[3]));
			s.setRightBorderColor(color(b[3].getColor()));
		}
		styles.put(key, s);
		return s;
	}

	/** The nearest colour of the workbook's palette. */
	private short color(Color c) {
		return workbook.getCustomPalette().findSimilarColor(c.getRed(), c.getGreen(), c.getBlue()).getIndex();
	}

	/** Border style 0 solid, 1 dashed, 2 dotted, 3 dash-dot; width in points. */
	private static BorderStyle borderStyle(Border b) {
		int w = b.getWidth();
		if (b.getStyle() == 1)
			return w > 1 ? BorderStyle.MEDIUM_DASHED : BorderStyle.DASHED;
		if (b.getStyle() == 2)
			return BorderStyle.DOTTED;
		if (b.getStyle() == 3)
			return w > 1 ? BorderStyle.MEDIUM_DASH_DOT : BorderStyle.DASH_DOT;
		return w >= 3 ? BorderStyle.THICK : w == 2 ? BorderStyle.MEDIUM : BorderStyle.THIN;
	}

	/** Writes the items of the current sheet into its cells. */
	public void endSheet() {
		if (sheet == null)
			return;
		int n = items.size();
		int[] xs = new int[2 * n];
		int[] ys = new int[2 * n];
		for (int i = 0; i < n; i++) {
			int[] box = box(i);
			xs[2 * i] = box[0];
			xs[2 * i + 1] = box[2];
			ys[2 * i] = box[1];
			ys[2 * i + 1] = box[3];
		}
		ArrayList cols = XLSSorter.getArrayList(xs);
		ArrayList rows = XLSSorter.getArrayList(ys);
		// a character of the default font is 7 pixels (5.25 points) wide
		for (int i = 0; i + 1 < cols.size(); i++)
			sheet.setColumnWidth(i, Math.min(255 * 256, (edge(cols, i + 1) - edge(cols, i)) * 1024 / 21));
		for (int i = 0; i + 1 < rows.size(); i++)
			sheet.createRow(i).setHeightInPoints(edge(rows, i + 1) - edge(rows, i));
		boolean[][] taken = new boolean[rows.size()][cols.size()];
		HSSFPatriarch patriarch = null;
		for (int i = n - 1; i >= 0; i--) {
			Object[] item = (Object[]) items.get(i);
			int[] box = (int[]) item[0];
			int c1 = index(cols, box[0]);
			int r1 = index(rows, box[1]);
			int c2 = Math.max(c1, index(cols, box[2]) - 1);
			int r2 = Math.max(r1, index(rows, box[3]) - 1);
			if (item[1] instanceof Image) {
				if (patriarch == null)
					patriarch = sheet.createDrawingPatriarch();
				patriarch.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) c1, r1, (short) (c2 + 1), r2 + 1),
						workbook.addPicture(ImageDecoder.png((Image) item[1]), Workbook.PICTURE_TYPE_PNG));
				continue;
			}
			if (taken[r1][c1])
				continue;
			for (int r = r1; r <= r2; r++)
				for (int c = c1; c <= c2; c++)
					if (taken[r][c])
						r2 = c2 = -1;
			if (r2 < 0) {
				r2 = r1;
				c2 = c1;
			}
			for (int r = r1; r <= r2; r++)
				for (int c = c1; c <= c2; c++) {
					taken[r][c] = true;
					sheet.getRow(r).createCell(c).setCellStyle((HSSFCellStyle) item[2]);
				}
			if (r2 > r1 || c2 > c1)
				sheet.addMergedRegionUnsafe(new CellRangeAddress(r1, r2, c1, c2));
			setValue(sheet.getRow(r1).getCell(c1), item[1], box, rows, cols);
		}
		items.clear();
	}

	private int[] box(int i) {
		return (int[]) ((Object[]) items.get(i))[0];
	}

	private static int edge(ArrayList edges, int i) {
		return ((Integer) edges.get(i)).intValue();
	}

	private static int index(ArrayList edges, int edge) {
		return Collections.binarySearch(edges, Integer.valueOf(edge));
	}

	private void setValue(HSSFCell cell, Object value, int[] box, ArrayList rows, ArrayList cols) {
		if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
			return;
		}
		String text = value == null ? "" : value.toString();
		Matcher m = FORMULA.matcher(text);
		if (!m.matches()) {
			cell.setCellValue(text);
			return;
		}
		// The members are the cells that many places away along the axis, counted among the
		// items of the same column (rows) or row (columns) as this one.
		boolean down = m.group(2).equals("CRROW");
		int at = Integer.parseInt(m.group(down ? 4 : 3));
		int[] edges = new int[items.size()];
		int k = 0;
		for (int i = 0; i < items.size(); i++) {
			int[] b = box(i);
			if (down ? b[0] == box[0] && b[2] == box[2] : b[1] == box[1] && b[3] == box[3])
				edges[k++] = down ? b[1] : b[0];
		}
		int[] line = new int[k];
		System.arraycopy(edges, 0, line, 0, k);
		ArrayList places = XLSSorter.getArrayList(line);
		int self = index(places, down ? box[1] : box[0]);
		String args = "";
		String[] members = m.group(5).split(",");
		for (int i = 0; i < members.length; i++) {
			int place = edge(places, self + Integer.parseInt(members[i]) - at);
			args += (i > 0 ? "," : "") + (down ? new CellReference(index(rows, place), cell.getColumnIndex())
					: new CellReference(cell.getRowIndex(), index(cols, place))).formatAsString();
		}
		cell.setCellFormula((m.group(1).equals("avg") ? "AVERAGE" : m.group(1).toUpperCase()) + "(" + args + ")");
	}
}
