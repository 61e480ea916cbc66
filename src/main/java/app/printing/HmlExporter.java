package app.printing;

import com.syroria.report.preview.UbiViewer;

import javax.swing.JFrame;

import model.PrintContext;

public class HmlExporter extends BaseExporter {

	public HmlExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
	}

	public void export() {
		throw new UnsupportedOperationException("HmlExporter.export");
	}
}
