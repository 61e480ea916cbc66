package app.brateto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;
import app.data.LayoutTest;
import app.printing.UrfExportTest;
import model.PrintContext;
import model.TextItem;

public class RuntimeReportTest {
	private static final String US = "\u001f", RS = "\u001e";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The base form: an empty data component "list" (DH and DA) in the main part. */
	private File baseForm() throws Exception {
		File dir = tmp.newFolder("form");
		new File(dir, "property").mkdir();
		Files.copy(new File("samples/property/commonitem.xml").toPath(), new File(dir, "property/commonitem.xml").toPath());
		String xml = "<Form><PageSetup paper=\"A4\" orientation=\"Portrait\" marginleft=\"30\" margintop=\"30\" marginright=\"30\" marginbottom=\"30\"/>"
				+ "<Report type=\"REPORT\" id=\"report\" width=\"535\" height=\"782\"><Container code=\"PH\" height=\"0\"/><Container code=\"MP\" y=\"0\" height=\"782\">"
				+ "<Component type=\"MDC\" id=\"list\" rx=\"0\" ry=\"0\" rwidth=\"300\" rheight=\"782\">"
				+ "<Container code=\"DH\" height=\"0\"/><Container code=\"DA\" height=\"0\"/></Component></Container></Report></Form>";
		CrossTabTest.writeJrf(new File(dir, "base.jrf"), xml);
		return dir;
	}

	/** Builds the report of the client type from src on the base form and exports it to URF. */
	private UbiDocument export(String clientType, String src) throws Exception {
		File out = new File(tmp.getRoot(), clientType + ".urf");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", baseForm().getPath() + "/", "base.jrf", "", "", "TYPE6");
		viewer.setExportParams("urf", out.getPath());
		viewer.isRuntimeReport = true;
		viewer.clientType = clientType;
		viewer.runtimeReportSrc = src;
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
		return UrfExportTest.load(out);
	}

	private static String record(String... fields) {
		return "N" + US + String.join(US, fields);
	}

	/** The width of the first item of the page with that text. */
	private static int widthOf(UbiDocument doc, int page, String text) {
		TextItem item = LayoutTest.textItem(doc, page, text);
		return item == null ? -1 : item.getWidth();
	}

	private static final String LAYOUT = String.join(RS, "L",
			record("type:STRING", "row:INT", "col:INT", "rowspan:INT", "colspan:INT", "text:STRING", "valueexpr:STRING"),
			record("widths", "", "", "", "", "1,1"),
			record("heights", "", "", "", "", "20,20,20"),
			record("head", "0", "0", "1", "2", "Fruit"),
			record("body", "0", "0", "1", "1", ""),
			record("body", "0", "1", "1", "1", ""),
			record("summ", "0", "0", "1", "1", "Total"),
			record("summ", "0", "1", "1", "1", "", "sum(:COL_1)"));

	/** Head, body and summary rows over the one data row of the data section. */
	@Test
	public void datasetDescriptionBecomesATableOverItsData() throws Exception {
		String data = String.join(RS, "D", record("COL_0:STRING", "COL_1:STRING"), record("Pear", "4"));
		UbiDocument doc = export("nexacro", "Dataset:" + LAYOUT + "Dataset:" + data);
		assertEquals(1, doc.getPageCount());
		assertEquals("Fruit\nPear\n4\nTotal\n4", doc.getItemText(1));
		// the head cell spans both columns of the 300 wide component
		assertEquals(300, widthOf(doc, 1, "Fruit"));
		assertEquals(150, widthOf(doc, 1, "Pear"));
	}

	/** An align value made only of spaces leaves the cell centred, as an empty one does. */
	@Test
	public void blankAlignmentKeepsTheCellCentred() throws Exception {
		String layout = String.join(RS, "L", record("type:STRING", "row:INT", "col:INT", "rowspan:INT", "colspan:INT", "text:STRING", "align:STRING"),
				record("widths", "", "", "", "", "1"), record("heights", "", "", "", "", "20,20"),
				record("head", "0", "0", "1", "1", "Fruit", "  "), record("body", "0", "0", "1", "1", ""));
		String data = String.join(RS, "D", record("COL_0:STRING"), record("Pear"));
		UbiDocument doc = export("nexacro", "Dataset:" + layout + "Dataset:" + data);
		assertEquals("Fruit\nPear", doc.getItemText(1));
		assertEquals(1, LayoutTest.textItem(doc, 1, "Fruit").getAlign());
	}

	@Test
	public void buildReportReturnsTheContextOrNullForAnUnknownComponent() throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", baseForm().getPath() + "/", "base.jrf", "", "", "TYPE2");
		DatasetReportBuilder builder = new DatasetReportBuilder();
		builder.setSource("Dataset:" + LAYOUT + "Dataset:D");
		PrintContext form = viewer.readForm("base.jrf", false);
		assertSame(form, builder.buildReport(form, "list"));
		assertNull(builder.buildReport(viewer.readForm("base.jrf", false), "none"));
	}

	/** Two sheets, one page each: a span, an OADate, a number format and sized columns and rows on the first. */
	@Test
	public void sheetJsonBecomesOnePagePerSheet() throws Exception {
		String json = "{\"sheetCount\":2,\"sheets\":{\"Sheet1\":{\"rowCount\":4,\"columnCount\":4,"
				+ "\"columns\":[null,{\"size\":64}],\"rows\":[null,{},{\"size\":30}],"
				+ "\"spans\":[{\"row\":1,\"col\":1,\"rowCount\":1,\"colCount\":2}],"
				+ "\"data\":{\"dataTable\":{\"1\":{\"1\":{\"value\":\"Title\"}},"
				+ "\"2\":{\"1\":{\"value\":\"/OADate(43831)/\",\"style\":{}},\"2\":{\"value\":1234.5,\"style\":{\"formatter\":\"#,##0.00\"}}}}}},"
				+ "\"Sheet2\":{\"rowCount\":3,\"columnCount\":3,\"data\":{\"dataTable\":{\"1\":{\"1\":{\"value\":\"Second\"}}}}}}}";
		UbiDocument doc = export("spreadjs", json);
		assertEquals(2, doc.getPageCount());
		// the sheets come in the order of the JSON object's keys
		int first = doc.getItemText(1).equals("Second") ? 2 : 1;
		assertEquals("Title\n2020/01/01\n1,234.50", doc.getItemText(first));
		assertEquals("Second", doc.getItemText(3 - first));
		// column 1 is 64 wide, the others keep 20; row 2 is 30 high
		assertEquals(84, widthOf(doc, first, "Title"));
		assertEquals(64, widthOf(doc, first, "2020/01/01"));
		assertEquals(30, LayoutTest.textItem(doc, first, "1,234.50").getHeight());
	}

	/** A cell with its own horizontal alignment still shows its OADate as a date and its number in its format; a date with a time shows its day. */
	@Test
	public void alignedCellsAndTimesKeepDateAndNumberFormat() throws Exception {
		String json = "{\"sheetCount\":1,\"sheets\":{\"Sheet1\":{\"rowCount\":4,\"columnCount\":4,\"data\":{\"dataTable\":{\"1\":{"
				+ "\"1\":{\"value\":\"/OADate(43831)/\",\"style\":{\"hAlign\":0}},\"2\":{\"value\":1234.5,\"style\":{\"hAlign\":0,\"formatter\":\"#,##0.00\"}}},"
				+ "\"2\":{\"1\":{\"value\":\"/OADate(43832.5)/\",\"style\":{}}}}}}}}";
		assertEquals("2020/01/01\n1,234.50\n2020/01/02", export("spreadjs", json).getItemText(1));
	}

	/** A sheet taller than the page but narrower shrinks to the page height, not beyond. */
	@Test
	public void tallSheetShrinksToThePage() throws Exception {
		String json = "{\"sheetCount\":1,\"sheets\":{\"Sheet1\":{\"rowCount\":50,\"columnCount\":4,"
				+ "\"data\":{\"dataTable\":{\"1\":{\"1\":{\"value\":\"Top\"}},\"48\":{\"2\":{\"value\":\"Bottom\"}}}}}}}";
		UbiDocument doc = export("spreadjs", json);
		// 48 rows of 20 scaled by 782/960: the last row ends at the foot of the 782 high page
		TextItem bottom = LayoutTest.textItem(doc, 1, "Bottom");
		assertEquals(782, bottom.getY() + bottom.getHeight());
		assertEquals(16, widthOf(doc, 1, "Top"));
	}

	/** The sheet's key order: plain ints by value, any other key after them, so a sort stays ordered. */
	@Test
	public void keysSortAsIntsBeforeOtherText() {
		Object[] keys = { "2", "x", "1" };
		Arrays.sort(keys, new SheetConverter().keyComparator);
		assertArrayEquals(new Object[] { "1", "2", "x" }, keys);
	}
}
