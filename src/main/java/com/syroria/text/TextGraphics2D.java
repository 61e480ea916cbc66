package com.syroria.text;

/**
 * The text and data export backend: collects the values written by drawItem.
 */
public class TextGraphics2D extends app.render.ItemGraphics2D {

	public TextGraphics2D(int width, int height) {
		super(width, height);
	}
}
