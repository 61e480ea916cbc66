package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

public class DocxExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String sampleData() throws Exception {
		return "sales#\"" + new String(Files.readAllBytes(new File(SAMPLES, "sales.txt").toPath())) + "\"";
	}

	/** Loads a form (or a saved document) in dir and exports it as type to out. */
	private static void export(String dir, String form, String dataSource, String arg, String type, File out) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir, form, dataSource, arg, "TYPE6");
		viewer.setExportParams(type, out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
	}

	/** The document part of the package, after checking that the package has the other required parts. */
	private static String documentXml(File docx) throws Exception {
		ZipFile zip = new ZipFile(docx);
		try {
			assertNotNull(zip.getEntry("[Content_Types].xml"));
			assertNotNull(zip.getEntry("_rels/.rels"));
			assertNotNull(zip.getEntry("word/_rels/document.xml.rels"));
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
		} finally {
			zip.close();
		}
	}

	/** The sample's three pages: one paragraph each, the title and the page number on every page. */
	private static void assertSamplePages(String xml) {
		assertEquals(xml, 2, xml.split("<w:pageBreakBefore/>", -1).length - 1);
		assertEquals(3, xml.split("Sales by department", -1).length - 1);
		assertTrue(xml.contains("1 / 3"));
		assertTrue(xml.contains("3 / 3"));
	}

	@Test
	public void sampleReportIsExportedToDocx() throws Exception {
		File out = new File(tmp.getRoot(), "sample.docx");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "", "TYPE2");
		viewer.setExportParams("docx", out.getPath());
		assertTrue(viewer.loadReport());
		viewer.exportReport("title#분기", out.getPath());
		String xml = documentXml(out);
		Files.write(new File("/tmp/s3x/out.xml").toPath(), xml.getBytes("UTF-8"));
		assertSamplePages(xml);
		assertTrue(xml.contains("aname01"));
		assertTrue(xml.contains("분기"));
		// A4 in twentieths of a point
		assertTrue(xml.contains("<w:pgSz w:w=\"11900\" w:h=\"16840\"/>"));
	}

	@Test
	public void savedUrfDocumentIsExportedToDocx() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		export(SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "title#분기", "urf", urf);
		File out = new File(tmp.getRoot(), "sample.docx");
		export("", urf.getPath(), "", "", "docx", out);
		String xml = documentXml(out);
		Files.write(new File("/tmp/s3x/outu.xml").toPath(), xml.getBytes("UTF-8"));
		Files.copy(out.toPath(), new File("/tmp/s3x/outu.docx").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertSamplePages(xml);
	}
}
