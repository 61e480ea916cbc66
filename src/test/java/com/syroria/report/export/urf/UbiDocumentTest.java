/*
 * Tests URF documents: recording pages, saving them under each format flag, loading them back,
 * merging documents and painting pages. record builds a two-page document through the document's
 * own Graphics2D, drawing a red or blue fill, a green picture, text with page placeholders, a
 * line, an oval and a bordered cell. The other tests save that recording, reload or merge it,
 * paint pages onto white images or onto a second document's recorder, and open saved files through
 * UbiViewer. Pixels are checked at places record draws: the fill at 50,30, the picture at 130,20
 * and the line at 50,100.
 */
package com.syroria.report.export.urf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

import model.Border;
import model.Item;
import text.wrap.WrappedTextRenderer;

public class UbiDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two pages recorded through createGraphics(), as the URF exporter records a report. */
	private UbiDocument record(File file, String name, Color fill) {
		// Arguments: a 10 x 10 scratch image, the output path, a 595 x 842 page, four margins of
		// 20, 30, 40 and 50, the paper name "A4", and two further strings.
		UbiDocument doc = new UbiDocument(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), file.getPath(),
				595, 842, 20, 30, 40, 50, "A4", "1", "72");
		doc.setSubject(name);
		BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D pictureGraphics = picture.createGraphics();
		pictureGraphics.setColor(Color.green);
		pictureGraphics.fillRect(0, 0, 4, 4);
		Hashtable borders = new Hashtable();
		borders.put("L", new Border(0, 2, Color.black));
		borders.put("B", new Border(0, 2, Color.black));
		for (int page = 1; page <= 2; page++) {
			// Each pass adds a new entry before it takes a graphics object, so the loop records
			// two pages with identical content.
			doc.addEntry(false, "");
			Graphics2D g = doc.createGraphics();
			g.setColor(fill);
			g.fillRect(10, 10, 100, 40);
			((UrfGraphics2D)g).drawPicture(120, 10, 20, 20, picture, 0);
			g.setColor(Color.black);
			g.setFont(new Font("Dialog", Font.PLAIN, 12));
			// The placeholders are recorded as written; paintPage replaces them when a page is
			// painted.
			g.drawString(name + " ^page^ of ^totalpage^", 10, 80);
			g.setStroke(new BasicStroke(2));
			g.drawLine(10, 100, 110, 100);
			g.drawOval(70, 110, 30, 20);
			((UrfGraphics2D)g).drawItem("cell", 120, 60, 60, 20, true, true, false, "", Color.black, Color.white,
					false, false, false, "", null, "", "10^page^", "", "", "", "Dialog", Font.BOLD, 10, 1, 1,
					false, false, true, "", borders, 0, 0, 0, 0, 0, null, false, 0);
		}
		return doc;
	}

	/**
	 * Writing a page's items out as one XML string lets two documents' pages be compared with
	 * assertEquals.
	 */
	private static String itemsXml(UbiDocument doc, int page) {
		Element holder = new Element("Page");
		Item.writeAll(doc.getUbiDoc().getPage(page).getItems(), holder);
		return new XMLOutputter().outputString(holder);
	}

	private static BufferedImage paint(UbiDocument doc, int page) {
		// paint always sets a new viewer first; paintAsIs paints with whatever viewer the document
		// already has.
		doc.setViewer(new UbiViewer());
		return paintAsIs(doc, page);
	}

	/** Paints the page with the viewer the document has, if any. */
	private static BufferedImage paintAsIs(UbiDocument doc, int page) {
		// The 200 x 150 canvas holds everything record draws, which ends near x 180 and y 130.
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 150);
		doc.paintPage(g, 1.0, page);
		return image;
	}

	private static int darkPixels(BufferedImage image, int x, int y, int w, int h) {
		int n = 0;
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				// Only the blue channel is tested, so pure red and green count as dark along with
				// black.
				if ((image.getRGB(i, j) & 0xff) < 128) n++;
			}
		}
		return n;
	}

	private static boolean gzipped(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			// Checks for the two gzip signature bytes. The && skips the second read if the first
			// byte does not match.
			return in.read() == 0x1f && in.read() == 0x8b;
		} finally {
			in.close();
		}
	}

	/** Each save flag as UbiViewer sets it from the URF export type: I .xml, P a file per page, A the text writer, G gzip. */
	@Test
	public void savedDocumentLoadsBackWithTheSameItemsAndPaintsForEachFlag() throws Exception {
		String[] flags = { "", "I", "P", "A", "G", "IG" };
		for (int f = 0; f < flags.length; f++) {
			String flag = flags[f];
			File dir = tmp.newFolder();
			UbiDocument doc = record(new File(dir, "doc.urf"), "Doc", Color.red);
			doc.urfFormat = flag.indexOf('I') < 0;
			doc.splitFiles = flag.indexOf('P') >= 0;
			doc.plainTextMode = flag.indexOf('A') >= 0;
			doc.gzipEnabled = flag.indexOf('G') >= 0;
			doc.saveDocument();

			String saved = new File(dir, (doc.splitFiles ? "doc_2" : "doc") + (doc.urfFormat ? ".urf" : ".xml")).getPath();
			// a .urf is always gzipped, an .xml only with G
			assertEquals(flag, doc.urfFormat || doc.gzipEnabled, gzipped(saved));
			UbiDocument loaded = new UbiDocument(saved);
			assertTrue(flag, loaded.load());
			// A per-page file holds one page, so recorded page 2 loads back as page 1 of doc_2.
			int page = doc.splitFiles ? 1 : 2;
			assertEquals(flag, itemsXml(doc, 2), itemsXml(loaded, page));

			BufferedImage image = paint(loaded, page);
			assertEquals(flag, Color.red.getRGB(), image.getRGB(50, 30));
			assertEquals(flag, Color.green.getRGB(), image.getRGB(130, 20));
			assertTrue(flag, darkPixels(image, 10, 66, 150, 18) > 20);
			assertEquals(flag, Color.black.getRGB(), image.getRGB(50, 100));
			assertTrue(flag, darkPixels(image, 117, 60, 6, 20) > 0);
		}
	}

	/**
	 * Turned text (1 in columns, 2 at 90 and 4 at 270 degrees), centred across its lines: a short line,
	 * then one as long as the box, which starts at the box's edge; all of it lies inside the box. A
	 * column box narrower than one line is drawn without failing.
	 */
	@Test
	public void turnedTextStaysInsideItsBox() {
		Font font = new Font("Dialog", Font.PLAIN, 72);
		// h is the width of "bbbb" at 72 points. Used as the box's turned length, it lets the
		// longer line fill the box exactly.
		WrappedTextRenderer measure = new WrappedTextRenderer("bbbb", 0);
		measure.layoutWithFont(null, "Dialog", Font.PLAIN, 72);
		int h = measure.totalWidth();
		int[] directions = { 1, 2, 4 };
		for (int i = 0; i < directions.length; i++) {
			BufferedImage image = new BufferedImage(400, h + 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 400, h + 400);
			ValueSource.draw(g, 20, 200, 250, h, "a\nbbbb", 1, 1, font, Font.PLAIN, 72, Color.black, false, 0, 0, 0, false,
					directions[i], 0, 1.0);
			// At least 100 dark pixels in the band where the box lies, so the text was actually
			// drawn.
			assertTrue("" + directions[i], darkPixels(image, 0, 200, 400, h) > 100);
			// Counts all dark pixels in the image and compares them with the dark pixels in the
			// box grown by 3 on each side; equal counts mean none fell outside.
			assertEquals("" + directions[i], darkPixels(image, 0, 0, 400, h + 400), darkPixels(image, 17, 197, 256, h + 6));
		}
		// The box is 20 wide, narrower than one line of text; the test only requires this call to
		// return without throwing.
		ValueSource.draw(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB).createGraphics(), 0, 0, 20, h, "a\nbbbb", 1, 1,
				font, Font.PLAIN, 72, Color.black, false, 0, 0, 0, false, 1, 0, 1.0);
	}

	/** A split save that cannot write its page files fails, as the single-file save does. */
	@Test(expected = FileNotFoundException.class)
	public void splitSaveIntoAMissingFolderFails() throws Exception {
		// The "missing" folder is never created, so writing the page files has to throw.
		UbiDocument doc = record(new File(tmp.getRoot(), "missing/doc.urf"), "Doc", Color.red);
		doc.splitFiles = true;
		doc.saveDocument();
	}

	@Test
	public void mergedDocumentKeepsEachDocumentsEntries() throws Exception {
		File dir = tmp.getRoot();
		UbiDocument a = record(new File(dir, "a.urf"), "A", Color.red);
		UbiDocument b = record(new File(dir, "b.urf"), "B", Color.blue);
		a.initDocNames();
		a.addDocument(b);
		// After the merge, a's two pages come first, so b starts at page 3 and is document 1 in
		// the name list.
		assertEquals(4, a.getPageCount());
		assertEquals(3, a.getStartIndex(1));
		assertEquals("B", a.getDocName(1));
		assertEquals(Color.blue.getRGB(), paint(a, 3).getRGB(50, 30));

		// After the merge, the save writes all four pages to a.urf: on reload, page 2 shows a's
		// red and page 4 shows b's blue.
		a.saveDocument();
		UbiDocument loaded = new UbiDocument(new File(dir, "a.urf").getPath());
		assertTrue(loaded.load());
		assertEquals(Color.red.getRGB(), paint(loaded, 2).getRGB(50, 30));
		assertEquals(Color.blue.getRGB(), paint(loaded, 4).getRGB(50, 30));
	}

	/** Painted onto a second document's recorder, the page texts show what paintPage substituted. */
	@Test
	public void paintingSubstitutesThePageNumbers() throws Exception {
		UbiDocument doc = record(tmp.newFile("doc.urf"), "Doc", Color.red);
		UbiDocument target = new UbiDocument(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB),
				tmp.newFile("target.urf").getPath(), 595, 842, 0, 0, 0, 0, "A4", "1", "72");
		target.finishPage();
		doc.setViewer(new UbiViewer());
		// Page 2 is painted, so both placeholders read 2 in the text that target records.
		doc.paintPage(target.createGraphics(), 1.0, 2);
		// one text item per character drawn
		assertEquals("Doc 2 of 212", target.getItemText(1).replace("\n", ""));
	}

	/** With no viewer set, a page with a line item still paints. */
	@Test
	public void pageWithALinePaintsWithoutAViewer() throws Exception {
		// Painting goes through paintAsIs, so no viewer is set, and the 2-wide line at y 100 must
		// still be black at x 50.
		BufferedImage image = paintAsIs(record(tmp.newFile("doc.urf"), "Doc", Color.red), 1);
		assertEquals(Color.black.getRGB(), image.getRGB(50, 100));
	}

	@Test
	public void viewerOpensASavedUrfAndACommaListOfThem() throws Exception {
		File dir = tmp.getRoot();
		record(new File(dir, "a.urf"), "A", Color.red).saveDocument();
		record(new File(dir, "b.urf"), "B", Color.blue).saveDocument();

		UbiViewer viewer = new UbiViewer();
		// A full path to one saved URF gives that document's two pages.
		viewer.setParameters("", "", "", dir.getPath() + "/", new File(dir, "a.urf").getPath(), "", "", "TYPE2");
		assertTrue(viewer.loadReport());
		assertEquals(2, viewer.document.getPageCount());

		viewer = new UbiViewer();
		// A comma list of file names in the folder is merged into one four-page document, keeping
		// each file's name in order.
		viewer.setParameters("", "", "", dir.getPath() + "/", "a.urf,b.urf", "", "", "TYPE2");
		assertTrue(viewer.loadReport());
		assertEquals(4, viewer.document.getPageCount());
		assertEquals("A", viewer.document.getDocName(0));
		assertEquals("B", viewer.document.getDocName(1));
		assertEquals(Color.blue.getRGB(), paint(viewer.document, 4).getRGB(50, 30));
	}
}
