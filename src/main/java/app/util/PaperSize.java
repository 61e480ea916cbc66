package app.util;

import defs.ExprDefs;

/**
 * A named paper size in points (1/72 inch), portrait. Knows the keys of ExprDefs.PAPER_SIZES
 * (matched without regard to case); B4/B5 are the JIS sizes.
 */
public class PaperSize {
	/**
	 * width, height of each key of ExprDefs.PAPER_SIZES (same order), in millimetres (ISO/JIS) or
	 * inches (US), see UNITS_MM.
	 */
	private static final double[][] SIZES = { { 297, 420 }, { 210, 297 }, { 148, 210 },
			{ 257, 364 }, { 182, 257 }, { 8.5, 11 }, { 8.5, 14 }, { 7.25, 10.5 }, { 11, 17 } };
	private static final int UNITS_MM = 5; // the first 5 entries are in mm

	private String key;
	private double width;
	private double height;

	public PaperSize(String key) {
		for (int i = 0; i < ExprDefs.PAPER_SIZES.length; i++) {
			if (ExprDefs.PAPER_SIZES[i].equalsIgnoreCase(key)) {
				double unit = i < UNITS_MM ? 72.0 / 25.4 : 72.0;
				this.key = ExprDefs.PAPER_SIZES[i];
				this.width = SIZES[i][0] * unit;
				this.height = SIZES[i][1] * unit;
				return;
			}
		}
		throw new IllegalArgumentException("Unknown paper size: " + key);
	}

	/** The key as ExprDefs.PAPER_SIZES writes it (and FontRegistry.paperSizes holds it). */
	public String getKey() {
		return key;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
