package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import app.printing.ImageExportTest;
import app.printing.ReportPrinter;
import app.printing.TextExportTest;
import model.LineProperty;
import model.TextItem;
import R.FontEntry;
import R.PageList;

public class LayoutTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Writes the form text as sample.jrf into a new form directory and returns its path. */
	private String form(String xml) throws Exception {
		File dir = temp.newFolder();
		CrossTabTest.writeForm(dir, xml);
		return dir.getPath() + "/";
	}

	/** A band of 300 x 20 (id, items) and a cell item at x 100 with an expression (id, expression). */
	private final String band = "<Component type=\"TABLE\" id=\"%s\" rx=\"0\" ry=\"0\" rwidth=\"300\" rheight=\"20\" ly=\"0\">%s</Component>";
	private final String expr = "<Item type=\"CELL\" id=\"%s\" x=\"100\" y=\"0\" width=\"200\" height=\"20\"><Expr code=\"0\">%s</Expr></Item>";

	/** Loads the form with inline rows for its dataset unit and lays it out into a URF document. */
	private static UbiDocument layout(String formDir, String unit, String rows) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", formDir, "sample.jrf", unit + "#\"" + rows + "\"#", "title#Q3", "TYPE2");
		viewer.setExportParams("URF");
		viewer.loadPage();
		assertEquals("", viewer.getLastError());
		return new ReportPrinter(viewer, null).export(viewer.currentForm);
	}

	/**
	 * The sample form over 3 departments of 15 rows: detail header, group header and footer (with
	 * the group's sum) and page / totalpage, 22 rows of bands to a page.
	 */
	@Test
	public void sampleFormIsLaidOutIntoPages() {
		StringBuffer rows = new StringBuffer();
		for (int d = 0; d < 3; d++) {
			for (int i = 1; i <= 15; i++)
				rows.append(rows.length() > 0 ? "^n" : "").append((char) ('A' + d)).append("^tn").append(d).append(i).append("^t").append((d + 1) * 100 + i);
		}
		UbiDocument doc = layout(new File("samples").getPath() + "/", "sales", rows.toString());
		assertEquals(3, doc.getPageCount());
		// group B starts on page 1 and ends on page 2: its sum counts the rows of both pages
		assertTrue(doc.getItemText(1), doc.getItemText(1).startsWith("Sales by department\nQ3\nDept\nName\nAmount\nA\nA\nn01\n101\n"));
		assertTrue(doc.getItemText(1), doc.getItemText(1).endsWith("Total\n1620\nB\nB\nn11\n201\nB\nn12\n202\nB\nn13\n203\nB\nn14\n204\n1 / 3"));
		assertTrue(doc.getItemText(2), doc.getItemText(2).startsWith("Sales by department\nQ3\nDept\nName\nAmount\nB\nn15\n205\n"));
		assertTrue(doc.getItemText(2), doc.getItemText(2).contains("\nTotal\n3120\nC\nC\nn21\n301\n"));
		assertTrue(doc.getItemText(2), doc.getItemText(2).endsWith("\n2 / 3"));
		assertTrue(doc.getItemText(3), doc.getItemText(3).endsWith("C\nn215\n315\nTotal\n4620\n3 / 3"));
	}

	/**
	 * Aggregates by where they stand (the group in a group header or footer, the page so far in
	 * a data row, all rows for totalcount, the rows so far for accumsum) and a data row whose
	 * autosize text runs over two more pages.
	 */
	@Test
	public void aggregatesAndContinuedRows() throws Exception {
		String xml = "<Form><Dataset id=\"d\" type=\"DB\"><Select id=\"d\"><Column name=\"G\"/><Column name=\"N\"/><Column name=\"V\"/></Select></Dataset>"
				+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\" height=\"0\"/><Container code=\"MP\" height=\"200\">"
				+ "<Component type=\"MDC\" id=\"m\" sqlid=\"d\" rwidth=\"300\" rheight=\"200\">"
				+ "<Container code=\"GH1\" group=\"G\" height=\"20\">" + String.format(band, "gh", String.format(expr, "h",
						"'n=' + groupcount('G') + ' sum=' + sum(:V) + ' avg=' + avg(:V) + ' max=' + max(:V) + ' min=' + min(:V) + ' count=' + count(:V)")) + "</Container>"
				+ "<Container code=\"DA\" height=\"20\">" + String.format(band, "da",
						"<Item type=\"CELL\" id=\"n\" x=\"0\" y=\"0\" width=\"100\" height=\"20\" column=\"N\" columntype=\"string\" autosize=\"true\" wordwrap=\"true\"/>"
						+ String.format(expr, "v", "'row' + pagerow() + ' acc=' + accumsum(:V) + ' page=' + sum(:V) + ' first=' + firstValue(:V) + ' all=' + totalcount()")) + "</Container>"
				+ "<Container code=\"GF1\" group=\"G\" height=\"20\">" + String.format(band, "gf", String.format(expr, "f", "'total ' + sum(:V)")) + "</Container>"
				+ "</Component></Container><Container code=\"PF\" y=\"200\" height=\"20\">" + String.format(band, "pf", String.format(expr, "p", "page() + '/' + totalpage()"))
				+ "</Container></Report></Form>";
		StringBuffer text = new StringBuffer("b2");
		for (int i = 0; i < 100; i++)
			text.append(" more");
		UbiDocument doc = layout(form(xml), "d", "A^ta1^t10^nA^ta2^t20^nB^tb1^t5^nB^t" + text + " end^t7^nB^tb3^t8");
		assertEquals(3, doc.getPageCount());
		String first = doc.getItemText(1);
		assertTrue(first, first.startsWith("n=2 sum=30 avg=15 max=20 min=10 count=2\na1\nrow1 acc=10 page=10 first=10 all=5\n"
				+ "a2\nrow2 acc=30 page=30 first=10 all=5\ntotal 30\nn=3 sum=20 avg=6.666666666666667 max=8 min=5 count=3\n"));
		assertTrue(first, first.contains("\nb2 more more"));
		assertTrue(first, first.endsWith("\nrow4 acc=42 page=42 first=10 all=5\n1/3"));
		// the rest of the text continues on pages 2 and 3 with the values saved for it
		assertTrue(doc.getItemText(2), doc.getItemText(2).startsWith("more more"));
		assertFalse(doc.getItemText(2), doc.getItemText(2).contains("end"));
		assertTrue(doc.getItemText(2), doc.getItemText(2).endsWith("\nrow4 acc=42 page=42 first=10 all=5\n2/3"));
		assertTrue(doc.getItemText(3), doc.getItemText(3).endsWith(" end\nrow4 acc=42 page=42 first=10 all=5\nb3\nrow2 acc=50 page=15 first=7 all=5\ntotal 20\n3/3"));
	}

	/**
	 * A page that starts with the footer of the previous page's group counts its rows from its
	 * first data row; an SDC's bands reach the aggregates; decimal sums carry no binary noise;
	 * seq() counts only what is printed (not the page-count pass). Three bands to a page.
	 */
	@Test
	public void pageFirstRowSdcAggregatesDecimalSumsAndSeq() throws Exception {
		String xml = "<Form><Dataset id=\"d\" type=\"DB\"><Select id=\"d\"><Column name=\"G\"/><Column name=\"N\"/><Column name=\"V\"/></Select></Dataset>"
				+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\" height=\"0\"/><Container code=\"MP\" height=\"60\">"
				+ "<Component type=\"MDC\" id=\"m\" sqlid=\"d\" rwidth=\"300\" rheight=\"60\">"
				+ "<Container code=\"DA\" height=\"20\">" + String.format(band, "da", String.format(expr, "v", ":N + ' ' + pagerow() + ' ' + sum(:V) + ' #' + seq('n')")) + "</Container>"
				+ "<Container code=\"GF1\" group=\"G\" height=\"20\">" + String.format(band, "gf", String.format(expr, "f", "'total ' + sum(:V)")) + "</Container>"
				+ "</Component><Component type=\"SDC\" id=\"s\" sqlid=\"d\" rx=\"310\" rwidth=\"300\" rheight=\"20\"><Container code=\"DA\" height=\"20\">"
				+ String.format(band, "sd", String.format(expr, "c", "'all ' + totalcount() + ' groups ' + grouptotalcount('G')")) + "</Container></Component>"
				+ "</Container><Container code=\"PF\" y=\"60\" height=\"20\">" + String.format(expr, "p", "'p' + seq('p')") + "</Container></Report></Form>";
		UbiDocument doc = layout(form(xml), "d", "A^ta1^t0.1^nA^ta2^t0.2^nA^ta3^t0.3^nB^tb1^t0.5^nB^tb2^t0.25");
		assertEquals("a1 1 0.1 #1\na2 2 0.3 #2\na3 3 0.6 #3\nall 5 groups 2\np1", doc.getItemText(1));
		assertEquals("total 0.6\nb1 1 0.5 #4\nb2 2 0.75 #5\nall 5 groups 2\np2", doc.getItemText(2));
	}

	/**
	 * Switched on from the form: a row-deletion rule (with band size control the band shrinks),
	 * a merge cell over the rows with the same value, a band of "MP" that starts a new page,
	 * and a VMDC there that lays its rows out from right to left.
	 */
	@Test
	public void mergeRowDeletionPageBandAndVmdc() throws Exception {
		String xml = "<Form><Dataset id=\"d\" type=\"DB\"><Select id=\"d\"><Column name=\"G\"/><Column name=\"N\"/></Select></Dataset>"
				+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\"/><Container code=\"MP\" height=\"200\">"
				+ "<Component type=\"MDC\" id=\"m\" sqlid=\"d\" rwidth=\"300\" rheight=\"200\"><Container code=\"DA\" height=\"40\">"
				+ "<Component type=\"TABLE\" id=\"da\" rwidth=\"300\" rheight=\"40\" bandsizecontrol=\"true\">"
				+ "<LineProperty type=\"rowdelete\" itemids=\"x\">contain(:G, 'A')</LineProperty>"
				+ "<Item type=\"CELL\" id=\"g\" width=\"100\" height=\"20\" column=\"G\" columntype=\"string\" merge=\"true\"/>"
				+ "<Item type=\"CELL\" id=\"n\" x=\"100\" width=\"200\" height=\"20\" column=\"N\" columntype=\"string\"/>"
				+ "<Item type=\"CELL\" id=\"x\" y=\"20\" width=\"300\" height=\"20\" value=\"note\"/></Component></Container></Component>"
				+ "<Band name=\"S\"><Component type=\"VMDC\" id=\"v\" sqlid=\"d\" rwidth=\"200\" rheight=\"100\"><Container code=\"DA\" height=\"50\">"
				+ "<Component type=\"TABLE\" id=\"vda\" rwidth=\"50\" rheight=\"20\">"
				+ "<Item type=\"CELL\" id=\"vn\" width=\"50\" height=\"20\" column=\"N\" columntype=\"string\"/></Component></Container></Component>"
				+ "</Band></Container></Report></Form>";
		UbiDocument doc = layout(form(xml), "d", "A^ta1^nA^ta2^nB^tb1");
		assertEquals(2, doc.getPageCount());
		assertEquals("a1\na2\nA\nb1\nnote\nB", doc.getItemText(1));
		assertEquals("0 0 100 40", bounds(doc, 1, "A"));
		assertEquals("100 20 200 20", bounds(doc, 1, "a2"));
		assertEquals("0 60 300 20", bounds(doc, 1, "note"));
		assertEquals("a1\na2\nb1", doc.getItemText(2));
		assertEquals("149 0 50 20", bounds(doc, 2, "a1"));
		assertEquals("49 0 50 20", bounds(doc, 2, "b1"));
	}

	/** An MDC row of items with the attributes of itemPropertiesFromTheForm, its HTML text in T. */
	private final String itemForm = "<Form><PageSetup paper=\"A4\"/><Dataset id=\"d\" type=\"DB\"><Select id=\"d\"><Column name=\"N\"/><Column name=\"T\"/></Select></Dataset>"
			+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\"/><Container code=\"MP\" height=\"100\">"
			+ "<Component type=\"MDC\" id=\"m\" sqlid=\"d\" rwidth=\"400\" rheight=\"100\"><Container code=\"DA\" height=\"20\">"
			+ "<Component type=\"TABLE\" id=\"da\" rwidth=\"400\" rheight=\"20\">"
			+ "<Item type=\"CELL\" id=\"n\" width=\"60\" height=\"20\" column=\"N\" columntype=\"string\" pageskip=\"true\"/>"
			+ "<Item type=\"CELL\" id=\"t\" x=\"60\" width=\"60\" height=\"20\" column=\"T\" columntype=\"string\" autosize=\"true\" htmlcode=\"true\"/>"
			+ "<Item type=\"CELL\" id=\"u\" x=\"120\" width=\"60\" height=\"20\" value=\"under\" underline=\"true\"/>"
			+ "<Item type=\"CELL\" id=\"f\" x=\"180\" width=\"60\" height=\"20\" value=\"a rather long text to fit\" fontsize=\"12\" autofit=\"true\"/>"
			+ "<Item type=\"CELL\" id=\"pf\" x=\"240\" width=\"60\" height=\"20\" value=\"form\" printtype=\"Form\"/>"
			+ "<Item type=\"CELL\" id=\"pd\" x=\"300\" width=\"60\" height=\"20\" value=\"data\" printtype=\"Data\" background=\"#ffff00\"/>"
			+ "</Component></Container></Component></Container></Report></Form>";

	/**
	 * Item properties from the form: HTML text shown as its lines, an underline, a text shrunk
	 * to fit, a value left out where its row goes on on the next page, and in the image export
	 * only the form part ("Form": no text) or only the data part ("Data": no background) of an item.
	 */
	@Test
	public void itemPropertiesFromTheForm() throws Exception {
		String rows = "a1^t<p>x</p><p>y</p>^na2^t<p>l1</p><p>l2</p><p>l3</p><p>l4</p><p>l5</p><p>l6</p><p>l7</p><p>l8</p>";
		String dir = form(itemForm);
		UbiDocument doc = layout(dir, "d", rows);
		assertEquals(2, doc.getPageCount());
		assertTrue(doc.getItemText(1), doc.getItemText(1).startsWith("a1\nx\ny\nunder\n"));
		assertTrue(textItem(doc, 1, "under").isUnderline());
		assertTrue(((FontEntry) doc.getUbiDoc().getFonts().get(textItem(doc, 1, "a rather long text to fit").getFontKey())).getSize() < 12);
		assertTrue(doc.getItemText(2), doc.getItemText(2).startsWith("l8\nunder\n"));
		File out = temp.newFile("out.jpg");
		TextExportTest.export(new File(dir), "sample.jrf", "d#\"" + rows + "\"#", "", "image", out);
		BufferedImage image = ImageIO.read(out);
		assertEquals(0, ImageExportTest.darkPixels(image, 240, 0, 300, 20));
		int text = ImageExportTest.darkPixels(image, 300, 0, 360, 20);
		assertTrue(text + " dark", text > 0 && text < 300);
	}

	/** An autosize HTML text that runs over a page goes on with its lines, one to a line, on the next page. */
	@Test
	public void htmlTextOverAPageKeepsItsLines() throws Exception {
		UbiDocument doc = layout(form(itemForm), "d", "a1^t<p>l1</p><p>l2</p><p>l3</p><p>l4</p><p>l5</p><p>l6</p><p>l7</p><p>l8</p><p>l9</p><p>l10</p><p>l11</p>");
		assertEquals(2, doc.getPageCount());
		assertTrue(doc.getItemText(2), doc.getItemText(2).startsWith("l10\nl11\nunder\n"));
	}

	/** x, y, width and height of the first text item of the page with that text. */
	private static String bounds(UbiDocument doc, int page, String text) {
		TextItem item = textItem(doc, page, text);
		return item == null ? null : item.getX() + " " + item.getY() + " " + item.getWidth() + " " + item.getHeight();
	}

	/** The first text item of the page with that text, or null. */
	public static TextItem textItem(UbiDocument doc, int page, String text) {
		PageList items = doc.getUbiDoc().getPage(page).getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof TextItem && ((TextItem) items.get(i)).getText().equals(text))
				return (TextItem) items.get(i);
		}
		return null;
	}

	/** A new sub band removes every sub band that shares one of its items, neighbours included. */
	@Test
	public void subBandReplacesAllOverlapping() {
		ReportBand band = new ReportBand("TABLE", "b", 0, 0, 100, 20, 0);
		LineProperty a = new LineProperty("rowdelete", "x", "true");
		LineProperty b = new LineProperty("rowdelete", "y", "true");
		LineProperty both = new LineProperty("rowdelete", "x,y", "true");
		band.addSubBand(a);
		band.addSubBand(b);
		band.addSubBand(both);
		assertFalse(band.hasSubBand(a));
		assertFalse(band.hasSubBand(b));
		assertTrue(band.hasSubBand(both));
	}
}
