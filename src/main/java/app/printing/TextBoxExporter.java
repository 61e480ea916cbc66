package app.printing;

import com.syroria.report.preview.UbiViewer;
import com.syroria.text.TextGraphics2D;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * The base of the exporters that write the pages' text (HWP, HML, RTF): the items draw their
 * text boxes on a TextGraphics2D that collects them, and each page's boxes are kept in reading
 * order; write then writes the document.
 */
abstract class TextBoxExporter extends BaseExporter {

	/** The pages, each a Vector of its boxes {Rectangle2D, String text, Font} in reading order. */
	protected Vector pages = new Vector();
	private Vector boxes = new Vector();
	private File file;
	private TextGraphics2D collector = new TextGraphics2D("", false) {
		public void drawItem(double x, double y, double w, double h, String value) {
			if (value != null && value.length() > 0)
				boxes.addElement(new Object[] { new Rectangle2D.Double(x, y, w, h), value, getFont() });
		}
	};

	TextBoxExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	/** Writes the pages to viewer.exportFileName or to the file picked for that extension. */
	protected void export(String extension, String description) throws IOException {
		file = targetFile(extension, description);
		if (file != null)
			writePages();
	}

	protected Graphics2D beginPage(int page) {
		return collector;
	}

	protected void finishPage(Graphics2D g) {
		Vector rows = TextGraphics2D.rows(boxes);
		Vector page = new Vector();
		for (int i = 0; i < rows.size(); i++)
			page.addAll((Vector) rows.elementAt(i));
		pages.addElement(page);
		boxes = new Vector();
	}

	protected void close() throws IOException {
		write(file);
	}

	/** Writes the pages to file. */
	protected abstract void write(File file) throws IOException;
}
