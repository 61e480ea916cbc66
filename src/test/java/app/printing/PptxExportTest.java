/*
 * Exports the sample to PPTX, either directly or through a saved URF document, and reads the
 * slides back with Apache POI. assertSampleSlides holds the checks that both exports share.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PptxExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The texts of a slide's text boxes, one a line. */
	private static String text(XSLFSlide slide) {
		String text = "";
		// Only text shapes contribute; every other shape is skipped.
		for (XSLFShape shape : slide.getShapes())
			if (shape instanceof XSLFTextShape)
				text += ((XSLFTextShape) shape).getText() + "\n";
		return text;
	}

	/** The slides are A4 pages, one per page, each with the title and "n / total". */
	private static void assertSampleSlides(File out) throws Exception {
		XMLSlideShow show = new XMLSlideShow(new FileInputStream(out));
		int total = show.getSlides().size();
		assertTrue(total > 1);
		// The slide width is 595 points, the A4 page width.
		assertEquals(595, show.getPageSize().width);
		String text = text(show.getSlides().get(total - 1));
		assertTrue(text, text.contains("Sales by department"));
		// The last slide's footer must read total / total, e.g. "3 / 3" for three slides.
		assertTrue(text, text.contains(total + " / " + total));
		show.close();
	}

	@Test
	public void sampleReportIsExportedToPptx() throws Exception {
		File out = tmp.newFile("sample.pptx");
		TextExportTest.exportLoaded("title#Q1", "pptx", out);
		assertSampleSlides(out);
		XMLSlideShow show = new XMLSlideShow(new FileInputStream(out));
		String text = text(show.getSlides().get(0));
		// Q1 comes from the title argument passed to exportLoaded.
		assertTrue(text, text.contains("Q1"));
		assertTrue(text, text.contains("aname01"));
		show.close();
	}

	@Test
	public void savedUrfDocumentIsExportedToPptx() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		// The URF is saved with an empty argument, so this test does not look for Q1.
		TextExportTest.export(SAMPLES, "sample.jrf", TextExportTest.sampleData(), "", "urf", urf);
		File out = tmp.newFile("sample.pptx");
		TextExportTest.export(tmp.getRoot(), urf.getPath(), "", "", "pptx", out);
		assertSampleSlides(out);
	}
}
