package app.state;

import com.syroria.pdf.text.pdf.PdfGraphics2D;

/**
 * Report state for the licence-gated DRM marks of a PDF export. The DRM path stays refused:
 * drawing a mark throws.
 */
public class ReportState {

	public void drawDrm(PdfGraphics2D g, int pageNo, int x, int y, int w, int h, String source,
			String target) {
		throw new UnsupportedOperationException("ReportState.drawDrm");
	}

	public void drawDrm(PdfGraphics2D g, int x, int y, int w, int h, String source, String target) {
		throw new UnsupportedOperationException("ReportState.drawDrm");
	}
}
