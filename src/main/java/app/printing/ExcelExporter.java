package app.printing;

import com.syroria.report.preview.UbiViewer;

import javax.swing.JFrame;

import model.PrintContext;

public class ExcelExporter extends BaseExporter {

	/** Fit the page to the sheet ("adjust page"). */
	protected boolean adjustPage;
	/** Excel paper size; "" keeps the file default. */
	protected String excelPaperSize;
	protected int fitWidth;
	protected int fitHeight;

	public ExcelExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format, boolean adjustPage, String excelPaperSize,
			int fitWidth, int fitHeight) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
		this.adjustPage = adjustPage;
		this.excelPaperSize = excelPaperSize;
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
	}

	public void export() {
		throw new UnsupportedOperationException("ExcelExporter.export");
	}
}
