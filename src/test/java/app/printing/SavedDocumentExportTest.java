package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavedDocumentExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The file written for type, one char a byte; from the sample form, or from the saved document urf. */
	private String export(File urf, String type) throws Exception {
		File out = new File(tmp.getRoot(), (urf == null ? "form." : "doc.") + type);
		if (urf == null)
			TextExportTest.export(out, type);
		else
			TextExportTest.export(tmp.getRoot(), urf.getPath(), "", "", type, out);
		return new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
	}

	/**
	 * The saved sample gives the text, HWP, HML and RTF files its form gives; with no data source
	 * or form to stack, the data and stacked types write its pages as they stand.
	 */
	@Test
	public void savedSampleIsExportedWithItsPageText() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		TextExportTest.export(urf, "urf");
		String text = export(null, "text");
		assertEquals(text, export(urf, "text"));
		assertEquals(text, export(urf, "data"));
		assertEquals(text, export(urf, "text_no"));
		assertEquals(export(null, "hwp"), export(urf, "hwp"));
		assertEquals(export(null, "hml"), export(urf, "hml"));
		assertEquals(export(null, "rtf"), export(urf, "rtf"));
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(export(urf, "excel_no").getBytes("ISO-8859-1")));
		String cells = new ExcelExtractor(book).getText();
		assertTrue(cells, book.getNumberOfSheets() == 1 && cells.contains("bname04\t680\n\n1 / 3\t\n") && cells.endsWith("3 / 3\t\n"));
	}
}
