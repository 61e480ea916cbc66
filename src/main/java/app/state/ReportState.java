package app.state;

import com.syroria.pdf.text.pdf.PdfGraphics2D;

/**
 * Report state for the licence-gated DRM marks of a PDF export (drawn when the viewer's isRedbc
 * is set). The licensed DRM module is not part of the engine: like the DRM form path, drawing a
 * mark is refused.
 */
public class ReportState {

	public void drawDrm(PdfGraphics2D g, int pageNo, int x, int y, int w, int h, String source,
			String target) {
		drawDrm(g, x, y, w, h, source, target);
	}

	public void drawDrm(PdfGraphics2D g, int x, int y, int w, int h, String source, String target) {
		throw new UnsupportedOperationException("DRM marks are licence-gated: refused");
	}
}
