package com.syroria.report.file;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import app.data.ChartBuilder;
import app.data.CrossTabComponent;
import app.data.DataComponent;
import app.data.MdcObject;
import app.data.ReportBand;
import app.data.ReportComponent;
import app.data.ReportContainer;
import app.data.VmdcComponent;
import app.error.ReportException;
import app.expr.ExprParser;
import app.util.PaperSize;
import app.util.UrlCodec;
import chart.plot.DataSource;
import com.syroria.report.preview.UbiViewer;
import com.syroria.report.repository.item.CRColumnItem;
import com.syroria.report.repository.item.CRDataItem;
import com.syroria.report.repository.item.CRHeaderItem;
import com.syroria.report.repository.item.CRRowItem;
import com.syroria.report.repository.item.CRSumHeaderItem;
import com.syroria.report.repository.item.CRSumItem;
import com.syroria.report.repository.item.CRTitleItem;
import com.syroria.report.repository.item.CellItem;
import com.syroria.report.repository.item.ReportItem;
import com.syroria.report.repository.item.TextItem;
import model.Band;
import model.Border;
import model.ColumnInfo;
import model.ItemContainer;
import model.LineProperty;
import model.MetaColumnSet;
import model.PageSetup;
import model.PrintContext;
import model.SqlScript;
import report.BaseDatasetInfo;
import report.DatasetInfo;
import report.SqlSource;

/**
 * Builds the form model (PrintContext) from the text of a .jrf form: XML, zlib-deflated in the
 * file. Sizes are in points; booleans are "true"/"false"; colours "#rrggbb". Every attribute is
 * optional.
 *
 * <pre>
 * &lt;Form subject="expr" charset=""&gt;
 *   &lt;PageSetup paper="A4" name orientation="Portrait|Landscape" paperwidth paperheight width height
 *              marginleft margintop marginright marginbottom resolution documentkey/&gt;
 *   &lt;Argument name="title"/&gt;
 *   &lt;Dataset id type="DB" charset datasource&gt;          (a DatasetInfo; type="UDS": a BaseDatasetInfo
 *                 with sourcetype url columns rowdelimiter columndelimiter trim, also a URL dataset)
 *     &lt;Prehandle id&gt;sql&lt;/Prehandle&gt;
 *     &lt;Select id objecttype objectname filter sort defaultname loadtime keys="A,B" editing
 *             postdeleteall&gt;  &lt;Column id name type text extra/&gt;  &lt;Sql&gt;sql&lt;/Sql&gt;  &lt;/Select&gt;
 *     &lt;Update ...&gt; as Select
 *   &lt;/Dataset&gt;
 *   &lt;ColumnSet ...&gt; as Select (the form's own datasets)   &lt;Profile ...&gt; as Select (always fetched)
 *   &lt;Script name="sqlPre|sqlPost"&gt;text&lt;/Script&gt;
 *   &lt;Report type id width height&gt;  the layout root, a component whose containers are the page
 *     header "PH", the main part "MP" (always the second) and the page footer "PF"
 * &lt;/Form&gt;
 * </pre>
 *
 * A component is a <code>Component</code> element (the root is <code>Report</code>): type "TABLE"
 * is a ReportBand as ReportBand.toXml writes it (id sqlid rx ry rwidth rheight ly bandsizecontrol
 * skiprow; LineProperty, Item, BItem and FItem children); "MDC" an MdcObject, "VMDC" a
 * VmdcComponent (rows from right to left), "SDC" a DataComponent, "CROSSTAB" a CrossTabComponent
 * (MdcColumn/SdcColumn children, filtereddata),
 * "CHART" a ChartBuilder (id sqlid rx ry rwidth rheight; charttype 1 bar, 2 line, 9 polygon;
 * category = the column naming each row's category; series = the value columns, a comma list;
 * format = the number format of the value labels, "#,##0.##"; lines = reference values, at most
 * three; label = an expression giving a category label's text, e.g. chartcategory() + ' ' +
 * sumCategory(); whitebackground), others a ReportComponent: id sqlid rx ry rwidth rheight flags, with
 * Container children. A data component's containers are "DH" (detail header), "GHn"/"GFn"
 * (group header/footer n) and "DA" (data rows), in layout order.
 * <p>
 * A <code>Container</code> (code id group y height width level count final visible
 * hidewhenempty suppress="COL,..."; in a crosstab, repeat on "CH" draws it on every page down,
 * repeatcolumnheader on "CM" the column headers on every page, repeatrowheader the row headers on
 * every slice) holds Item, Component, Band (name top width, with Item and Component children; in
 * "MP" each band is one more page) and nested Container (a section) elements.
 * <p>
 * An item (Item, BItem, FItem: type id x y width height value column columntype format itemtype
 * fontname fontstyle fontsize foreground background transparent halign valign visible editable
 * preview print thickness autofont linespace textdirection leftmargin rightmargin topmargin
 * bottommargin wordwrap autosize merge voicetitle) is a CellItem for type "CELL", a crosstab item
 * for the types CRHEADER, CRCOLUMN and CRROW (index = level, sort "NONE", "ASC" or "DESC"), CRDATA
 * and CRSUM (index = value number, crefitem and rrefitem as "CRCOLUMN0", "CRSUMHEADER1"),
 * CRSUMHEADER and CRTITLE (index, refitem), a TextItem otherwise. Its children are
 * <code>Border side="T|B|L|R|DU|DD" style width color</code> and
 * <code>Expr code="0"</code> (the expression text; code 0 is the value). Its other attributes:
 * <ul>
 * <li>underline, strike: the text is underlined, struck out (the Excel export underlines only).
 * <li>pageskip: where a band goes on on the next page, the item's value is not repeated there.
 * <li>autofit: the text is narrowed down to mintextwidth, then set a point smaller, until it fits.
 * <li>mintextwidth: the narrowest text width in percent (default 100: autofit only shrinks the font).
 * <li>htmlcode: the value is HTML, shown as its lines of text.
 * <li>printtype: "Form" draws only the item's background and borders, "Data" only its text (image export).
 * </ul>
 */
public class FormReader {
	private UbiViewer viewer;

	public FormReader(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** localeDesigner (the caller's designer setting) does not change how this format is read. */
	public FormReader(UbiViewer viewer, boolean localeDesigner) {
		this(viewer);
	}

	/** Parses the form text. */
	public PrintContext parse(String formText) throws Exception {
		Element form = new SAXBuilder().build(new StringReader(formText)).getRootElement();
		PrintContext ctx = new PrintContext(viewer);
		ctx.setSubject(form.getAttributeValue("subject", ""));
		ctx.setCharset(form.getAttributeValue("charset", ""));
		Element page = form.getChild("PageSetup");
		if (page != null)
			ctx.setPageSetup(readPageSetup(page));
		for (Iterator i = form.getChildren("Argument").iterator(); i.hasNext();) {
			ctx.getArguments().getNames().addElement(((Element) i.next()).getAttributeValue("name"));
			ctx.getArguments().getValues().addElement("");
		}
		for (Iterator i = form.getChildren("Dataset").iterator(); i.hasNext();)
			readDataset(ctx, (Element) i.next());
		readSets(form.getChildren("ColumnSet"), ctx.getColumnSets(), "");
		readSets(form.getChildren("Profile"), ctx.getDatasetProfiles(), "");
		for (Iterator i = form.getChildren("Script").iterator(); i.hasNext();) {
			Element script = (Element) i.next();
			ctx.getSqlScripts().put(script.getAttributeValue("name"), new SqlScript(script.getText()));
		}
		Element report = form.getChild("Report");
		if (report != null)
			ctx.setRenderer((ReportComponent) readComponent(report));
		return ctx;
	}

	/** Reads a zlib-deflated form file (text in the platform charset). */
	public PrintContext readFile(File file) throws IOException, ReportException {
		StringBuffer text = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file))));
		try {
			char[] buf = new char[8192];
			for (int n; (n = in.read(buf)) != -1;)
				text.append(buf, 0, n);
		} finally {
			in.close();
		}
		try {
			return parse(text.toString());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ReportException(e.toString());
		}
	}

	private PageSetup readPageSetup(Element e) {
		PageSetup page = new PageSetup();
		String paper = e.getAttributeValue("paper", "");
		page.setPaperKey(paper);
		page.setPaperName(e.getAttributeValue("name", paper));
		page.setOrientation(e.getAttributeValue("orientation", "Portrait"));
		page.setResolution(e.getAttributeValue("resolution", ""));
		page.setDocumentKey(e.getAttributeValue("documentkey", ""));
		int w = 0;
		int h = 0;
		if (!paper.equals("")) {
			PaperSize size = new PaperSize(paper);
			page.setPaperKey(size.getKey());
			w = (int) Math.round(size.getWidth());
			h = (int) Math.round(size.getHeight());
			if (!page.getOrientation().equals("Portrait")) {
				int t = w;
				w = h;
				h = t;
			}
		}
		page.setPaperWidth(num(e, "paperwidth", w));
		page.setPaperHeight(num(e, "paperheight", h));
		page.setMarginLeft(num(e, "marginleft", 0));
		page.setMarginTop(num(e, "margintop", 0));
		page.setMarginRight(num(e, "marginright", 0));
		page.setMarginBottom(num(e, "marginbottom", 0));
		page.setWidth(num(e, "width", page.getPaperWidth() - page.getMarginLeft() - page.getMarginRight()));
		page.setHeight(num(e, "height", page.getPaperHeight() - page.getMarginTop() - page.getMarginBottom()));
		return page;
	}

	private void readDataset(PrintContext ctx, Element e) {
		String id = e.getAttributeValue("id");
		String type = e.getAttributeValue("type", "DB");
		String charset = e.getAttributeValue("charset", "");
		String source = e.getAttributeValue("datasource");
		DatasetInfo info;
		if (type.equals("UDS")) {
			info = new BaseDatasetInfo(id, charset, source, e.getAttributeValue("sourcetype", ""),
					e.getAttributeValue("url", ""), e.getAttributeValue("columns", ""),
					e.getAttributeValue("rowdelimiter"), e.getAttributeValue("columndelimiter"),
					e.getAttributeValue("trim"));
			ctx.getServletDatasetInfos().put(id, info);
		} else {
			info = new DatasetInfo(id, type, charset, source);
		}
		ctx.getDatasetInfos().put(id, info);
		for (Iterator i = e.getChildren("Prehandle").iterator(); i.hasNext();) {
			Element sql = (Element) i.next();
			ctx.getPrehandleSqls(id).put(sql.getAttributeValue("id"), new SqlSource(sql.getText()));
		}
		readSets(e.getChildren("Select"), ctx.getSelectSets(id), id);
		readSets(e.getChildren("Update"), ctx.getUpdateSets(id), id);
	}

	/** Reads dataset descriptions into table (sqlId -> MetaColumnSet) of the dataset unit dbid. */
	private void readSets(List sets, Hashtable table, String dbid) {
		for (Iterator i = sets.iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			Vector columns = new Vector();
			for (Iterator c = e.getChildren("Column").iterator(); c.hasNext();) {
				Element col = (Element) c.next();
				columns.addElement(new ColumnInfo(col.getAttributeValue("id", ""), col.getAttributeValue("name", ""),
						col.getAttributeValue("type", "string"), col.getAttributeValue("text", ""),
						col.getAttributeValue("extra", "")));
			}
			String sqlId = e.getAttributeValue("id");
			MetaColumnSet set = new MetaColumnSet(sqlId, e.getAttributeValue("objecttype", ""),
					e.getAttributeValue("objectname", ""), e.getAttributeValue("filter", ""),
					e.getAttributeValue("sort", ""), e.getAttributeValue("defaultname", ""),
					e.getAttributeValue("loadtime", ""), commaList(e, "keys"), columns, flag(e, "editing", true),
					flag(e, "postdeleteall", false));
			set.setDbid(dbid);
			set.setSql(e.getChildText("Sql") == null ? "" : e.getChildText("Sql"));
			table.put(sqlId, set);
		}
	}

	private ReportContainer readComponent(Element e) {
		String type = e.getAttributeValue("type", "");
		String id = e.getAttributeValue("id", "");
		int rx = num(e, "rx", 0);
		int ry = num(e, "ry", 0);
		int rwidth = num(e, "rwidth", num(e, "width", 0));
		int rheight = num(e, "rheight", num(e, "height", 0));
		String sqlId = e.getAttributeValue("sqlid", "");
		if (type.equals("TABLE")) {
			ReportBand band = new ReportBand(type, id, rx, ry, rwidth, rheight, num(e, "ly", 0));
			band.setSqlId(sqlId);
			band.setContainer(viewer);
			band.setAutofont(flag(e, "bandsizecontrol", false));
			band.setSplittable(flag(e, "skiprow", false));
			for (Iterator i = e.getChildren("LineProperty").iterator(); i.hasNext();) {
				Element sub = (Element) i.next();
				band.addSubBand(new LineProperty(sub.getAttributeValue("type"), sub.getAttributeValue("itemids"), sub.getText()));
			}
			for (Iterator i = e.getChildren().iterator(); i.hasNext();) {
				Element child = (Element) i.next();
				if (child.getName().equals("Item"))
					band.addBodyItem(readItem(child));
				else if (child.getName().equals("BItem"))
					band.addFooterItem(readItem(child));
				else if (child.getName().equals("FItem"))
					band.addHeaderItem(readItem(child));
			}
			return band;
		}
		if (type.equals("CHART")) {
			ChartBuilder chart = new ChartBuilder(id, rx, ry, rwidth, rheight, new DataSource(num(e, "charttype", 1),
					rwidth, rheight, e.getAttributeValue("format", "#,##0.##"), e.getAttributeValue("lines", ""),
					e.getAttributeValue("label", ""), flag(e, "whitebackground", false)), e.getAttributeValue("category", ""),
					e.getAttributeValue("series", ""));
			chart.setSqlId(sqlId);
			chart.setContainer(viewer);
			return chart;
		}
		int flags = num(e, "flags", 0);
		ReportComponent component;
		if (type.equals("MDC"))
			component = new MdcObject(type, id, rx, ry, rwidth, rheight, flags, sqlId, null);
		else if (type.equals("VMDC"))
			component = new VmdcComponent(type, id, rx, ry, rwidth, rheight, flags, sqlId, null);
		else if (type.equals("SDC"))
			component = new DataComponent(type, id, rx, ry, rwidth, rheight, flags, sqlId, null);
		else if (type.equals("CROSSTAB")) {
			CrossTabComponent crossTab = new CrossTabComponent(type, id, rx, ry, rwidth, rheight, flags, sqlId, null,
					decodedTexts(e.getChildren("MdcColumn")), decodedTexts(e.getChildren("SdcColumn")));
			crossTab.setFiltered(flag(e, "filtereddata", true));
			component = crossTab;
		} else
			component = new ReportComponent(type, id, rx, ry, rwidth, rheight, flags, sqlId, null);
		component.setContainer(viewer);
		for (Iterator i = e.getChildren("Container").iterator(); i.hasNext();)
			component.addContainer(readContainer((Element) i.next(), component));
		return component;
	}

	private static Vector decodedTexts(List elements) {
		Vector texts = new Vector();
		for (Iterator i = elements.iterator(); i.hasNext();)
			texts.addElement(UrlCodec.decode(((Element) i.next()).getText()));
		return texts;
	}

	private ItemContainer readContainer(Element e, ReportComponent owner) {
		ItemContainer ic = new ItemContainer(e.getAttributeValue("code", ""), e.getAttributeValue("id", ""),
				e.getAttributeValue("group", ""), num(e, "y", 0), num(e, "height", 0), new Vector(), commaList(e, "suppress"),
				new Vector(), flag(e, "visible", true), flag(e, "hidewhenempty", false), false,
				e.getAttributeValue("group") != null, new Hashtable());
		ic.setWidth(num(e, "width", owner.getRwidth()));
		ic.setLevel(num(e, "level", 0));
		ic.setCount(num(e, "count", 0));
		ic.setFinal(flag(e, "final", false));
		ic.setRepeat(flag(e, "repeat", false), flag(e, "repeatcolumnheader", false), flag(e, "repeatrowheader", false));
		Vector items = new Vector();
		for (Iterator i = e.getChildren().iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (child.getName().equals("Item")) {
				items.addElement(readItem(child));
			} else if (child.getName().equals("Component")) {
				ic.addComponent(placed(readComponent(child), owner));
			} else if (child.getName().equals("Container")) {
				ic.addSection(readContainer(child, owner));
			} else if (child.getName().equals("Band")) {
				Band band = new Band(child.getAttributeValue("name", ""), num(child, "top", 0), num(child, "width", ic.getWidth()));
				Vector bandItems = new Vector();
				for (Iterator b = child.getChildren().iterator(); b.hasNext();) {
					Element part = (Element) b.next();
					if (part.getName().equals("Item"))
						bandItems.addElement(readItem(part));
					else if (part.getName().equals("Component"))
						band.addComponent(placed(readComponent(part), owner));
				}
				band.setItems(bandItems);
				ic.addBand(band);
			}
		}
		ic.setItems(items);
		return ic;
	}

	private static ReportContainer placed(ReportContainer component, ReportComponent owner) {
		component.setParent(owner);
		return component;
	}

	private ReportItem readItem(Element e) {
		String type = e.getAttributeValue("type", "COMMONTEXT");
		int x = num(e, "x", 0);
		int y = num(e, "y", 0);
		Point start = new Point(x, y);
		Point end = new Point(x + num(e, "width", 0), y + num(e, "height", 0));
		Color fg = color(e, "foreground", Color.black);
		Color bg = color(e, "background", Color.white);
		Font font = new Font(e.getAttributeValue("fontname", "Dialog"), num(e, "fontstyle", Font.PLAIN), num(e, "fontsize", 10));
		Hashtable exprs = new Hashtable();
		for (Iterator i = e.getChildren("Expr").iterator(); i.hasNext();) {
			Element expr = (Element) i.next();
			if (expr.getText().trim().length() > 0)
				exprs.put(expr.getAttributeValue("code"), ExprParser.parse(expr.getText()));
		}
		Hashtable borders = new Hashtable();
		for (Iterator i = e.getChildren("Border").iterator(); i.hasNext();) {
			Element b = (Element) i.next();
			borders.put(b.getAttributeValue("side"), new Border(num(b, "style", 0), num(b, "width", 1), color(b, "color", Color.black)));
		}
		String id = e.getAttributeValue("id", "");
		String value = e.getAttributeValue("value", "");
		boolean visible = flag(e, "visible", true);
		boolean transparent = flag(e, "transparent", false);
		int halign = num(e, "halign", 0);
		int valign = num(e, "valign", 0);
		boolean editable = flag(e, "editable", false);
		boolean preview = flag(e, "preview", true);
		boolean print = flag(e, "print", true);
		int thickness = num(e, "thickness", 0);
		String column = e.getAttributeValue("column", "");
		String columnType = e.getAttributeValue("columntype", "");
		String format = e.getAttributeValue("format", "");
		String itemtype = e.getAttributeValue("itemtype", "");
		int autofont = num(e, "autofont", 0);
		String direction = e.getAttributeValue("textdirection", "H");
		int lineSpace = num(e, "linespace", 0);
		ReportItem item;
		int index = num(e, "index", 0);
		String ref = e.getAttributeValue("refitem", "");
		if (type.equals("CRHEADER"))
			item = new CRHeaderItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, false,
					"", null, "", direction, borders, lineSpace);
		else if (type.equals("CRCOLUMN"))
			item = new CRColumnItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index,
					e.getAttributeValue("sort", "NONE"), false, "", null, "", direction, borders, lineSpace);
		else if (type.equals("CRROW"))
			item = new CRRowItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index,
					e.getAttributeValue("sort", "NONE"), false, "", null, "", direction, borders, lineSpace);
		else if (type.equals("CRDATA"))
			item = new CRDataItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index,
					e.getAttributeValue("crefitem", ""), e.getAttributeValue("rrefitem", ""), false, "", null, "", direction, borders, lineSpace);
		else if (type.equals("CRSUM"))
			item = new CRSumItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index,
					e.getAttributeValue("crefitem", ""), e.getAttributeValue("rrefitem", ""), false, "", null, "", direction, borders, lineSpace);
		else if (type.equals("CRSUMHEADER"))
			item = new CRSumHeaderItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index, ref, false,
					"", null, "", direction, borders, lineSpace);
		else if (type.equals("CRTITLE"))
			item = new CRTitleItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, index, ref, false,
					"", null, "", direction, borders);
		else if (type.equals("CELL"))
			item = new CellItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, false,
					"", null, "", direction, borders, lineSpace);
		else
			item = new TextItem(type, id, start, end, fg, exprs, visible, bg, transparent, value, font, halign, valign,
					editable, preview, print, thickness, 0, 0, column, columnType, format, itemtype, autofont, false,
					"", null, "", direction, borders, lineSpace);
		item.setUbiViewer(viewer);
		item.setLeftMargin(num(e, "leftmargin", 0));
		item.setRightMargin(num(e, "rightmargin", 0));
		item.setTopMargin(num(e, "topmargin", 0));
		item.setBottomMargin(num(e, "bottommargin", 0));
		item.setWordWrap(flag(e, "wordwrap", false));
		item.setAutosize(flag(e, "autosize", false));
		item.setIsMerge(flag(e, "merge", false));
		item.setBrivovikTitle(e.getAttributeValue("voicetitle", ""));
		item.setUnderlined(flag(e, "underline", false));
		item.setStrike(flag(e, "strike", false));
		item.setIsPageSkip(flag(e, "pageskip", false));
		item.setAutoFit(flag(e, "autofit", false));
		item.setMinTextWidth(num(e, "mintextwidth", 100));
		item.setHtmlCodeProc(flag(e, "htmlcode", false));
		item.setPrintType(e.getAttributeValue("printtype", ""));
		return item;
	}

	/** The trimmed, non-empty names of the comma list in attribute name. */
	private static Vector commaList(Element e, String name) {
		Vector list = new Vector();
		String[] names = e.getAttributeValue(name, "").split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i].trim().length() > 0)
				list.addElement(names[i].trim());
		}
		return list;
	}

	private static int num(Element e, String name, int def) {
		String v = e.getAttributeValue(name);
		return v == null || v.trim().equals("") ? def : Integer.parseInt(v.trim());
	}

	private static boolean flag(Element e, String name, boolean def) {
		String v = e.getAttributeValue(name);
		return v == null ? def : v.trim().equalsIgnoreCase("true");
	}

	private static Color color(Element e, String name, Color def) {
		String v = e.getAttributeValue(name);
		return v == null ? def : Color.decode(v.trim());
	}
}
