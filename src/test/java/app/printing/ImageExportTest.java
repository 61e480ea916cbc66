/*
 * Exports the sample as images: one JPEG per page at a chosen scale, and SVG pages sent either to
 * a stream during a streamed URF export or afterwards through sendSvgPage. svgText checks an SVG
 * page's root and width and returns its joined text. darkPixels counts the pixels in a rectangle
 * whose lowest byte, the blue channel, is under 128.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.syroria.report.preview.UbiViewer;

public class ImageExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A viewer set to load the sample form(s) named by forms over samples/sales.txt. */
	private static UbiViewer viewer(String forms) throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", forms, TextExportTest.sampleData(), "title#Q3", "TYPE6");
		return viewer;
	}

	/** Parses an SVG page: the root must be an svg of the page at twice the paper size. */
	private static String svgText(byte[] svg) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(svg));
		assertEquals("svg", doc.getDocumentElement().getTagName());
		assertEquals("1190", doc.getDocumentElement().getAttribute("width"));
		NodeList texts = doc.getElementsByTagName("text");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < texts.getLength(); i++)
			sb.append(texts.item(i).getTextContent());
		return sb.toString();
	}

	private static String sendSvgPage(String xml, int page) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new UbiViewer(true).sendSvgPage(out, xml, xml + "info", page));
		return svgText(out.toByteArray());
	}

	public static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
		int n = 0;
		// x1 and y1 are exclusive; for example (0, 0, 50, 1684) counts a strip 50 pixels wide over
		// the full 1684-pixel height.
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((image.getRGB(x, y) & 0xff) < 128)
					n++;
		return n;
	}

	@Test
	public void sampleReportIsExportedAsOneImagePerPage() throws Exception {
		File out = new File(tmp.getRoot(), "sample.jpg");
		UbiViewer viewer = viewer("sample.jrf");
		// Scale 200 doubles the 595 by 842 page to the 1190 by 1684 pixels checked below.
		viewer.setImageScale(200);
		viewer.setExportParams("image", out.getPath());
		assertTrue(viewer.loadReport());
		assertEquals("", viewer.getLastError());
		BufferedImage image = ImageIO.read(out);
		assertEquals(1190, image.getWidth());
		assertEquals(1684, image.getHeight());
		// the title inside the margins is drawn, the margin itself stays white
		assertTrue(darkPixels(image, 60, 60, 460, 120) > 100);
		assertEquals(0, darkPixels(image, 0, 0, 50, 1684));
		// Later pages get their page number before the extension, so the third page is
		// sample_3.jpg.
		assertTrue(new File(tmp.getRoot(), "sample_3.jpg").exists());
	}

	@Test
	public void pagesOfAStreamedExportAreSentAsSvg() throws Exception {
		File urf = new File(tmp.getRoot(), "stream.urf");
		UbiViewer viewer = viewer("sample.jrf,sample.jrf");
		// With streaming and SVG both on, a page reaches socketOutput during loadReport, and the
		// test reads it back as SVG.
		viewer.isStreaming = true;
		viewer.isSvg = true;
		ByteArrayOutputStream socket = new ByteArrayOutputStream();
		viewer.socketOutput = socket;
		viewer.setExportParams("urf", urf.getPath());
		assertTrue(viewer.loadReport());
		assertTrue(svgText(socket.toByteArray()).contains("aname01"));

		// sendSvgPage reads the pages from stream.xml, next to the URF output, and from the same
		// name with "info" appended.
		String xml = new File(tmp.getRoot(), "stream.xml").getPath();
		String page1 = sendSvgPage(xml, 1), page2 = sendSvgPage(xml, 2), page4 = sendSvgPage(xml, 4);
		assertTrue(page1, page1.contains("aname01") && page1.contains("1 / 3"));
		assertTrue(page2, page2.contains("bname05") && page2.contains("2 / 3"));
		// the second form's first page, after the first form's closing DocInfo
		assertTrue(page4, page4.contains("aname01") && page4.contains("1 / 3"));
		// Two three-page forms have no page 7, so sendSvgPage returns false and writes nothing to
		// the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertFalse(new UbiViewer(true).sendSvgPage(out, xml, xml + "info", 7));
		assertEquals(0, out.size());
	}
}
