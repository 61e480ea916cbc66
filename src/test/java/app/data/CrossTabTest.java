package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import app.printing.TextExportTest;
import app.printing.UrfExportTest;

public class CrossTabTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** REGION, PRODUCT, QUARTER, AMOUNT, unsorted; E P1 Q1 comes twice. */
	public static final String ROWS = "W^tP3^tQ2^t4^nE^tP2^tQ1^t5^nE^tP1^tQ2^t20^nW^tP1^tQ2^t7^nE^tP1^tQ1^t10^nW^tP3^tQ1^t3^nE^tP1^tQ1^t1";

	private static String item(String type, String id, int x, int y, int w, int h, String attrs) {
		return "<Item type=\"" + type + "\" id=\"" + id + "\" x=\"" + x + "\" y=\"" + y + "\" width=\"" + w + "\" height=\"" + h + "\" " + attrs + "/>";
	}

	/**
	 * A form whose crosstab (attributes attrs) has REGION and PRODUCT on rows, with a subtotal per
	 * region and a grand total, QUARTER on columns with a total, and sum(:AMOUNT) in the cells; the
	 * subtotals come first (above, left) or last; the title band and the headers repeat. It is
	 * exported to URF through UbiViewer; the saved document is loaded back and its pages returned,
	 * one text a line joined by '|'.
	 */
	private String[] export(String attrs, boolean sumFirst) throws Exception {
		File dir = temp.newFolder();
		writeForm(dir, attrs, sumFirst);
		File urf = new File(dir, "out.urf");
		TextExportTest.export(dir, "sample.jrf", "s#\"" + ROWS + "\"#", "", "urf", urf);
		UbiDocument doc = UrfExportTest.load(urf);
		String[] pages = new String[doc.getPageCount()];
		for (int p = 0; p < pages.length; p++)
			pages[p] = doc.getItemText(p + 1).replace('\n', '|');
		return pages;
	}

	/** Writes that form into dir as sample.jrf, with property/commonitem.xml (its rows: ROWS). */
	public static void writeForm(File dir, String attrs, boolean sumFirst) throws Exception {
		String sum = "column=\"sum(:DATA)\"";
		int first = sumFirst ? 20 : 0;
		String xml = "<Form><PageSetup paper=\"A4\"/><Dataset id=\"s\" type=\"DB\"><Select id=\"s\"><Column name=\"REGION\"/><Column name=\"PRODUCT\"/>"
				+ "<Column name=\"QUARTER\"/><Column name=\"AMOUNT\"/></Select></Dataset>"
				+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\" height=\"0\"/><Container code=\"MP\" height=\"400\">"
				+ "<Component type=\"CROSSTAB\" id=\"ct\" sqlid=\"s\" " + attrs + ">"
				+ "<Container code=\"CH\" height=\"20\" repeat=\"true\">" + item("COMMONTEXT", "title", 0, 0, 200, 20, "value=\"Sales\"") + "</Container>"
				+ "<Container code=\"CM\" y=\"20\" height=\"80\" repeatcolumnheader=\"true\" repeatrowheader=\"true\">"
				+ item("CRHEADER", "corner", 0, 0, 100, 20, "value=\"Region\"")
				+ item("CRCOLUMN", "quarter", 100 + 3 * first, 0, 60, 20, "column=\":QUARTER\" index=\"0\" sort=\"ASC\"")
				+ item("CRSUMHEADER", "quarterTotal", 160 - 3 * first, 0, 60, 20, "value=\"All\" index=\"0\" refitem=\"CRCOLUMN0\"")
				+ item("CRROW", "region", 0, 20, 50, 20, "column=\":REGION\" index=\"0\" sort=\"ASC\"")
				+ item("CRROW", "product", 50, 20 + first, 50, 20, "column=\":PRODUCT\" index=\"1\" sort=\"ASC\"")
				+ item("CRSUMHEADER", "regionSub", 50, 40 - first, 50, 20, "value=\"Sub\" index=\"1\" refitem=\"CRROW1\"")
				+ item("CRSUMHEADER", "total", 0, 60, 100, 20, "value=\"Total\" index=\"0\" refitem=\"CRROW0\"")
				+ item("CRDATA", "amount", 100, 20, 60, 20, "column=\"sum(:AMOUNT)\" itemtype=\"Number\" index=\"0\" crefitem=\"CRCOLUMN0\" rrefitem=\"CRROW1\"")
				+ item("CRSUM", "s1", 160, 20, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRROW1\"")
				+ item("CRSUM", "s2", 100, 40, 60, 20, sum + " crefitem=\"CRCOLUMN0\" rrefitem=\"CRSUMHEADER1\"")
				+ item("CRSUM", "s3", 160, 40, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRSUMHEADER1\"")
				+ item("CRSUM", "s4", 100, 60, 60, 20, sum + " crefitem=\"CRCOLUMN0\" rrefitem=\"CRSUMHEADER0\"")
				+ item("CRSUM", "s5", 160, 60, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRSUMHEADER0\"")
				+ "</Container><Container code=\"CF\" y=\"100\" height=\"0\"/></Component></Container>"
				+ "<Container code=\"PF\" y=\"400\" height=\"0\"/></Report></Form>";
		writeForm(dir, xml);
	}

	/** Writes the form xml into dir as sample.jrf, with a property/commonitem.xml of no properties. */
	public static void writeForm(File dir, String xml) throws Exception {
		new File(dir, "property").mkdir();
		FileOutputStream common = new FileOutputStream(new File(dir, "property/commonitem.xml"));
		common.write("<Common/>".getBytes());
		common.close();
		writeJrf(new File(dir, "sample.jrf"), xml);
	}

	/** Writes the form xml zlib-deflated into the file, as a .jrf holds it. */
	public static void writeJrf(File jrf, String xml) throws Exception {
		DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(jrf));
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Every combination of region and product (P3 in E, P2 in W without data), the two E P1 Q1
	 * rows summed, subtotals and totals after their rows. Each row starts with its (empty) title;
	 * a row header is drawn once its rows are done.
	 */
	@Test
	public void everyCombinationWithSubtotalsLast() throws Exception {
		String[] pages = export("filtereddata=\"false\" rwidth=\"300\" rheight=\"400\"", false);
		assertEquals(1, pages.length);
		assertEquals("Sales|Region|Q1|Q2|All||P1|11|20|31||P2|5||5||P3|||0||E|Sub|16|20|36"
				+ "||P1||7|7||P2|||0||P3|3|4|7||W|Sub|3|11|14||Total|19|31|50", pages[0]);
	}

	/** Only the products each region has, subtotals and totals before their rows and columns. */
	@Test
	public void onlyCombinationsInTheDataWithSubtotalsFirst() throws Exception {
		String[] pages = export("rwidth=\"300\" rheight=\"400\"", true);
		assertEquals(1, pages.length);
		assertEquals("Sales|Region|All|Q1|Q2||Sub|36|16|20||P1|31|11|20||E|P2|5|5|"
				+ "||Sub|14|3|11||P1|7||7||W|P3|7|3|4||Total|50|19|31", pages[0]);
	}

	/**
	 * A crosstab 200 wide and 100 high: the columns that do not fit go to a next slice, the rows
	 * that do not fit to a next page (three pages of three slices); the title band and the column
	 * headers repeat on each page, the corner and the row headers on each page and slice, and a row
	 * header is drawn with each page's part of its rows.
	 */
	@Test
	public void pageBreaksDownAndSlicesAcross() throws Exception {
		String[] pages = export("filtereddata=\"false\" rwidth=\"200\" rheight=\"100\"", false);
		assertEquals(9, pages.length);
		assertEquals("Sales|Region|Q1||P1|11||P2|5||P3||E", pages[0]);
		assertEquals("Region|Q2||P1|20||P2|||P3||E", pages[1]);
		assertEquals("Region|All||P1|31||P2|5||P3|0|E", pages[2]);
		assertEquals("Sales|Region|Q1||E|Sub|16||P1|||P2||W", pages[3]);
		assertEquals("Region|All||E|Sub|36||P1|7||P2|0|W", pages[5]);
		assertEquals("Sales|Region|Q1||P3|3||W|Sub|3||Total|19", pages[6]);
		assertEquals("Region|All||P3|7||W|Sub|14||Total|50", pages[8]);
	}

	/**
	 * Rows banded by REGION (an SdcColumn, closed in after the attributes) from a caller's table
	 * where two rows have no region: they read as an empty region, and the rows after them stay.
	 */
	@Test
	public void rowsWithoutABandValueKeepTheRowsAfterThem() throws Exception {
		File dir = temp.newFolder();
		writeForm(dir, "filtereddata=\"false\" rwidth=\"300\" rheight=\"400\"><SdcColumn>REGION</SdcColumn", false);
		Hashtable map = new Hashtable();
		map.put("s", new String[][] { { "E", "P1", "Q1", "10" }, { null, "P2", "Q1", "5" }, { null, "P1", "Q2", "20" }, { "W", "P3", "Q1", "3" } });
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "array", dir.getPath() + "/", "sample.jrf", "", "", "TYPE6", "", false, map);
		File urf = new File(dir, "out.urf");
		viewer.setExportParams("urf", urf.getPath());
		assertTrue(viewer.getLastError(), viewer.loadReport());
		String page = UrfExportTest.load(urf).getItemText(1).replace('\n', '|');
		assertTrue(page, page.endsWith("|W|Sub|3|0|3||Total|18|20|38"));
	}
}
