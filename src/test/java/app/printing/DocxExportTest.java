/*
 * Checks the DOCX writer on a hand-built table cell and on whole exports of the sample form,
 * exported either directly or through a saved URF document. The export tests share two helpers:
 * documentXml checks the package parts and parses word/document.xml, and assertSamplePages splits
 * that XML on page breaks and checks each page.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

import docx.table.BorderStyle;
import docx.table.Paragraph;
import docx.table.TableCell;

public class DocxExportTest {
	/**
	 * The path is relative, so the tests must run with the project root as working directory,
	 * where samples/ holds sample.jrf.
	 */
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The document part of the package (well-formed XML), after checking that the package has the
	 * other required parts.
	 */
	private static String documentXml(File docx) throws Exception {
		ZipFile zip = new ZipFile(docx);
		try {
			assertNotNull(zip.getEntry("[Content_Types].xml"));
			assertNotNull(zip.getEntry("_rels/.rels"));
			assertNotNull(zip.getEntry("word/_rels/document.xml.rels"));
			ZipEntry document = zip.getEntry("word/document.xml");
			// Parsing first makes the test fail on malformed XML; the entry is opened again below
			// because the parser has consumed this stream.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(document));
			return new String(zip.getInputStream(document).readAllBytes(), "UTF-8");
		} finally {
			zip.close();
		}
	}

	/**
	 * The sample's three A4 pages, one paragraph each, with the title and "n / 3" on every page;
	 * returns the pages' XML.
	 */
	private static String[] assertSamplePages(String xml) {
		// twentieths of a point
		assertTrue(xml.contains("<w:pgSz w:w=\"11900\" w:h=\"16840\"/>"));
		// The size checked above is 11900 by 16840 twentieths of a point, i.e. 595 by 842 points.
		// Three pages mean exactly two break markers, and a missing or extra marker changes the
		// length.
		String[] pages = xml.split("<w:pageBreakBefore/>");
		assertEquals(3, pages.length);
		for (int i = 0; i < pages.length; i++) {
			assertTrue(pages[i].contains("Sales by department"));
			assertTrue(pages[i].contains((i + 1) + " / 3"));
		}
		return pages;
	}

	/** A cell's nested paragraph is written beside its text paragraph in the cell, not inside it. */
	@Test
	public void nestedParagraphOfACellIsNotWrittenInsideItsText() throws Exception {
		TableCell cell = new TableCell();
		BorderStyle none = new BorderStyle(-1, 0, null);
		cell.setTopBorder(none);
		cell.setLeftBorder(none);
		cell.setBottomBorder(none);
		cell.setRightBorder(none);
		cell.setDiagonalDownBorder(none);
		cell.setDiagonalUpBorder(none);
		cell.setText("text");
		// The fixed w:p returned here contains no nesting of its own, so any nesting in the result
		// comes from how the cell places its content.
		cell.addContent(new Paragraph() {
			public String toXml(int version) {
				return "<w:p><w:r><w:t>nested</w:t></w:r></w:p>";
			}
		});
		// The JDK parser is not namespace-aware by default, so the wrapper only has to declare w,
		// and tags then match as the literal names "w:p" and "w:tc".
		String xml = "<w:body xmlns:w=\"w\">" + cell.toXml() + "</w:body>";
		NodeList paragraphs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("w:p");
		assertEquals(xml, 2, paragraphs.getLength());
		// If the nested paragraph were written inside the text paragraph, its parent would be w:p
		// rather than w:tc, and this would fail.
		for (int i = 0; i < 2; i++)
			assertEquals(xml, "w:tc", paragraphs.item(i).getParentNode().getNodeName());
	}

	@Test
	public void sampleReportIsExportedToDocx() throws Exception {
		File out = new File(tmp.getRoot(), "sample.docx");
		TextExportTest.exportLoaded("title#분기", "docx", out);
		String[] pages = assertSamplePages(documentXml(out));
		assertTrue(pages[0].contains("aname01"));
		assertTrue(pages[0].contains("분기"));
		assertTrue(pages[2].contains("cname15"));
	}

	@Test
	public void savedUrfDocumentIsExportedToDocx() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		// Round trip: the form is first saved as a URF file, then that file is exported with empty
		// data and argument strings, so the pages can only come from the saved document.
		TextExportTest.export(SAMPLES, "sample.jrf", TextExportTest.sampleData(), "title#분기", "urf", urf);
		File out = new File(tmp.getRoot(), "sample.docx");
		TextExportTest.export(tmp.getRoot(), urf.getPath(), "", "", "docx", out);
		assertSamplePages(documentXml(out));
	}
}
