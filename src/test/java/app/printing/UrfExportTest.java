package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;

public class UrfExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static UbiViewer viewer(String dir, String forms, String data, String arg, String exectype) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir, forms, data, arg, exectype);
		return viewer;
	}

	/** Opens a saved document through UbiViewer. */
	private static UbiViewer open(File urf) {
		UbiViewer viewer = viewer("", urf.getPath(), "", "", "TYPE2");
		assertTrue(viewer.loadReport());
		assertEquals(urf.getPath(), "", viewer.getLastError());
		return viewer;
	}

	/** The document of a saved URF, opened through UbiViewer. */
	public static UbiDocument load(File urf) {
		return open(urf).document;
	}

	@Test
	public void savedDocumentThatCannotBeReadFailsToLoad() throws Exception {
		UbiViewer viewer = viewer("", new File(tmp.getRoot(), "missing.urf").getPath(), "", "", "TYPE2");
		assertFalse(viewer.loadReport());
		assertFalse(viewer.getLastError().equals(""));
	}

	@Test
	public void sampleReportIsExportedToUrfAndLoadsBack() throws Exception {
		File out = new File(tmp.getRoot(), "sample.urf");
		TextExportTest.export(out, "urf");
		UbiDocument doc = load(out);
		assertEquals(3, doc.getPageCount());
		assertEquals("Sales by department", doc.getDocumentName());
		String last = doc.getItemText(3);
		assertTrue(last, last.startsWith("Sales by department\nQ3\n"));
		assertTrue(last, last.contains("cname15"));
		assertTrue(last, last.endsWith("3 / 3"));
	}

	/** The folder name holding the sample form with one text replaced. */
	private File sampleForm(String name, String text, String replacement) throws Exception {
		File dir = tmp.newFolder(name);
		new File(dir, "property").mkdir();
		Files.copy(new File(SAMPLES, "property/commonitem.xml").toPath(), new File(dir, "property/commonitem.xml").toPath());
		String xml = new String(Files.readAllBytes(new File(SAMPLES, "sample.xml").toPath()), "UTF-8").replace(text, replacement);
		CrossTabTest.writeJrf(new File(dir, "sample.jrf"), xml);
		return dir;
	}

	/** The sample form with one text replaced, exported to name.urf. */
	private File exportSample(String name, String text, String replacement) throws Exception {
		File dir = sampleForm(name, text, replacement);
		File out = new File(tmp.getRoot(), name + ".urf");
		TextExportTest.export(dir, "sample.jrf", TextExportTest.sampleData(), "", "urf", out);
		return out;
	}

	/** An HTML item is recorded as its lines of text, without its tags. */
	@Test
	public void htmlItemIsRecordedAsItsLines() throws Exception {
		File out = exportSample("html", "value=\"Sales by department\"",
				"htmlcode=\"true\" value=\"&lt;b&gt;Hfirst&lt;/b&gt;&lt;br&gt;Hsecond\"");
		String header = load(out).getItemText(1);
		assertTrue(header, header.startsWith("Hfirst\nHsecond\n"));
	}

	/** The margins of the form (left 20, top 40, right 40, bottom 20) come back from the saved URF. */
	@Test
	public void savedUrfReloadsWithTheMarginsGiven() throws Exception {
		File out = exportSample("margins", "marginleft=\"30\" margintop=\"30\" marginright=\"30\" marginbottom=\"30\"",
				"marginleft=\"20\" margintop=\"40\" marginright=\"40\" marginbottom=\"20\"");

		// the loaded document exported again as URF: the page setup takes its margins
		UbiViewer viewer = open(out);
		File again = new File(tmp.getRoot(), "again.urf");
		// a name without an extension gets .urf
		viewer.exportFileName = new File(tmp.getRoot(), "again").getPath();
		viewer.exportType = "URF";
		ReportPrinter printer = new ReportPrinter(viewer, null);
		printer.printPages(viewer.currentForm, 0, "URF");
		assertEquals(20, printer.printContext.getPageSetup().getMarginLeft());
		assertEquals(40, printer.printContext.getPageSetup().getMarginTop());
		assertEquals(595 - 60, printer.printContext.getPageSetup().getWidth());
		assertEquals(3, load(again).getPageCount());
	}

	@Test
	public void commaListOfTwoFormsIsMergedIntoOneDocument() throws Exception {
		File out = new File(tmp.getRoot(), "merged.urf");
		TextExportTest.export(SAMPLES, "sample.jrf,sample.jrf", TextExportTest.sampleData(), "title.1#First#title.2#Second", "urf", out);
		UbiDocument doc = load(out);
		assertEquals(6, doc.getPageCount());
		assertTrue(doc.getItemText(1), doc.getItemText(1).startsWith("Sales by department\nFirst\n"));
		assertTrue(doc.getItemText(3), doc.getItemText(3).endsWith("Total\n8100\n3 / 3"));
		assertTrue(doc.getItemText(4), doc.getItemText(4).startsWith("Sales by department\nSecond\n"));
		assertTrue(doc.getItemText(6), doc.getItemText(6).endsWith("3 / 3"));
	}

	/**
	 * Quotes, ampersands and tags in an argument (also the document name here) and in a row keep the
	 * URFA text writer's document and the streamed pages readable.
	 */
	@Test
	public void markupInArgumentAndRowKeepsTheDocumentsReadable() throws Exception {
		// a meta column set over the first row of the sales rows
		File dir = sampleForm("markup", "<Form subject=\"'Sales by department'\">",
				"<Form subject=\":[A]title\"><ColumnSet id=\"sales\"><Column id=\"1\" name=\"DEPT\"/><Column id=\"2\" name=\"NAME\"/></ColumnSet>");
		String data = TextExportTest.sampleData().replace("aname01", "a&b");
		String name = "Q\"3<x/>&";
		UbiViewer viewer = viewer(dir.getPath() + "/", "sample.jrf", data, "title#" + name, "TYPE6");
		// the text writer then adds the Argument and MetaColumn lines
		viewer.isExportChartImage = false;
		File out = new File(tmp.getRoot(), "markup.urf");
		viewer.setExportParams("urfa", out.getPath());
		assertTrue(viewer.loadReport());
		UbiDocument doc = load(out);
		assertEquals(3, doc.getPageCount());
		assertEquals(name, doc.getDocumentName());

		viewer = viewer(dir.getPath() + "/", "sample.jrf,sample.jrf", data, "title#" + name, "TYPE6");
		viewer.setExportParams("urf", new File(tmp.getRoot(), "stream.urf").getPath());
		viewer.isStreaming = true;
		assertTrue(viewer.loadReport());
		UbiViewer reader = new UbiViewer(true);
		for (int page = 1; page <= 6; page += 3) {
			assertTrue(reader.sendSvgPage(new ByteArrayOutputStream(), new File(tmp.getRoot(), "stream.xml").getPath(),
					new File(tmp.getRoot(), "stream.xmlinfo").getPath(), page));
			assertTrue(page + ": " + reader.getLastError(), reader.document.getItemText(1).startsWith("Sales by department\n" + name + "\n"));
		}
	}

	/** Two forms streamed one after the other into one paged .xml with its .xmlinfo index. */
	@Test
	public void streamedPagesAreReadBackPageByPage() throws Exception {
		UbiViewer viewer = viewer(SAMPLES.getPath() + "/", "sample.jrf,sample.jrf", TextExportTest.sampleData(), "title.1#First#title.2#Second", "TYPE6");
		viewer.setExportParams("urf", new File(tmp.getRoot(), "stream.urf").getPath());
		viewer.isStreaming = true;
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());

		File xml = new File(tmp.getRoot(), "stream.xml");
		File info = new File(tmp.getRoot(), "stream.xmlinfo");
		// the page count of the first form's header is patched to the total
		String head = new String(Files.readAllBytes(xml.toPath()), "UTF-8").split("\n")[1];
		assertTrue(head, head.contains("pagecount=\"6\" "));
		DataInputStream in = new DataInputStream(new FileInputStream(info));
		assertEquals(6, in.readInt());
		assertEquals(0, in.readInt());
		in.close();
		assertEquals(8 + 6 * 8, info.length());

		UbiViewer reader = new UbiViewer(true);
		for (int page = 1; page <= 6; page++) {
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			assertTrue(reader.sendSvgPage(image, xml.getPath(), info.getPath(), page));
			assertEquals("", reader.getLastError());
			assertTrue(image.size() > 0);
			String text = reader.document.getItemText(1);
			assertTrue(page + ": " + text, text.startsWith("Sales by department\n" + (page <= 3 ? "First" : "Second") + "\n"));
			assertTrue(page + ": " + text, text.endsWith(((page - 1) % 3 + 1) + " / 3"));
		}
	}

	/** A loaded form exported again with other arguments and to other files. */
	@Test
	public void exportAgainWithOtherArguments() throws Exception {
		UbiViewer viewer = viewer(SAMPLES.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE2");
		viewer.setExportParams("urf", null);
		assertTrue(viewer.loadReport());

		File again = new File(tmp.getRoot(), "again.urf");
		viewer.exportReport("title#Q4", again.getPath());
		assertTrue(load(again).getItemText(1).startsWith("Sales by department\nQ4\n"));

		// a stacked export stretches its own copy of the form, not the loaded one
		viewer.exportReportResizing("text_no", new File(tmp.getRoot(), "stacked.txt").getPath());
		File resized = new File(tmp.getRoot(), "resized.urf");
		viewer.exportReportResizing("title#Q1", "urf", resized.getPath());
		UbiDocument doc = load(resized);
		assertEquals(3, doc.getPageCount());
		assertTrue(doc.getItemText(3).startsWith("Sales by department\nQ1\n"));
	}

	/** URFMARKANY packs the page files into one: the page count, then each page's length and bytes. */
	@Test
	public void markAnyPacksThePageFiles() throws Exception {
		File out = new File(tmp.getRoot(), "packed.urf");
		TextExportTest.export(out, "urfmarkany");
		DataInputStream in = new DataInputStream(new FileInputStream(out));
		assertEquals(3, in.readInt());
		long read = 4;
		for (int page = 1; page <= 3; page++) {
			int length = in.readInt();
			assertTrue(length > 0);
			in.skipNBytes(length);
			read += 4 + length;
			assertFalse(new File(tmp.getRoot(), "packed_" + page + ".urf").exists());
		}
		in.close();
		assertEquals(out.length(), read);
	}
}
