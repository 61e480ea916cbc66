package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

public class PptxExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String sampleData() throws Exception {
		return "sales#\"" + new String(Files.readAllBytes(new File(SAMPLES, "sales.txt").toPath())) + "\"";
	}

	/** The texts of a slide's text boxes, one a line. */
	private static String text(XSLFSlide slide) {
		String text = "";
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
		assertEquals(595, show.getPageSize().width);
		String text = text(show.getSlides().get(total - 1));
		assertTrue(text, text.contains("Sales by department"));
		assertTrue(text, text.contains(total + " / " + total));
		show.close();
	}

	@Test
	public void sampleReportIsExportedToPptx() throws Exception {
		File out = tmp.newFile("sample.pptx");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "", "TYPE2");
		viewer.setExportParams("pptx", out.getPath());
		assertTrue(viewer.loadReport());
		viewer.exportReport("title#Q1", out.getPath());
		assertSampleSlides(out);
		XMLSlideShow show = new XMLSlideShow(new FileInputStream(out));
		String text = text(show.getSlides().get(0));
		assertTrue(text, text.contains("Q1"));
		assertTrue(text, text.contains("aname01"));
		show.close();
	}

	@Test
	public void savedUrfDocumentIsExportedToPptx() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", sampleData(), "", "TYPE6");
		viewer.setExportParams("urf", urf.getPath());
		assertTrue(viewer.loadReport());
		File out = tmp.newFile("sample.pptx");
		viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "", urf.getPath(), "", "", "TYPE6");
		viewer.setExportParams("pptx", out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
		assertSampleSlides(out);
	}
}
