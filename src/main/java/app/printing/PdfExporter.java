package app.printing;

import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.syroria.pdf.text.pdf.PdfGraphics2D;
import com.syroria.report.preview.UbiViewer;

import common.FontRegistry;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

import model.PrintContext;
import pdf.PdfGraphics2D2;

/**
 * Writes the pages to a PDF file, one PDF page of the paper size per report page, drawn inside
 * the margins. The report is
 * drawn through the item-drawing backend PdfGraphics2D2, a loaded URF document straight on the
 * page's PdfGraphics2D; the fonts are those of this machine's font folders and of
 * FontRegistry.fontPath.
 */
public class PdfExporter extends BaseExporter {

	static {
		FontFactory.registerDirectories();
	}

	private Document document;
	private PdfWriter writer;

	public PdfExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		File file = targetFile(".pdf", "PDF files (*.pdf)");
		if (file == null)
			return;
		if (FontRegistry.fontPath != null)
			FontFactory.registerDirectory(FontRegistry.fontPath);
		document = new Document(new Rectangle((float) width, (float) height), 0, 0, 0, 0);
		writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		writePages();
	}

	protected Graphics2D beginPage(int page) {
		PdfGraphics2D g = new PdfGraphics2D(writer.getDirectContent(), (float) width, (float) height);
		g.translate(leftMargin, topMargin);
		if (viewer.isURF && viewer.document != null)
			return g;
		return new PdfGraphics2D2(g);
	}

	protected void finishPage(Graphics2D g) {
		g.dispose();
		// a page with nothing drawn is kept too
		writer.setPageEmpty(false);
		document.newPage();
	}

	protected void close() {
		document.close();
	}
}
