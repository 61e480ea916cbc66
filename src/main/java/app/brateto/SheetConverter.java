/*
 * Converts a spreadsheet described in JSON into positioned text items of a PrintContext. setJson
 * stores the JSON. fillReport calls parseCells, which builds one cell grid per entry under
 * "sheets" and fills the shared columnWidths and rowHeights fields; it then turns those sizes into
 * offsets, shrinks them to the page when needed, and adds one TextItem per non-covered cell inside
 * the margins. applyStyle, parseColor, parseBorder and formatDate turn each cell's value and style
 * into StyledCell fields, and colorByName, filled in the constructor, resolves color names. The
 * first sheet's items go into the container itself and each later sheet into a new Band.
 */
package app.brateto;

import model.Band;
import model.Border;
import model.ItemContainer;
import model.PageSetup;
import model.PrintContext;

import com.syroria.jdf.util.StrUtil;
import com.syroria.report.repository.item.TextItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class SheetConverter {

	/**
	 * Orders the row and column keys of a sheet's dataTable before parseCells walks them; it
	 * receives this converter when it is constructed.
	 */
	public IntegerStringComparator keyComparator= new IntegerStringComparator(this);
	/**
	 * Maps lowercase color names, including theme names with a numeric suffix such as "accent 1
	 * -25", to AWT colors. parseColor lowercases its input before looking here, so every key must
	 * stay lowercase.
	 */
	public Hashtable colorByName=new Hashtable();
	
	/**
	 * Fills colorByName once per instance. Hashtable.put keeps the last value for a repeated key,
	 * so adding a name again replaces its color.
	 */
	public SheetConverter() {
		// theme colors
		colorByName.put("background 1", Color.white);
		colorByName.put("background 1 80", Color.white);
		colorByName.put("background 1 60", Color.white);
		colorByName.put("background 1 40", Color.white);
		colorByName.put("background 1 -25", new Color(191,191,191));
		colorByName.put("background 1 -50", new Color(127,127,127));
		colorByName.put("text 1", Color.black);
		colorByName.put("text 1 80", new Color(204,204,204));
		colorByName.put("text 1 60", new Color(153,153,153));
		colorByName.put("text 1 40", new Color(102,102,102));
		colorByName.put("text 1 -25", Color.black);
		colorByName.put("text 1 -50", Color.black);
		colorByName.put("background 2", new Color(231,230,230));
		colorByName.put("background 2 80", new Color(249,251,250));
		colorByName.put("background 2 60", new Color(244,245,245));
		colorByName.put("background 2 40", new Color(240,241,240));
		colorByName.put("background 2 -25", new Color(174,173,172));
		colorByName.put("background 2 -50", new Color(119,113,113));
		colorByName.put("text 2", new Color(68,84,106));
		colorByName.put("text 2 80", new Color(214,221,228));
		colorByName.put("text 2 60", new Color(173,185,201));
		colorByName.put("text 2 40", new Color(133,151,175));
		colorByName.put("text 2 -25", new Color(51,64,81));
		colorByName.put("text 2 -50", new Color(34,43,54));
		colorByName.put("accent 1", new Color(91,155,213));
		colorByName.put("accent 1 80", new Color(222,235,246));
		colorByName.put("accent 1 60", new Color(190,215,238));
		colorByName.put("accent 1 40", new Color(156,195,229));
		colorByName.put("accent 1 -25", new Color(46,119,183));
		colorByName.put("accent 1 -50", new Color(31,79,122));
		colorByName.put("accent 2", new Color(237,125,49));
		colorByName.put("accent 2 80", new Color(251,230,215));
		colorByName.put("accent 2 60", new Color(247,204,174));
		colorByName.put("accent 2 40", new Color(244,177,133));
		colorByName.put("accent 2 -25", new Color(200,91,17));
		colorByName.put("accent 2 -50", new Color(133,61,11));
		colorByName.put("accent 3", new Color(165,165,165));
		colorByName.put("accent 3 80", new Color(236,236,236));
		colorByName.put("accent 3 60", new Color(218,218,218));
		colorByName.put("accent 3 40", new Color(200,200,200));
		colorByName.put("accent 3 -25", new Color(124,124,124));
		colorByName.put("accent 3 -50", new Color(82,82,82));
		colorByName.put("accent 4", new Color(255,192,0));
		colorByName.put("accent 4 80", new Color(254,243,205));
		colorByName.put("accent 4 60", new Color(254,230,154));
		colorByName.put("accent 4 40", new Color(254,217,103));
		colorByName.put("accent 4 -25", new Color(192,144,0));
		colorByName.put("accent 4 -50", new Color(128,96,0));
		colorByName.put("accent 5", new Color(68,114,196));
		colorByName.put("accent 5 80", new Color(217,227,242));
		colorByName.put("accent 5 60", new Color(180,199,231));
		colorByName.put("accent 5 40", new Color(142,172,219));
		colorByName.put("accent 5 -25", new Color(47,86,151));
		colorByName.put("accent 5 -50", new Color(31,58,101));
		colorByName.put("accent 6", new Color(112,173,71));
		colorByName.put("accent 6 80", new Color(227,239,218));
		colorByName.put("accent 6 60", new Color(199,223,180));
		colorByName.put("accent 6 40", new Color(171,208,143));
		colorByName.put("accent 6 -25", new Color(87,131,53));
		colorByName.put("accent 6 -50", new Color(58,88,35));

		// named colors
		colorByName.put("aliceblue", new Color(240,248,255));
		colorByName.put("antiquewhite", new Color(250,235,215));
		colorByName.put("aqua", new Color(0,255,255));
		colorByName.put("aquamarine", new Color(127,255,212));
		colorByName.put("azure", new Color(240,255,255));
		colorByName.put("beige", new Color(245,245,220));
		colorByName.put("bisque", new Color(255,228,196));
		colorByName.put("black", new Color(0,0,0));
		colorByName.put("blanchedalmond", new Color(255,235,205));
		colorByName.put("blue", new Color(0,0,255));
		colorByName.put("blueviolet", new Color(138,43,226));
		colorByName.put("brown", new Color(165,42,42));
		colorByName.put("burlywood", new Color(222,184,135));
		colorByName.put("cadetblue", new Color(95,158,160));
		colorByName.put("chartreuse", new Color(127,255,0));
		colorByName.put("chocolate", new Color(210,105,30));
		colorByName.put("coral", new Color(255,127,80));
		colorByName.put("cornflowerblue", new Color(100,149,237));
		colorByName.put("cornsilk", new Color(255,248,220));
		colorByName.put("crimson", new Color(220,20,60));
		colorByName.put("cyan", new Color(0,255,255));
		colorByName.put("darkblue", new Color(0,0,139));
		colorByName.put("darkcyan", new Color(0,139,139));
		colorByName.put("darkgoldenrod", new Color(184,134,11));
		colorByName.put("darkgray", new Color(169,169,169));
		colorByName.put("darkgreen", new Color(0,100,0));
		colorByName.put("darkkhaki", new Color(189,183,107));
		colorByName.put("darkmagenta", new Color(139,0,139));
		colorByName.put("darkolivegreen", new Color(85,107,47));
		colorByName.put("darkorange", new Color(255,140,0));
		colorByName.put("darkorchid", new Color(153,50,204));
		colorByName.put("darkred", new Color(139,0,0));
		colorByName.put("darksalmon", new Color(233,150,122));
		colorByName.put("darkseagreen", new Color(143,188,143));
		colorByName.put("darkslateblue", new Color(72,61,139));
		colorByName.put("darkslategray", new Color(47,79,79));
		colorByName.put("darkturquoise", new Color(0,206,209));
		colorByName.put("darkviolet", new Color(148,0,211));
		colorByName.put("deeppink", new Color(255,20,147));
		colorByName.put("deepskyblue", new Color(0,191,255));
		colorByName.put("dimgray", new Color(105,105,105));
		colorByName.put("dodgerblue", new Color(30,144,255));
		colorByName.put("firebrick", new Color(178,34,34));
		colorByName.put("floralwhite", new Color(255,250,240));
		colorByName.put("forestgreen", new Color(34,139,34));
		colorByName.put("fuchsia", new Color(255,0,255));
		colorByName.put("gainsboro", new Color(220,220,220));
		colorByName.put("ghostwhite", new Color(248,248,255));
		colorByName.put("gold", new Color(255,215,0));
		colorByName.put("goldenrod", new Color(218,165,32));
		colorByName.put("gray", new Color(128,128,128));
		colorByName.put("green", new Color(0,128,0));
		colorByName.put("greenyellow", new Color(173,255,47));
		colorByName.put("honeydew", new Color(240,255,240));
		colorByName.put("hotpink", new Color(255,105,180));
		colorByName.put("indianred", new Color(205,92,92));
		colorByName.put("indigo", new Color(75,0,130));
		colorByName.put("ivory", new Color(255,255,240));
		colorByName.put("khaki", new Color(240,230,140));
		colorByName.put("lavender", new Color(230,230,250));
		colorByName.put("lavenderblush", new Color(255,240,245));
		colorByName.put("lawngreen", new Color(124,252,0));
		colorByName.put("lemonchiffon", new Color(255,250,205));
		colorByName.put("lightblue", new Color(173,216,230));
		colorByName.put("lightcoral", new Color(240,128,128));
		colorByName.put("lightcyan", new Color(224,255,255));
		colorByName.put("lightgoldenrodyellow", new Color(250,250,210));
		colorByName.put("lightgray", new Color(211,211,211));
		colorByName.put("lightgreen", new Color(144,238,144));
		colorByName.put("lightpink", new Color(255,182,193));
		colorByName.put("lightsalmon", new Color(255,160,122));
		colorByName.put("lightseagreen", new Color(32,178,170));
		colorByName.put("lightskyblue", new Color(135,206,250));
		colorByName.put("lightslategray", new Color(119,136,153));
		colorByName.put("lightsteelblue", new Color(176,196,222));
		colorByName.put("lightyellow", new Color(255,255,224));
		colorByName.put("lime", new Color(0,255,0));
		colorByName.put("limegreen", new Color(50,205,50));
		colorByName.put("linen", new Color(250,240,230));
		colorByName.put("magenta", new Color(255,0,255));
		colorByName.put("maroon", new Color(128,0,0));
		colorByName.put("mediumaquamarine", new Color(102,205,170));
		colorByName.put("mediumblue", new Color(0,0,205));
		colorByName.put("mediumorchid", new Color(186,85,211));
		colorByName.put("mediumpurple", new Color(147,112,219));
		colorByName.put("mediumseagreen", new Color(60,179,113));
		colorByName.put("mediumslateblue", new Color(123,104,238));
		colorByName.put("mediumspringgreen", new Color(0,250,154));
		colorByName.put("mediumturquoise", new Color(72,209,204));
		colorByName.put("mediumvioletred", new Color(199,21,133));
		colorByName.put("midnightblue", new Color(25,25,112));
		colorByName.put("mintcream", new Color(245,255,250));
		colorByName.put("mistyrose", new Color(255,228,225));
		colorByName.put("moccasin", new Color(255,228,181));
		colorByName.put("navajowhite", new Color(255,222,173));
		colorByName.put("navy", new Color(0,0,128));
		colorByName.put("oldlace", new Color(253,245,230));
		colorByName.put("olive", new Color(128,128,0));
		colorByName.put("olivedrab", new Color(107,142,35));
		colorByName.put("orange", new Color(255,165,0));
		colorByName.put("orangered", new Color(255,69,0));
		colorByName.put("orchid", new Color(218,112,214));
		colorByName.put("palegoldenrod", new Color(238,232,170));
		colorByName.put("palegreen", new Color(152,251,152));
		colorByName.put("paleturquoise", new Color(175,238,238));
		colorByName.put("palevioletred", new Color(219,112,147));
		colorByName.put("papayawhip", new Color(255,239,213));
		colorByName.put("peachpuff", new Color(255,218,185));
		colorByName.put("peru", new Color(205,133,63));
		colorByName.put("pink", new Color(255,192,203));
		colorByName.put("plum", new Color(221,160,221));
		colorByName.put("powderblue", new Color(176,224,230));
		colorByName.put("purple", new Color(128,0,128));
		colorByName.put("red", new Color(255,0,0));
		colorByName.put("rosybrown", new Color(188,143,143));
		colorByName.put("royalblue", new Color(65,105,225));
		colorByName.put("saddlebrown", new Color(139,69,19));
		colorByName.put("salmon", new Color(250,128,114));
		colorByName.put("sandybrown", new Color(244,164,96));
		colorByName.put("seagreen", new Color(46,139,87));
		colorByName.put("seashell", new Color(255,245,238));
		colorByName.put("sienna", new Color(160,82,45));
		colorByName.put("silver", new Color(192,192,192));
		colorByName.put("skyblue", new Color(135,206,235));
		colorByName.put("slateblue", new Color(106,90,205));
		colorByName.put("slategray", new Color(112,128,144));
		colorByName.put("snow", new Color(255,250,250));
		colorByName.put("springgreen", new Color(0,255,127));
		colorByName.put("steelblue", new Color(70,130,180));
		colorByName.put("tan", new Color(210,180,140));
		colorByName.put("teal", new Color(0,128,128));
		colorByName.put("thistle", new Color(216,191,216));
		colorByName.put("tomato", new Color(255,99,71));
		colorByName.put("turquoise", new Color(64,224,208));
		colorByName.put("violet", new Color(238,130,238));
		colorByName.put("wheat", new Color(245,222,179));
		colorByName.put("white", new Color(255,255,255));
		colorByName.put("whitesmoke", new Color(245,245,245));
		colorByName.put("yellow", new Color(255,255,0));
		colorByName.put("yellowgreen", new Color(154,205,50));
	}
	
	/**
	 * Formats -1000 with a two-section pattern and parses the cells of a converter whose JSON was
	 * never set; neither result is used.
	 */
	public final static void main(String[] args) {
		DecimalFormat df = new DecimalFormat("#,##0.00; (#,##0.00)");
		long d=-1000;
		String rs = df.format(d);
		SheetConverter sc=new SheetConverter();
		TableCell[][][] cells = sc.parseCells();
	}
	
	
	/**
	 * Raw JSON that parseCells reads on every call, so fillReport reparses it each time rather
	 * than reusing a grid.
	 */
	String json = "";
	/**
	 * Sets the sheet JSON to convert.
	 * @param json
	 */
	public final void setJson(String json) {
		this.json = json;
	}
	
	
	
	/**
	 * Per-sheet sizes, indexed [sheet][column] and [sheet][row]. parseCells allocates and fills
	 * them and fillReport reads them, so they always hold the most recently parsed JSON.
	 */
	int[][] columnWidths=null, rowHeights=null;
	/**
	 * Font family used for every cell: addTextItem falls back to it and applyStyle replaces any
	 * parsed family with it.
	 */
	String fontName="굴림";
	/**
	 * Number of rows and columns at each edge of a sheet that fillReport leaves out of the size
	 * sums, the offsets and the cell loop.
	 */
	int margin=1;
	/**
	 * Lays out each sheet inside the page of pc and returns the same pc. JSON must be set first,
	 * because this method indexes the grid from parseCells and the sizes that call leaves in
	 * columnWidths and rowHeights. Cells are placed by cumulative offsets, so a cell's width is
	 * the distance between the offset at its first column and the offset one past its last spanned
	 * column.
	 */
	public final PrintContext fillReport(PrintContext pc) {
		TableCell[][][] cells = parseCells();
		PageSetup pageSetup=pc.getPageSetup();
		int pageWidth = pageSetup.getWidth();
		int pageHeight = pageSetup.getHeight();
		int rowSum = 0, colSum = 0, len = 0, sc =0, ec=0, sr=0, er=0; 
		int[] offsetX = null;
		int[] offsetY = null;
		Band band = null;

		double scaleW = 0, scaleH = 0;
		ItemContainer itemContainer = null;
		Vector items = null;
		// Items of the first sheet go into this container, and each later sheet becomes a Band as
		// wide as it.
		itemContainer = pc.getRenderer().getContainer("MP");
		int bandWidth = itemContainer.getWidth();
		
		for (int k = 0; k < cells.length; k++) {
			rowSum = 0;
			colSum = 0;
			// With margin 1 the interior columns run from 1 to length-2. For widths [20,30,40,20],
			// len is 2, sc is 1, ec is 3 and colSum is 30+40=70.
			len = columnWidths[k].length-margin*2;
			sc = margin;
			ec = margin+len;
			for(int j=sc; j<ec; j++){
				colSum += columnWidths[k][j];
			}
			len = rowHeights[k].length-margin*2;
			sr = margin;
			er = margin+len;
			for (int j = sr; j < er; j++) {
				rowSum += rowHeights[k][j];
			}
			
			scaleW = 1;
			scaleH = 1;

			// shrink to the page when the sheet does not fit
			if (pageWidth < colSum || pageHeight < rowSum) {
				// One factor for both axes keeps the aspect ratio. A 500x700 page with colSum 1000
				// and rowSum 700 gives min(0.5, 1.0) = 0.5, so every width and height is halved.
				scaleW=scaleH=Math.min(pageWidth/(double)colSum, pageHeight/(double)rowSum);
			}

			offsetX = new int[columnWidths[k].length];
			offsetY = new int[rowHeights[k].length];

			if(scaleW!=1) {
				// Offsets are rounded from a running double sum instead of summing rounded sizes,
				// so rounding error does not build up across many columns.
				double sumW = 0.0, sumH =0.0;
				for(int j=sc; j < ec+1; j++){
					offsetX[j] = (int) Math.round(sumW);
					sumW += (columnWidths[k][j])*scaleW;
				}
				for(int j=sr; j < er+1; j++){
					offsetY[j] = (int) Math.round(sumH);
					sumH += (rowHeights[k][j])*scaleH;
				}
			}
			else {
				int sumW = 0;
				int sumH = 0;
				// The loop runs to ec inclusive so that offsetX[ec] holds the right edge of the
				// last interior column. For widths [20,30,40,20] it gives offsetX[1]=0,
				// offsetX[2]=30 and offsetX[3]=70.
				for (int j = sc; j < ec + 1; j++) {
					offsetX[j] = sumW;
					sumW += columnWidths[k][j];
				}
				for (int j = sr; j < er + 1; j++) {
					offsetY[j] = sumH;
					sumH += (rowHeights[k][j]);
				}
			}

			// The first sheet needs no Band, so band stays null then and is used only in the else
			// branch below.
			if (k > 0) {
				band = new Band(bandWidth);
				itemContainer.addBand(band);
			}
			items = new Vector();
			// Skips the margin row and column on every side. A null entry is an empty cell and a
			// SizedCell is covered by a span, so only anchor cells produce items.
			for (int j = 1; j < cells[k].length-1; j++) {
				for (int p = 1; p < cells[k][j].length-1; p++) {
					if (cells[k][j][p] == null || cells[k][j][p] instanceof SizedCell) {
						continue;
					}
					StyledCell sCell = (StyledCell)cells[k][j][p];
					// set position and size from the span
					sCell.x = offsetX[sCell.column];
					sCell.y = offsetY[sCell.row];
					// A span reaches the offset one past its last covered index. With the widths
					// above, a cell at column 1 with columnSpan 2 gets x=0 and width
					// offsetX[3]-offsetX[1]=70.
					sCell.width = offsetX[sCell.column+sCell.columnSpan] - sCell.x; 
					sCell.height = offsetY[sCell.row+sCell.rowSpan] - sCell.y;
					addTextItem(pc, items, sCell);
				}
			}
			
			if (k == 0) {
				// The whole list for this sheet is handed over at once, with items in row-major
				// order of the loops above.
				itemContainer.setItems(items);
			} else {
				band.setItems(items);
			}
		}
		
		return pc;
	}
	
	/**
	 * Wraps one laid-out cell in a TextItem that covers its rectangle, copies its colors, text,
	 * alignment, flags and borders, and appends it to items.
	 */
	private void addTextItem(PrintContext pc, Vector items, StyledCell sCell) {
		
		Font font = sCell.font;
		// Cells whose style gave no usable font string get the default family, plain, at size 8.
		if (font == null) {
			font = new Font(fontName, Font.PLAIN, 8);
		}
		TextItem textItem = new TextItem("TEXT", "", new Point(sCell.x, sCell.y), new Point(sCell.x+sCell.width, sCell.y+sCell.height),
				sCell.foreground, new Hashtable(), true, sCell.background, sCell.transparent, sCell.text, font,
				sCell.horizontalAlign, sCell.verticalAlign, sCell.bold, sCell.italic, false, -1,0,0, "", "", "", "",
				0, false, "", new Hashtable(), "", "H", new Hashtable(), 3);
		textItem.setUbiViewer(pc.viewer);
		// Starts from the item's own border properties and overwrites only the sides the cell
		// defines, so a side with a null Border keeps what makeBorderProperties returned.
		Hashtable borderProps = textItem.makeBorderProperties();
		if (sCell.topBorder != null) {
			borderProps.put("T", sCell.topBorder);
		}
		if (sCell.bottomBorder != null) {
			borderProps.put("B", sCell.bottomBorder);
		}
		if (sCell.leftBorder != null) {
			borderProps.put("L", sCell.leftBorder);
		}
		if (sCell.rightBorder != null) {
			borderProps.put("R", sCell.rightBorder);
		}
		textItem.setBorderProps(borderProps);
		// Every item gets an inner margin of 1 on all four sides, whatever the cell style says.
		textItem.setLeftMargin(1);
		textItem.setRightMargin(1);
		textItem.setTopMargin(1);
		textItem.setBottomMargin(1);
		textItem.setWordWrap(sCell.wrap);
		items.add(textItem);
	}

	/**
	 * Builds one TableCell grid per sheet, indexed [sheet][row][column] and sized by the sheet's
	 * rowCount and columnCount, and refills columnWidths and rowHeights. Spans are applied before
	 * data so that values landing on covered positions can be redirected to their anchor. Any
	 * exception, such as a missing count or an index outside the grid, is printed and ends
	 * parsing; the grids built so far are returned and later sheets stay null.
	 */
	public final TableCell[][][] parseCells() {
		if (StrUtil.isNull(this.json)) {
			return null;
		}
		String data = this.json;
		Object obj = null;
		TableCell[][][] cells = null;
		try {
			// json-simple parses into JSONObject, a HashMap, so the key order below is not the
			// order in the text.
			obj = new org.json.simple.parser.JSONParser().parse(data);
			
			org.json.simple.JSONObject jsonObj = (org.json.simple.JSONObject)obj;
			obj = null;
			int sheetCount = 0;
			
			if (jsonObj.get("sheetCount") != null) {
				sheetCount = new Integer(jsonObj.get("sheetCount").toString()).intValue(); 
			}
			
			org.json.simple.JSONObject sheetObj = (org.json.simple.JSONObject)jsonObj.get("sheets");
			obj = sheetObj.keySet().toArray();
			Object[] keys = (Object[])obj;
			obj = null;
			// The sheet count used is the number of keys under "sheets". Sheet index i, and with
			// it the output order, follows HashMap key order.
			sheetCount = keys.length;
			cells = new TableCell[sheetCount][][];
			columnWidths = new int[sheetCount][];
			rowHeights = new int[sheetCount][];
			for (int i=0; i < keys.length; i++) {
				
				org.json.simple.JSONObject sheetNObj = (org.json.simple.JSONObject)sheetObj.get(keys[i]);
				
				int columnCount, rowCount;
				columnCount = rowCount = 0; 
				
				// Both counts are required. A missing one throws a NullPointerException, which the
				// outer catch absorbs.
				columnCount = new Integer(sheetNObj.get("columnCount").toString()).intValue(); 
				rowCount = new Integer(sheetNObj.get("rowCount").toString()).intValue(); 
				columnWidths[i] = new int[columnCount];
				rowHeights[i] = new int[rowCount];
				int colWidth = 0, rowHeight = 0;
				// Every column and row defaults to 20 until readSizes overrides the entries that
				// carry a size.
				for (int j=0; j < columnWidths[i].length; j++) {
					columnWidths[i][j] = 20;
					colWidth += columnWidths[i][j];
				}
				for (int j=0; j < rowHeights[i].length; j++) {
					rowHeights[i][j] = 20;
					rowHeight += rowHeights[i][j];
				}
				
				if (sheetNObj.get("columns") != null) {
					colWidth = readSizes((org.json.simple.JSONArray)sheetNObj.get("columns"), columnWidths[i]);
				}
				
				if (sheetNObj.get("rows") != null) {
					rowHeight = readSizes((org.json.simple.JSONArray)sheetNObj.get("rows"), rowHeights[i]);
				}

				cells[i] = new TableCell[rowCount][columnCount];
				Object spanObj = null;
				int col, row, rowSpan, columnSpan;
				
				// Each span entry names its anchor by row and col and its extent by rowCount and
				// colCount.
				if ((spanObj = sheetNObj.get("spans")) != null) {
					org.json.simple.JSONArray spanArr = (org.json.simple.JSONArray)spanObj;
					obj = null;
					org.json.simple.JSONObject spanItem = null;
					for (int j=0; j < spanArr.size(); j++) {
						spanItem = (org.json.simple.JSONObject)spanArr.get(j);
						
						col = new Integer(spanItem.get("col").toString()).intValue();
						row = new Integer(spanItem.get("row").toString()).intValue();
						columnSpan = new Integer(spanItem.get("colCount").toString()).intValue();
						rowSpan = new Integer(spanItem.get("rowCount").toString()).intValue();
						
						StyledCell tableCell = null;
						// An anchor that already exists keeps its row and column and only has its
						// span updated.
						if (cells[i][row][col] == null) {
							tableCell = new StyledCell(this);
							
							cells[i][row][col] = tableCell;
							cells[i][row][col].column = col;
							cells[i][row][col].row = row;
						}
						cells[i][row][col].columnSpan = columnSpan;
						cells[i][row][col].rowSpan = rowSpan;
						// All covered positions share one SizedCell. A span at row 2, col 3 with
						// rowCount 2 and colCount 2 marks (2,4), (3,3) and (3,4), which leaves
						// (2,3) as the StyledCell anchor.
						if (rowSpan > 1 || columnSpan > 1) {
							// covered cells point back to the spanning cell
							SizedCell tableCell2 = new SizedCell(this);
							tableCell2.anchorColumn = col;
							tableCell2.anchorRow = row;
							for (int r = row; r < row+rowSpan; r++) {
								for (int c = col; c < col+columnSpan; c++) {
									if (r == row && c == col) {
										continue;
									}
									cells[i][r][c] = tableCell2;
								}
							}
						}
					}
				}

				Object dataObj = null;
				org.json.simple.JSONObject dataObj2 = null;
				int rowIdx, colIdx;

				// dataTable is an object keyed by row index. Its values are objects keyed by
				// column index, and each of those holds a cell's value and style.
				if ((dataObj = sheetNObj.get("data")) != null) {
					dataObj2 = (org.json.simple.JSONObject)dataObj;
					if ((dataObj = dataObj2.get("dataTable")) != null) {
						org.json.simple.JSONObject dataTableObj = (org.json.simple.JSONObject)dataObj;
						// Sort by key order
						Object[] rowKeys = dataTableObj.keySet().toArray();
						Arrays.sort(rowKeys, keyComparator);
						obj = null;
						org.json.simple.JSONObject rowObj = null;
						org.json.simple.JSONObject cellObj = null;
	
						for (rowIdx = 0; rowIdx < rowKeys.length; rowIdx++) {
							rowObj = (org.json.simple.JSONObject)dataTableObj.get(rowKeys[rowIdx]);
							if (rowObj == null) {
								continue;
							}
							Object[] colKeys = rowObj.keySet().toArray();
							Arrays.sort(colKeys, keyComparator);
							obj = null;
							for (colIdx = 0; colIdx < colKeys.length; colIdx++) {
								cellObj = (org.json.simple.JSONObject)rowObj.get(colKeys[colIdx]);
								if (cellObj == null) {
									continue;
								}
								// The keys are the indexes themselves. A non-numeric key throws
								// NumberFormatException and ends parsing through the outer catch.
								row = new Integer(rowKeys[rowIdx].toString()).intValue();
								col = new Integer(colKeys[colIdx].toString()).intValue();
								StyledCell tableCell = null;
								// A key on a covered position resolves to its anchor, so its value
								// and style merge into the spanning cell.
								if (cells[i][row][col] != null) {
									if (cells[i][row][col] instanceof SizedCell) {
										SizedCell tableCell2 = (SizedCell)cells[i][row][col];
										tableCell = (StyledCell)cells[i][tableCell2.anchorRow][tableCell2.anchorColumn];
									} else {
										tableCell = (StyledCell)cells[i][row][col];
									}
								} else {
									tableCell = new StyledCell(this);

									tableCell.row = row;
									tableCell.column = col;
									cells[i][row][col] = tableCell;
								}
								// Applying to an existing cell changes only what cellObj's value
								// and style lead to; other fields keep their earlier values.
								applyStyle(cellObj, tableCell);
							}
						} 
					}
				}
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}
		return cells;
	}

	/** Takes each entry's size (column width or row height) from the sheet's array into sizes; returns their sum. */
	private int readSizes(org.json.simple.JSONArray arr, int[] sizes) {
		int sum = 0;
		for (int j=0; j < sizes.length; j++) {
			// Entries past the end of the array, or without a size, keep their default. Sizes of
			// length 3 with [{size:64},{}] become [64,20,20] and the sum is 104. A size must be a
			// JSON number, and array entries beyond sizes.length are ignored.
			org.json.simple.JSONObject entry = j < arr.size() ? (org.json.simple.JSONObject)arr.get(j) : null;
			if (entry != null && entry.get("size") != null) {
				sizes[j] = ((Number)entry.get("size")).intValue();
			}
			sum += sizes[j];
		}
		return sum;
	}

	/**
	 * Copies a JSON cell's value and style into tableCell and returns it, or returns null when
	 * tableCell is null. A value counts as a number for alignment and formatting in one of two
	 * ways: it is a JSON number and hAlign is given, or its text parses as a double and hAlign is
	 * absent.
	 */
	public final StyledCell applyStyle(org.json.simple.JSONObject jsonObj, StyledCell tableCell) {
		if (tableCell == null) {
			return null;
		}
		String value = "";
		org.json.simple.JSONObject styleObj = null;
		// Without a value key the cell text stays as it was, and value stays empty for the checks
		// below.
		if (jsonObj.get("value") != null) {
			value = jsonObj.get("value").toString();
			tableCell.text = value;
		}
		if (jsonObj != null && jsonObj.get("style") != null) {

			styleObj = (org.json.simple.JSONObject)jsonObj.get("style");

			boolean alignNumber = false;
			boolean formatNumber = false;
			String sv = "";
			// An explicit hAlign takes the place of automatic alignment. Only a JSON number, not
			// numeric text, is then passed to the formatter.
			if (styleObj.get("hAlign") != null) {
				tableCell.horizontalAlign = (new Integer(styleObj.get("hAlign").toString())).intValue();
				// the alignment is given, but a number still takes its format and an OADate its date
				formatNumber = jsonObj.get("value") instanceof Number;
				// "/OADate(" is eight characters long, so the substring is the text between it and
				// the first ')'. For example, "/OADate(42.5)/" passes "42.5" to formatDate.
				if (value.indexOf("/OADate(") == 0) {
					tableCell.text = formatDate(value.substring(8, value.indexOf(')')));
				}
			} else {
				// Without hAlign, any text that Double.valueOf accepts, such as "12" or "-3.5",
				// gets alignment 2 and can be formatted. Other text keeps its current alignment.
				try {
					double dv = Double.valueOf(value).doubleValue();
					tableCell.horizontalAlign = 2;
					alignNumber = true;
					formatNumber = true;
				} catch(Exception e) {}
				sv = "";
				if (value.indexOf("/OADate(") == 0) {
					sv = formatDate(value.substring(8, value.indexOf(')')));
					value = sv;
					tableCell.text = sv;
					tableCell.horizontalAlign = 2;
					alignNumber = true;
				}
			}
			if (styleObj.get("vAlign") != null) {
				tableCell.verticalAlign = (new Integer(styleObj.get("vAlign").toString())).intValue();
			}
			if (styleObj.get("backColor") != null) {
				// A color that parseColor cannot resolve leaves the cell transparent over white; a
				// resolved color makes it opaque.
				tableCell.background = parseColor(styleObj.get("backColor").toString());
				if (tableCell.background == null) {
					tableCell.transparent = true;
					tableCell.background = Color.white;
				} else {
					tableCell.transparent = false;
				}
			}
			if (styleObj.get("foreColor") != null) {
				// An unresolved foreground falls back to black.
				tableCell.foreground = parseColor(styleObj.get("foreColor").toString());
				if (tableCell.foreground == null) {
					tableCell.foreground = Color.black;
				}
			}
			Object borderObj = null;
			// parseBorder updates the cell's existing Border for each side present, so a later
			// data entry for the same anchor adjusts that border rather than replacing it.
			if ((borderObj = styleObj.get("borderLeft")) != null) {
				tableCell.leftBorder = parseBorder(tableCell.leftBorder, (org.json.simple.JSONObject)borderObj);
			}

			if ((borderObj = styleObj.get("borderRight")) != null) {
				tableCell.rightBorder = parseBorder(tableCell.rightBorder, (org.json.simple.JSONObject)borderObj);
			}
			if ((borderObj = styleObj.get("borderTop")) != null) {
				tableCell.topBorder = parseBorder(tableCell.topBorder, (org.json.simple.JSONObject)borderObj);
			}
			if ((borderObj = styleObj.get("borderBottom")) != null) {
				tableCell.bottomBorder = parseBorder(tableCell.bottomBorder, (org.json.simple.JSONObject)borderObj);
			}
			if (styleObj.get("font") != null) {
				String fontString = styleObj.get("font").toString(); // "normal normal 400 13.333332824707031px sans-serif"
				if (!StrUtil.isNull(fontString)) {
					// The tokens before "px" are read: the last one is the pixel size and the
					// earlier ones set the style. "px" must appear after the first character, with
					// at least two tokens before it, or the font stays unset.
					int pxIdx = fontString.indexOf("px");
					if (pxIdx > 0) {
						String[] fontArr = fontString.substring(0, pxIdx).split(" ");
						if (fontArr.length > 1) {
							int nStyle = Font.PLAIN, nSize = 10;
							// Only "italic" and "700" change the style, and either one combined
							// with the other gives BOLD+ITALIC. Tokens such as "normal" and "400"
							// leave it plain.
							for(int j = 0; j < fontArr.length-1; j++) {
								if ("italic".equalsIgnoreCase(fontArr[j])) {
									if (nStyle == Font.BOLD) {
										nStyle = Font.BOLD + Font.ITALIC;
									} else {
										nStyle = Font.ITALIC;
									}
								} else if ("700".equalsIgnoreCase(fontArr[j])) {
									if (nStyle == Font.ITALIC) {
										nStyle = Font.BOLD + Font.ITALIC;
									} else {
										nStyle = Font.BOLD;
									}
								}
							}
							try {
								// Pixels convert to points at 96 per inch: 13.333332824707031px
								// gives 13.333/96*72 = 10.0, which rounds to 10. An unparsable
								// size keeps 10.
								nSize = (int)Math.round(Double.valueOf(fontArr[fontArr.length-1]).doubleValue()/96d*72d);
							} catch(Exception e) {
							}
							fontString = fontString.substring(pxIdx+2).trim();
							if (StrUtil.isNull(fontString)) {
								fontString = fontName;
							}
							// always use the default font
							fontString = fontName;
							// The point size is then scaled again by 0.75, so 10 becomes
							// round(7.5) = 8.
							nSize = (int)Math.round(nSize*0.75);
							tableCell.font = new Font(fontString, nStyle, nSize);
						}
					}
				}
			}
			if (styleObj.get("textDecoration") != null) {
				String deco = styleObj.get("textDecoration").toString();
				// numeric decoration code
				try {
					// These flags are only set here, never cleared, and they reach the TextItem
					// separately from the font style. Non-numeric text is ignored by the catch.
					switch(new Integer(deco)){
					case 1:
					case 5:
						tableCell.bold = true;
						break;
					case 2:
					case 6:
						tableCell.italic = true;
						break;
					case 3:
					case 7:
						tableCell.bold = true;
						tableCell.italic = true;
						break;
					case 4:
						break;
					}
				} catch(Exception e) {}
			}
			if (styleObj.get("formatter") != null) {
				String formatter = styleObj.get("formatter").toString();
				// Formatting runs only for values counted as numbers above. On failure the stack
				// trace is printed and the text keeps the raw value.
				if (!StrUtil.isNull(formatter) && formatNumber) {
					try {
						java.text.DecimalFormat df;
						double v = Double.valueOf(value).doubleValue();
						value = "";
						// Three or more sections keep the first two, while exactly two keep only
						// the first. "#,##0.00;(#,##0.00);0" becomes "#,##0.00;(#,##0.00)", and a
						// value of 1234.5 then prints as "1,234.50".
						String[] format = formatter.split(";");
						if (format.length > 2) {
							formatter = format[0] + ";" + format[1];
						} else {
							formatter = format[0];
						}
						df = new java.text.DecimalFormat(formatter);
						tableCell.text = String.valueOf(df.format(v));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (styleObj.get("wordWrap") != null) {
				String wrap = styleObj.get("wordWrap").toString();
				if (!StrUtil.isNull(wrap)) {
					// Any non-empty value other than "true", in any letter case, turns wrapping
					// off. An empty value leaves the flag as it was.
					if ("true".equalsIgnoreCase(wrap)) {
						tableCell.wrap = true;
					} else {
						tableCell.wrap = false;
					}
				}
			}
		}
		return tableCell;
	}

	/**
	 * Turns an OADate day count into "yyyy/MM/dd" text, or "" for an empty argument. A string that
	 * Double cannot parse throws NumberFormatException to the caller.
	 */
	public final String formatDate(String str) {
		// str is a day count since 1899-12-30; a fraction (the time of day) is dropped
		if (StrUtil.isNull(str)) {
			return "";
		}
		long t = 60000*60*24; // milliseconds per day
		// longValue truncates toward zero, so "42.9" counts 42 days, that is 42 * 86,400,000 ms.
		long time = t * new Double(str).longValue();
		time += (long)(t * 0d);
		Calendar gc = Calendar.getInstance();
		Date date;
		// clear() zeroes every field, including milliseconds, before set() runs. Calendar months
		// count from zero, so 11 is December. Calendar.getInstance uses the JVM's default time
		// zone.
		gc.clear();
		gc.set(1899, 11, 30, 0, 0, 0);
		date = gc.getTime();
		date = new Date(date.getTime()+time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		str = sdf.format(date);
		return str;
	}

	/**
	 * Resolves a color first by case-insensitive name in colorByName, then by the three integers
	 * inside the first parentheses. It returns null for empty input or any other form, such as hex
	 * text.
	 */
	private Color parseColor(String colorString) {
		Color color = null;
		if (StrUtil.isNull(colorString)) {
			return color;
		}
		Object cv = null;
		if ((cv = colorByName.get(colorString.toLowerCase())) != null) {
			return (Color)cv;
		} 
		
		// "(r, g, b)" form
		if (colorString.indexOf('(') >= 0 && colorString.indexOf(')') > 0) {
			// Only the first three components are read, so "rgba(10, 20, 30, 0.5)" gives
			// Color(10,20,30). Fewer than three components, or one that is not an integer, throws
			// to the caller.
			String colorName = colorString.substring(colorString.indexOf('(')+1, colorString.indexOf(')'));
			String[] colors = colorName.split(",");
			int r = Integer.parseInt(colors[0].trim());
			int g = Integer.parseInt(colors[1].trim());
			int b = Integer.parseInt(colors[2].trim());
			color = new Color(r, g, b);
		}
		return color;
	}

	/**
	 * Updates border from a JSON side object, creating it when it is null, and returns it; null
	 * input returns null. An absent color or style key leaves that property untouched, as does a
	 * color that does not resolve.
	 */
	private Border parseBorder(Border border, org.json.simple.JSONObject o) {
		if (o == null) {
			return null;
		}
		if (border == null) {
			border = new Border();
		}
		if (o.get("color") != null) {
			Color color = parseColor(o.get("color").toString());
			if (color != null) {
				border.setColor(color);
			}
		}
		if (o.get("style") != null) {
			String style = o.get("style").toString();
			if (StrUtil.isNull(style)) {
				border.setStyle(-1);
			} else {
				try {
					int n = Integer.valueOf(style).intValue();
					// Numeric codes map to a style and width pair: for example, 8 gives style 2
					// width 2 and 12 gives style 3 width 2. Any unlisted number gets style 0 width
					// 1, while empty or non-numeric text sets style -1 without changing the width.
					switch(n) {
					case 1:
					case 6:
						border.setStyle(0);
						border.setWidth(1);
						break;
					case 2:
						border.setStyle(0);
						border.setWidth(2);
						break;
					case 5:
						border.setStyle(0);
						border.setWidth(2);
						break;
						
					case 9:
					case 11:
						border.setStyle(3);
						border.setWidth(1);
						break;
					case 10:
					case 12:
					case 13:
						border.setStyle(3);
						border.setWidth(2);
						break;
					case 4:
					case 7:
						border.setStyle(1);
						border.setWidth(1);
						break;
					case 3:
						border.setStyle(2);
						border.setWidth(1);
						break;
					case 8:
						border.setStyle(2);
						border.setWidth(2);
						break;
					default:
						border.setStyle(0);
						border.setWidth(1);
					}
				} catch(Exception e) {
					// not a number
					border.setStyle(-1);
				}
			}
		}
		return border;
	}
}
