package app.printing;

import com.syroria.report.preview.UbiViewer;

import html.HtmlGraphics2D;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * HTML export: one HTML file (with its pictures beside it) holding a block per page (HTML, code
 * 20), or for HTML_NO and HTML_HANDY (code 21) one long page with the pages one under another.
 */
public class HtmlExporter extends BaseExporter {

	private HtmlGraphics2D html;
	private File file;

	public HtmlExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		file = targetFile(".html", "HTML");
		if (file == null)
			return;
		html = new HtmlGraphics2D(file);
		writePages();
	}

	private boolean single() {
		return context.exportType == 21;
	}

	protected Graphics2D beginPage(int page) {
		int before = page - startPage;
		if (!single() || before == 0)
			html.beginPage(width, single() ? height * (endPage - startPage + 1) : height);
		html.setOrigin(leftMargin, topMargin + (single() ? before * height : 0));
		return html;
	}

	protected void finishPage(Graphics2D g) {
		if (!single())
			html.endPage();
	}

	protected void close() throws IOException {
		if (single())
			html.endPage();
		html.write(file);
	}
}
