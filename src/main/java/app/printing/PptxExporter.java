/*
 * Exports pages to a PowerPoint slide show through the common page loop. export sets the show's
 * page size to the paper size in whole points. beginPage adds a slide and returns a PptxGraphics2D
 * on it, moved to the margins. close writes the show to the chosen file.
 */
package app.printing;

import com.syroria.report.export.pptx.PptxGraphics2D;
import com.syroria.report.preview.UbiViewer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

import model.PrintContext;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * Writes the pages to a PPTX file: one slide of the paper size per report page, drawn inside the
 * margins through PptxGraphics2D.
 */
public class PptxExporter extends BaseExporter {

	private XMLSlideShow show;
	private File file;

	public PptxExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		file = targetFile(".pptx", "PowerPoint files (*.pptx)");
		if (file == null)
			return;
		show = new XMLSlideShow();
		show.setPageSize(new Dimension((int) width, (int) height));
		writePages();
	}

	protected Graphics2D beginPage(int page) {
		PptxGraphics2D g = new PptxGraphics2D(show.createSlide());
		g.translate(leftMargin, topMargin);
		return g;
	}

	protected void close() throws IOException {
		// The stream is closed and the show released even when writing fails, and the failure
		// still propagates to the caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			show.write(out);
		} finally {
			out.close();
			show.close();
		}
	}
}
