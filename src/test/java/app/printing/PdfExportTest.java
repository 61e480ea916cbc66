/*
 * Checks the PDF export of the sample, either directly or through a saved URF document, and
 * UbiViewer.pdfMerge on small PDFs built here with Document and PdfWriter. Results are read back
 * with PdfReader. assertSamplePage checks one page's text and that its font resources include
 * HYGoThic-Medium.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.syroria.report.preview.UbiViewer;

public class PdfExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String text(PdfReader reader, int page) throws Exception {
		return new PdfTextExtractor(reader).getTextFromPage(page);
	}

	/** Page n of the sample: the title, "n / total" and the Korean argument in the Korean font. */
	private static void assertSamplePage(PdfReader reader, int n) throws Exception {
		String text = text(reader, n);
		// The total comes from the reader rather than being fixed, so the check holds for any page
		// count above one; for n = 3 of 3 the page needs "3 / 3".
		int total = reader.getNumberOfPages();
		assertTrue(text, total > 1);
		assertTrue(text, text.contains("Sales by department"));
		assertTrue(text, text.contains(n + " / " + total));
		PdfDictionary fonts = reader.getPageN(n).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		String names = "";
		// The BaseFont names of all font entries are joined with spaces, so contains finds
		// HYGoThic-Medium under whichever key holds it.
		for (Object key : fonts.getKeys())
			names += fonts.getAsDict((PdfName) key).getAsName(PdfName.BASEFONT) + " ";
		assertTrue(names, names.contains("HYGoThic-Medium"));
	}

	@Test
	public void sampleReportIsExportedToPdf() throws Exception {
		File out = tmp.newFile("sample.pdf");
		TextExportTest.exportLoaded("title#분기", "pdf", out);
		PdfReader reader = new PdfReader(out.getPath());
		// The first page is 595 points wide, the A4 width; the cast drops any fraction.
		assertEquals(595, (int) reader.getPageSize(1).getWidth());
		assertSamplePage(reader, 1);
		assertTrue(text(reader, 1), text(reader, 1).contains("aname01"));
	}

	@Test
	public void savedUrfDocumentIsExportedToPdf() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		TextExportTest.export(SAMPLES, "sample.jrf", TextExportTest.sampleData(), "title#분기", "urf", urf);
		File out = tmp.newFile("sample.pdf");
		TextExportTest.export(tmp.getRoot(), urf.getPath(), "", "", "pdf", out);
		PdfReader reader = new PdfReader(out.getPath());
		// The last page is the one checked, so its footer has to read total / total.
		assertSamplePage(reader, reader.getNumberOfPages());
	}

	private File pdf(String name, String[] pages) throws Exception {
		File f = tmp.newFile(name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(f));
		document.open();
		// Each string after the first starts a new page, so one string makes one page and two
		// strings make two.
		for (int i = 0; i < pages.length; i++) {
			if (i > 0)
				document.newPage();
			document.add(new Paragraph(pages[i]));
		}
		document.close();
		return f;
	}

	@Test
	public void pdfMergeJoinsThePagesOfTheFilesInOrder() throws Exception {
		File one = pdf("one.pdf", new String[] { "first" });
		File two = pdf("two.pdf", new String[] { "second", "third" });
		File out = new File(tmp.getRoot(), "merged.pdf");
		// The merged pages follow input order: one.pdf gives page 1, and two.pdf gives pages 2 and
		// 3.
		assertTrue(new UbiViewer(true).pdfMerge(out.getPath(), new String[] { one.getPath(), two.getPath() }));
		PdfReader reader = new PdfReader(out.getPath());
		assertEquals(3, reader.getNumberOfPages());
		assertTrue(text(reader, 1).contains("first"));
		assertTrue(text(reader, 3).contains("third"));
	}

	@Test
	public void pdfMergeFailsOnAMissingInputFile() throws Exception {
		File one = pdf("one.pdf", new String[] { "first" });
		File out = new File(tmp.getRoot(), "merged.pdf");
		File missing = new File(tmp.getRoot(), "missing.pdf");
		// With the missing file listed first, the merge must return false and leave no merged.pdf
		// behind.
		assertFalse(new UbiViewer(true).pdfMerge(out.getPath(), new String[] { missing.getPath(), one.getPath() }));
		assertFalse(out.exists());
	}
}
