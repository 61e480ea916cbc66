/*
 * Checks the HTML export by parsing its output as XML, which also makes any malformed output fail.
 * Three helpers read it back: parse loads the file, pages collects the div elements whose class is
 * page, and text joins a page's span texts one per line. The tests cover the paged and single-page
 * types and a number format carried into HTML and RTF. They also cover a URF document drawn
 * through UbiDocument's Graphics2D and then exported.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.syroria.report.export.urf.UbiDocument;

import app.data.CrossTabTest;

public class HtmlExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The exported file read by the JDK's XML parser. */
	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/** The page blocks of the document. */
	private static Element[] pages(Document doc) {
		NodeList divs = doc.getElementsByTagName("div");
		// getElementsByTagName finds divs at any depth in document order, so the pages come out in
		// order. A div without a class attribute yields an empty string and is skipped.
		Vector pages = new Vector();
		for (int i = 0; i < divs.getLength(); i++) {
			if (((Element) divs.item(i)).getAttribute("class").equals("page"))
				pages.add(divs.item(i));
		}
		return (Element[]) pages.toArray(new Element[0]);
	}

	/** The texts of a page, one a line, in document order. */
	private static String text(Element page) {
		NodeList spans = page.getElementsByTagName("span");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < spans.getLength(); i++)
			sb.append(spans.item(i).getTextContent()).append('\n');
		return sb.toString();
	}

	@Test
	public void sampleReportIsExportedAsHtmlPageByPage() throws Exception {
		File out = new File(tmp.getRoot(), "sample.html");
		TextExportTest.export(out, "html");
		Element[] pages = pages(parse(out));
		assertEquals(3, pages.length);
		assertTrue(pages[0].getAttribute("style"), pages[0].getAttribute("style").contains("width:595px;height:842px"));
		for (int p = 0; p < 3; p++) {
			assertTrue(text(pages[p]), text(pages[p]).startsWith("Sales by department\nQ3\nDept\nName\nAmount\n"));
			assertTrue(text(pages[p]), text(pages[p]).endsWith((p + 1) + " / 3\n"));
		}
		// The expected run follows span order: the last header text, two A texts, then name and
		// amount pairs such as aname01 with 470.
		assertTrue(text(pages[0]), text(pages[0]).contains("Amount\nA\nA\naname01\n470\nA\naname02\n840\n"));
	}

	@Test
	public void htmlNoWritesOneLongPage() throws Exception {
		File out = new File(tmp.getRoot(), "sample.html");
		TextExportTest.export(out, "html_no");
		Element[] pages = pages(parse(out));
		assertEquals(1, pages.length);
		// With a single page, its height is the three pages stacked: 3 * 842 = 2526 px.
		assertTrue(pages[0].getAttribute("style"), pages[0].getAttribute("style").contains("height:" + 3 * 842 + "px"));
		// Requiring indexOf to be above 0 also rejects -1, so the first footer must be present.
		// The order checks then place page 1's footer before bname15, and bname15 before page 2's
		// footer.
		String text = text(pages[0]);
		// the pages one under another
		assertTrue(text, text.indexOf("1 / 3") > 0 && text.indexOf("1 / 3") < text.indexOf("bname15")
				&& text.indexOf("bname15") < text.indexOf("2 / 3") && text.endsWith("3 / 3\n"));
	}

	/** A number item's format shows in HTML and in the text-box types (here RTF) as on the PDF page. */
	@Test
	public void formattedNumberIsShownAsOnThePdfPage() throws Exception {
		String xml = new String(Files.readAllBytes(new File("samples/sample.xml").toPath()), "UTF-8");
		// Every Number item of the sample XML gets the #,##0.00 pattern, so 470 must read 470.00
		// in both the HTML and the RTF output.
		CrossTabTest.writeForm(tmp.getRoot(), xml.replace("itemtype=\"Number\"", "itemtype=\"Number\" format=\"#,##0.00\""));
		File html = new File(tmp.getRoot(), "sample.html");
		TextExportTest.export(tmp.getRoot(), "sample.jrf", TextExportTest.sampleData(), "", "html", html);
		assertTrue(text(pages(parse(html))[0]).contains("aname01\n470.00\n"));
		File rtf = new File(tmp.getRoot(), "sample.rtf");
		TextExportTest.export(tmp.getRoot(), "sample.jrf", TextExportTest.sampleData(), "", "rtf", rtf);
		assertTrue(new String(Files.readAllBytes(rtf.toPath()), "US-ASCII").contains(" aname01\\par\n\\pard\\plain\\f0\\fs20 470.00\\par\n"));
	}

	/** A saved document's text, line, frame and picture, through UbiDocument's calls on the HTML backend. */
	@Test
	public void savedDocumentIsExportedAsHtmlWithItsPicture() throws Exception {
		File urf = new File(tmp.getRoot(), "doc.urf");
		UbiDocument doc = new UbiDocument(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), urf.getPath(),
				595, 842, 20, 30, 40, 50, "A4", "1", "72");
		doc.addEntry(false, "");
		// Drawn on the document's Graphics2D: a red diagonal line, a red rectangle, a 4x4 picture
		// scaled to 20x20 with one green pixel, and text containing XML special characters.
		Graphics2D g = doc.createGraphics();
		g.setColor(Color.red);
		g.drawLine(10, 100, 110, 20);
		g.drawRect(10, 10, 100, 40);
		BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(1, 1, Color.green.getRGB());
		g.drawImage(picture, 120, 10, 20, 20, null);
		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		// The < and & must come out escaped, or parse would fail; text() reads them back
		// unescaped.
		g.drawString("a < b & c", 10, 80);
		doc.saveDocument();

		File out = new File(tmp.getRoot(), "doc.html");
		TextExportTest.export(tmp.getRoot(), urf.getPath(), "", "", "html", out);
		Element page = pages(parse(out))[0];
		assertEquals("a < b & c\n", text(page));
		Element line = (Element) page.getElementsByTagName("line").item(0);
		// from the bottom left to the top right of its box
		assertEquals("80.0", line.getAttribute("y1"));
		assertEquals("0.0", line.getAttribute("y2"));
		assertEquals("#FF0000", line.getAttribute("stroke"));
		// The line's box size sits in its grandparent's style, 100px by 80px as worked out above.
		assertTrue(((Element) line.getParentNode().getParentNode()).getAttribute("style").contains(";width:100px;height:80px;"));
		NodeList divs = page.getElementsByTagName("div");
		boolean frame = false;
		for (int i = 0; i < divs.getLength(); i++)
			frame |= ((Element) divs.item(i)).getAttribute("style").contains("border:1px solid #FF0000");
		assertTrue(frame);
		Element img = (Element) page.getElementsByTagName("img").item(0);
		// The picture is written next to the HTML as its own PNG named after the output file,
		// doc_1.png here. Pixel (1,1) must keep its green.
		assertEquals("doc_1.png", img.getAttribute("src"));
		assertEquals(Color.green.getRGB(), ImageIO.read(new File(tmp.getRoot(), "doc_1.png")).getRGB(1, 1));
	}
}
