package com.syroria.pdf.text.pdf;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;

import com.lowagie.text.pdf.PdfContentByte;

/**
 * OpenPDF's PdfGraphics2D with the members that the report code calls beyond it.
 */
public class PdfGraphics2D extends com.lowagie.text.pdf.PdfGraphics2D {

	/** Image density: pixels of an image per unit of the page (1 = one pixel per unit). */
	private double imageDS = 1.0;

	public PdfGraphics2D(PdfContentByte cb, float width, float height) {
		super(cb, width, height);
	}

	public double getImageDS() {
		return imageDS;
	}

	public void setImageDS(double imageDS) {
		this.imageDS = imageDS;
	}

	/**
	 * Draws an image that was read from the given file. The file names the original image; the
	 * decoded image is what is drawn.
	 */
	public boolean drawImage(String file, Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		return drawImage(img, x, y, width, height, bgcolor, observer);
	}

	/** The width of a text in the current font, in points. */
	public float getStringWidthPoint(String text) {
		return (float) getFont().getStringBounds(text, getFontRenderContext()).getWidth();
	}
}
