package app.printing;

import app.data.DataFetcher;
import app.data.ReportComponent;

import com.syroria.report.preview.UbiViewer;
import com.syroria.text.TextGraphics2D;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JFrame;

import model.PrintContext;

/**
 * Text and data export (UTF-8): tab-delimited text, or comma-separated values for the EXCEL_
 * types. The codes of dispatchExport: 7 Text (page by page), 8 TEXT_NO and 13 EXCEL_TEXT_NO (one
 * stacked page), 16 TEXT_NO_OMIT and 14 EXCEL_TEXT_NO_OMIT (the same, empty values left out),
 * 9 TEXT_DATA and 15 EXCEL_DATA (only the data rows of the form's data sources, no page drawn).
 */
public class TextExporter extends BaseExporter {

	private TextGraphics2D text;
	private File file;

	public TextExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() throws IOException {
		boolean excel = format.toUpperCase().startsWith("EXCEL");
		file = targetFile(excel ? ".csv" : ".txt", excel ? "CSV" : "Text");
		if (file == null)
			return;
		int type = context.exportType;
		text = new TextGraphics2D(excel ? "," : "\t", type == 14 || type == 16);
		boolean loaded = viewer.isURF && viewer.document != null;
		if (type != 9 && type != 15 || loaded) {
			// a saved document keeps no data source: the data types write its pages' text
			if (loaded)
				endPage = viewer.document.getPageCount();
			writePages();
			return;
		}
		writeData(context.getRenderer());
		synchronized (lock) {
			close();
		}
	}

	/**
	 * Writes the rows of the data source of each data component or crosstab in the component's
	 * containers, in form order.
	 */
	private void writeData(ReportComponent component) {
		Vector list = component.components();
		for (int j = 0; j < list.size(); j++) {
			if (!(list.elementAt(j) instanceof ReportComponent))
				continue;
			ReportComponent rc = (ReportComponent) list.elementAt(j);
			if (rc.getSqlId() == null || rc.getSqlId().length() == 0) {
				writeData(rc);
				continue;
			}
			String[][] rows = DataFetcher.getRowsOrCached(rc.getId(), context, rc.getSqlId(), null);
			for (int r = 0; rows != null && r < rows.length; r++)
				text.writeRow(rows[r]);
		}
	}

	protected Graphics2D beginPage(int page) {
		return text;
	}

	protected void finishPage(Graphics2D g) {
		text.endPage();
	}

	protected void close() throws IOException {
		Files.write(file.toPath(), text.getContent().getBytes("UTF-8"));
	}
}
