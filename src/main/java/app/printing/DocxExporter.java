/*
 * Sets up DOCX export and hands the work to DocxSaveTask, which runs its own page loop instead of
 * writePages. The writer's page graphics are kept on this object between the task's steps.
 */
package app.printing;

import com.syroria.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * DOCX export; the page loop is in DocxSaveTask.
 */
public class DocxExporter extends BaseExporter {

	/**
	 * DocxSaveTask casts these to int when it creates the writer, as the header and footer
	 * margins.
	 */
	protected double headerMargin;
	protected double footerMargin;

	/** The writer's page graphics, set by DocxSaveTask. */
	private Graphics2D graphics;

	public DocxExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		// A null exportFileName makes the task ask for the target in a save dialog.
		new DocxSaveTask(this, viewer.exportFileName).export();
	}

	static void setGraphics(DocxExporter exporter, Graphics2D g) {
		exporter.graphics = g;
	}

	static Graphics2D getGraphics(DocxExporter exporter) {
		return exporter.graphics;
	}
}
