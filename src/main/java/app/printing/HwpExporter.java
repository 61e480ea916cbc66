/*
 * Turns the text boxes that TextBoxExporter gathers per page into paragraphs of a blank hwplib
 * document and saves it. Every added paragraph reuses the paragraph shape of the blank file's
 * first paragraph. The first box of each page after the first starts a new page.
 */
package app.printing;

import com.syroria.report.preview.UbiViewer;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;

import kr.dogfoot.hwplib.object.HWPFile;
import kr.dogfoot.hwplib.object.bodytext.Section;
import kr.dogfoot.hwplib.object.bodytext.paragraph.Paragraph;
import kr.dogfoot.hwplib.object.bodytext.paragraph.header.ParaHeader;
import kr.dogfoot.hwplib.tool.blankfilemaker.BlankFileMaker;
import kr.dogfoot.hwplib.writer.HWPWriter;
import model.PrintContext;

/**
 * HWP export: the pages' text boxes as paragraphs of a blank document, in the document's default
 * paragraph and character shape, each page starting on a new page.
 */
public class HwpExporter extends TextBoxExporter {

	public HwpExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		export(".hwp", "HWP");
	}

	protected void write(File file) throws IOException {
		HWPFile hwp = BlankFileMaker.make();
		Section section = hwp.getBodyText().getSectionList().get(0);
		int paraShape = section.getParagraph(0).getHeader().getParaShapeId();
		for (int i = 0; i < pages.size(); i++) {
			Vector boxes = (Vector) pages.elementAt(i);
			for (int j = 0; j < boxes.size(); j++) {
				// Only the newest paragraph carries the last-in-list flag, so the current last one
				// loses it before another is added.
				section.getLastParagraph().getHeader().setLastInList(false);
				Paragraph p = section.addNewParagraph();
				ParaHeader header = p.getHeader();
				header.setLastInList(true);
				header.setParaShapeId(paraShape);
				// For example, the first box of the second page (i 1, j 0) starts a new page,
				// while the very first box never does.
				header.getDivideSort().setDividePage(i > 0 && j == 0);
				header.setCharShapeCount(1);
				p.createText();
				p.getText().addString((String) ((Object[]) boxes.elementAt(j))[1]);
				header.setCharacterCount(p.getText().getCharSize());
				// One char shape entry, at position 0 with id 0, covers the paragraph's whole
				// text.
				p.createCharShape();
				p.getCharShape().addParaCharShape(0, 0);
			}
		}
		try {
			HWPWriter.toFile(hwp, file.getPath());
		} catch (Exception e) {
			// Any hwplib write failure reaches the caller as an IOException that wraps the cause.
			throw new IOException(e);
		}
	}
}
