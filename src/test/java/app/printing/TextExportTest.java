package app.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;

public class TextExportTest {
	private static final File SAMPLES = new File("samples");
	private static final String TITLE = "Sales by department";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Loads a form (or a saved document) in dir and exports it as type to out. */
	public static void export(File dir, String form, String dataSource, String arg, String type, File out) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir.getPath() + "/", form, dataSource, arg, "TYPE6");
		viewer.setExportParams(type, out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
	}

	/** The sample report over samples/sales.txt, with the title argument Q3, exported as type to out. */
	public static void export(File out, String type) throws Exception {
		export(SAMPLES, "sample.jrf", sampleData(), "title#Q3", type, out);
	}

	/**
	 * The sample report loaded over samples/sales.txt without arguments, then exported with arg as
	 * type to out (UbiViewer.exportReport).
	 */
	static void exportLoaded(String arg, String type, File out) throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "", "TYPE2");
		viewer.setExportParams(type, out.getPath());
		assertTrue(viewer.loadReport());
		viewer.exportReport(arg, out.getPath());
	}

	/** The sample's data source: the rows of samples/sales.txt inline for its unit "sales". */
	public static String sampleData() throws Exception {
		return "sales#\"" + sales() + "\"";
	}

	private static String sales() throws Exception {
		return new String(Files.readAllBytes(new File(SAMPLES, "sales.txt").toPath()));
	}

	/** The lines of the sample report exported as type with that argument. */
	private String[] export(String arg, String type) throws Exception {
		File out = new File(tmp.getRoot(), "sample.txt");
		export(SAMPLES, "sample.jrf", sampleData(), arg, type, out);
		return new String(Files.readAllBytes(out.toPath()), "UTF-8").split("\n");
	}

	/** The lines of the given number of fields whose second starts with a name of the data. */
	private static Vector dataRows(String[] lines, String delimiter) {
		Vector rows = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] fields = lines[i].split(delimiter, -1);
			if (fields.length == 3 && fields[1].matches("[abc]name\\d\\d"))
				rows.add(lines[i]);
		}
		return rows;
	}

	private static Vector salesRows(String delimiter) throws Exception {
		Vector rows = new Vector();
		String[] lines = sales().trim().split("\\^n");
		for (int i = 0; i < lines.length; i++)
			rows.add(lines[i].replace("^t", delimiter));
		return rows;
	}

	private static int count(String[] lines, String line) {
		int n = 0;
		for (int i = 0; i < lines.length; i++)
			n += lines[i].equals(line) ? 1 : 0;
		return n;
	}

	/** Page by page: each page's header, then its rows in order, then its footer. */
	@Test
	public void sampleReportIsExportedAsTextPageByPage() throws Exception {
		String[] lines = export("title#Q3", "text");
		assertEquals(salesRows("\t"), dataRows(lines, "\t"));
		assertEquals(3, count(lines, TITLE + "\tQ3"));
		assertEquals(3, count(lines, "Dept\tName\tAmount"));
		assertEquals(TITLE + "\tQ3", lines[0]);
		assertEquals("A\taname01\t470", lines[3]);
		int page = 1;
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].equals(TITLE + "\tQ3"))
				assertEquals(page++ + " / 3", lines[i - 1]);
		}
		assertEquals("3 / 3", lines[lines.length - 1]);
	}

	/** A viewer that does not support URFIPA makes its exporter all the same for another type. */
	@Test
	public void exportOnAViewerWithoutSupport() throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "title#Q3", "TYPE6");
		File out = new File(tmp.getRoot(), "unsupported.txt");
		viewer.setExportParams("text", out.getPath());
		viewer.isSupported = false;
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
		assertArrayEquals(export("title#Q3", "text"), new String(Files.readAllBytes(out.toPath()), "UTF-8").split("\n"));
	}

	@Test
	public void dataTypesWriteTheDataRowsOnly() throws Exception {
		String[] lines = export("title#Q3", "data");
		assertEquals(salesRows("\t"), new Vector(Arrays.asList(lines)));
		lines = export("title#Q3", "EXCEL_DATA");
		assertEquals(salesRows(","), new Vector(Arrays.asList(lines)));
	}

	/**
	 * One stacked page holding every row (the page footer stays where it stands on the form);
	 * empty values kept or, omitting, left out; comma-separated values quoted.
	 */
	@Test
	public void stackedTypesWriteOnePage() throws Exception {
		String[] lines = export("", "text_no");
		assertEquals(TITLE + "\t", lines[0]);
		assertEquals(1, count(lines, "Dept\tName\tAmount"));
		assertEquals(1, count(lines, "A\taname01\t470"));
		assertEquals(1, count(lines, "C\tcname15\t250"));
		assertEquals(3, count(lines, "Total\t8100"));
		assertEquals(TITLE, export("", "text_no_omit")[0]);
		lines = export("title#Q3, \"East\"", "excel_text_no");
		assertEquals(TITLE + ",\"Q3, \"\"East\"\"\"", lines[0]);
		assertEquals(1, count(lines, "C,cname15,250"));
	}

	/** The crosstab of CrossTabTest: a row of cells a line, under the column headers. */
	@Test
	public void crosstabReportIsExportedAsText() throws Exception {
		File dir = tmp.newFolder();
		CrossTabTest.writeForm(dir, "filtereddata=\"false\" rwidth=\"300\" rheight=\"400\"", false);
		File out = new File(dir, "crosstab.txt");
		export(dir, "sample.jrf", "s#\"" + CrossTabTest.ROWS + "\"#", "", "text", out);
		assertEquals("Sales\nRegion\tQ1\tQ2\tAll\nE\tP1\t11\t20\t31\nP2\t5\t\t5\nP3\t\t\t0\nSub\t16\t20\t36\n"
				+ "W\tP1\t\t7\t7\nP2\t\t\t0\nP3\t3\t4\t7\nSub\t3\t11\t14\nTotal\t19\t31\t50\n",
				new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}
}
