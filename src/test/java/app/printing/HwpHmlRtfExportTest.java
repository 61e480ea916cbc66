/*
 * Exports the sample as HWP, HML and RTF and reads each file back: with hwplib, with the JDK XML
 * parser, or as plain text. The HWP and HML tests build one string per page, each box's text on
 * its own line, and hand them to assertPages. The other tests cover an HML file that cannot be
 * written and CallenixHeaderWriter's shape lookup and reuse on its own.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callenix.writer.CallenixHeaderWriter;
import com.syroria.report.preview.UbiViewer;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.reader.HWPReader;

public class HwpHmlRtfExportTest {
	/**
	 * Page 1's texts in order: title, the Q3 argument, three column headers, then the first group
	 * and row. Later pages share only the part up to "Amount\n".
	 */
	private static final String HEAD = "Sales by department\nQ3\nDept\nName\nAmount\nA\nA\naname01\n470\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each page's text (its boxes one a line) starts with the header and first rows and ends with its number. */
	private static void assertPages(Vector pages) {
		assertEquals(3, pages.size());
		for (int p = 0; p < 3; p++) {
			String text = (String) pages.elementAt(p);
			// Adding 7, the length of "Amount\n", to its index ends the prefix just after it. So
			// every page must start with the title, the argument and the column headers.
			assertTrue(text, text.startsWith(HEAD.substring(0, HEAD.indexOf("Amount\n") + 7)));
			assertTrue(text, text.endsWith((p + 1) + " / 3\n"));
		}
		assertTrue((String) pages.elementAt(0), ((String) pages.elementAt(0)).startsWith(HEAD));
	}

	@Test
	public void sampleReportIsExportedAsHwp() throws Exception {
		File out = new File(tmp.getRoot(), "sample.hwp");
		TextExportTest.export(out, "hwp");
		Section section = HWPReader.fromFile(out).getBodyText().getSectionList().get(0);
		Vector pages = new Vector();
		StringBuffer page = null;
		// paragraph 0 is the blank document's own
		for (int i = 1; i < section.getParagraphCount(); i++) {
			Paragraph p = section.getParagraph(i);
			// A new page starts at the first paragraph read and at each paragraph whose header
			// marks a page division; page is null only before the first one.
			if (page == null || p.getHeader().getDivideSort().isDividePage())
				pages.add(page = new StringBuffer());
			page.append(p.getNormalString()).append('\n');
		}
		// The buffers are replaced by Strings in place because assertPages casts each element to
		// String.
		for (int i = 0; i < pages.size(); i++)
			pages.set(i, pages.elementAt(i).toString());
		assertPages(pages);
	}

	/** A section per page of runs; the char shape table holds each font once, the runs point into it. */
	@Test
	public void sampleReportIsExportedAsHml() throws Exception {
		File out = new File(tmp.getRoot(), "sample.hml");
		TextExportTest.export(out, "hml");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		NodeList sections = doc.getElementsByTagName("SECTION");
		Vector pages = new Vector();
		int runs = 0;
		NodeList shapes = doc.getElementsByTagName("CHARSHAPE");
		for (int s = 0; s < sections.getLength(); s++) {
			// Each TEXT run gives one line, read from its first CHAR child, so these page strings
			// match the form the HWP test builds.
			NodeList texts = ((Element) sections.item(s)).getElementsByTagName("TEXT");
			StringBuffer page = new StringBuffer();
			for (int i = 0; i < texts.getLength(); i++) {
				page.append(((Element) texts.item(i)).getElementsByTagName("CHAR").item(0).getTextContent()).append('\n');
				// CharShape is an index into the CHARSHAPE list, so it must be below that list's
				// length.
				assertTrue(Integer.parseInt(((Element) texts.item(i)).getAttribute("CharShape")) < shapes.getLength());
			}
			runs += texts.getLength();
			pages.add(page.toString());
		}
		assertPages(pages);
		// the default shape, the plain and bold body fonts and the title's
		HashSet distinct = new HashSet();
		for (int i = 0; i < shapes.getLength(); i++) {
			Element shape = (Element) shapes.item(i);
			// Each shape's key joins its height, Latin font id and count of BOLD children. A
			// duplicate would collapse in the set and leave it smaller than the list.
			distinct.add(shape.getAttribute("Height") + ((Element) shape.getElementsByTagName("FONTID").item(0)).getAttribute("Latin")
					+ shape.getElementsByTagName("BOLD").getLength());
		}
		assertEquals(shapes.getLength(), distinct.size());
		// At most four shapes against more than a hundred runs shows that the runs share shapes
		// instead of each adding one.
		assertTrue(runs + " runs, " + shapes.getLength() + " shapes", shapes.getLength() <= 4 && runs > 100);
	}

	/** An HML file that cannot be written fails the export, as for the other types. */
	@Test
	public void unwritableHmlFileFailsTheExport() throws Exception {
		File out = new File(tmp.getRoot(), "missing/sample.hml");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "samples/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE6");
		viewer.setExportParams("hml", out.getPath());
		// The missing subfolder does not exist, so the export that runs within loadReport fails
		// and returns false. The error text must then name that path.
		assertFalse(viewer.loadReport());
		assertTrue(viewer.getLastError(), viewer.getLastError().contains("missing"));
	}

	@Test
	public void sampleReportIsExportedAsRtf() throws Exception {
		File out = new File(tmp.getRoot(), "sample.rtf");
		TextExportTest.export(out, "rtf");
		String rtf = new String(Files.readAllBytes(out.toPath()), "US-ASCII");
		assertTrue(rtf, rtf.startsWith("{\\rtf1\\ansi\\deff0\n{\\fonttbl{\\f0 Dialog;}}\n"));
		assertTrue(rtf, rtf.endsWith("3 / 3\\par\n}\n"));
		assertTrue(rtf, rtf.contains("\\pard\\plain\\f0\\fs28\\b Sales by department\\par\n"));
		// A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of \page breaks: two for three pages.
		assertEquals(2, rtf.split("\\\\page\n", -1).length - 1);
	}

	/** Equal shapes are found again (border fills side by side, char shapes); a run keeps its para shape. */
	@Test
	public void headerWriterReusesEqualShapes() throws Exception {
		CallenixHeaderWriter writer = new CallenixHeaderWriter();
		writer.setVersion("2.1");
		Color c = Color.black;
		int fill = writer.addBorderFill(0, 1, 2, 3, 4, 0, 1, 2, 3, 4, c, c, c, c, c, c, false);
		// The same arguments find the index addBorderFill returned. Swapping the 1 and 4 among the
		// first five values gives -1, so the values are compared by position.
		assertEquals(fill, writer.findBorderFill(0, 1, 2, 3, 4, 0, 1, 2, 3, 4, c, c, c, c, c, c, false));
		assertEquals(-1, writer.findBorderFill(0, 4, 2, 3, 1, 0, 1, 2, 3, 4, c, c, c, c, c, c, false));
		int para = writer.addParaShape(3, 0, 160, 1, 1);
		int shape = writer.addCharShape("Serif", 1, 12, c);
		// Adding an equal char shape again returns the existing index instead of a new one.
		assertEquals(shape, writer.addCharShape("Serif", 1, 12, c));
		// The run is added after a section is started and names para as its para shape. The saved
		// P element must carry that index.
		writer.startNewSection();
		writer.addTextRun(0, para, shape, 0, 12, 0, "x", 0, 100, 0, 100, 0, 0, null, 0, c, c, false, 1, 0, 0, 0, 0, null, 0, 0, 0);
		File out = new File(tmp.getRoot(), "shapes.hml");
		writer.save(out.getPath());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		assertEquals(Integer.toString(para), ((Element) doc.getElementsByTagName("P").item(0)).getAttribute("ParaShape"));
	}
}
