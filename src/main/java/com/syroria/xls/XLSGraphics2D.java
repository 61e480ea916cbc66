package com.syroria.xls;

import java.awt.Image;

/**
 * The spreadsheet backend: each drawItem becomes a cell placed by its position.
 */
public class XLSGraphics2D extends app.render.ItemGraphics2D {

	protected String itemtype;
	protected String formatstr;
	/** The cell border made by BorderFactory from the item's border cells; null for none. */
	protected Object border;

	public XLSGraphics2D(int width, int height) {
		super(width, height);
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public void setFormatstr(String formatstr) {
		this.formatstr = formatstr;
	}

	public void setBorder(Object border) {
		this.border = border;
	}

	/** Writes an image cell. */
	public void drawItem(double x, double y, double w, double h, Image image) {
		g.drawImage(image, (int) x, (int) y, (int) w, (int) h, null);
	}

	/** Writes a numeric cell. */
	public void drawItem(double x, double y, double w, double h, Object number) {
		drawItem(x, y, w, h, String.valueOf(number));
	}
}
