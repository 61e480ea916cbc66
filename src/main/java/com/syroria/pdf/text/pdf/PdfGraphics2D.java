package com.syroria.pdf.text.pdf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;

/**
 * OpenPDF's PdfGraphics2D with the members that the report code calls beyond it. Text is written
 * in the report's font where this machine has it (a font file that OpenPDF's FontFactory has
 * registered), else in a standard PDF font; the characters that this font lacks (Korean, for
 * most Latin fonts) are written in OpenPDF's own Korean font.
 */
public class PdfGraphics2D extends com.lowagie.text.pdf.PdfGraphics2D {

	private static final DefaultFontMapper FONTS = new DefaultFontMapper() {
		public BaseFont awtToPdf(Font font) {
			try {
				BaseFont bf = FontFactory.getFont(font.getName(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED, -1,
						font.getStyle()).getBaseFont();
				if (bf != null)
					return bf;
			}
			catch (RuntimeException e) {
				// the name of a standard PDF font (Helvetica, Times, Courier), not a font file
			}
			return super.awtToPdf(font);
		}
	};

	private static BaseFont korean;

	/** Image density: pixels of an image per unit of the page (1 = one pixel per unit). */
	private double imageDS = 1.0;
	private float height;

	public PdfGraphics2D(PdfContentByte cb, float width, float height) {
		super(cb, width, height, FONTS, false, false, 0.95f);
		this.height = height;
	}

	public double getImageDS() {
		return imageDS;
	}

	public void setImageDS(double imageDS) {
		this.imageDS = imageDS;
	}

	/** Draws the image at its pixel size divided by the image density. */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, (int) Math.round(img.getWidth(observer) / imageDS),
				(int) Math.round(img.getHeight(observer) / imageDS), observer);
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

	/** Draws the text in runs: those the PDF font has, and those in the Korean font. */
	public void drawString(String s, float x, float y) {
		BaseFont bf = FONTS.awtToPdf(getFont());
		float size = getFont().getSize2D();
		int start = 0;
		for (int i = 1; i <= s.length(); i++) {
			boolean shown = bf.charExists(s.charAt(start));
			if (i < s.length() && bf.charExists(s.charAt(i)) == shown)
				continue;
			String run = s.substring(start, i);
			if (shown) {
				// OpenPDF spaces the run out to its width in the Java font
				super.drawString(run, x, y);
				x += getStringWidthPoint(run);
			}
			else {
				x += drawKorean(run, x, y, size);
			}
			start = i;
		}
	}

	/** Writes text in OpenPDF's Korean font (HYGoThic-Medium) at (x, y); returns its width. */
	private float drawKorean(String s, float x, float y, float size) {
		try {
			if (korean == null)
				korean = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", BaseFont.NOT_EMBEDDED);
		}
		catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		// page space: y up from the bottom; the text upright
		AffineTransform m = new AffineTransform(1, 0, 0, -1, 0, height);
		m.concatenate(getTransform());
		m.translate(x, y);
		m.scale(1, -1);
		PdfContentByte cb = getContent();
		cb.saveState();
		cb.setColorFill(getColor());
		cb.beginText();
		cb.setFontAndSize(korean, size);
		cb.setTextMatrix((float) m.getScaleX(), (float) m.getShearY(), (float) m.getShearX(),
				(float) m.getScaleY(), (float) m.getTranslateX(), (float) m.getTranslateY());
		cb.showText(s);
		cb.endText();
		cb.restoreState();
		return korean.getWidthPoint(s, size);
	}
}
