package com.syroria.pdf.text.pdf;

import com.lowagie.text.pdf.PdfContentByte;

/**
 * OpenPDF's PdfGraphics2D with the members that the report code calls beyond it.
 */
public class PdfGraphics2D extends com.lowagie.text.pdf.PdfGraphics2D {

	public PdfGraphics2D(PdfContentByte cb, float width, float height) {
		super(cb, width, height);
	}
}
