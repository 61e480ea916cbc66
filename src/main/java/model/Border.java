package model;

import java.awt.Color;

/**
 * One side of a cell border. style: -1 none, 0 solid, 1 to 3 the other line styles; width in
 * points.
 */
public class Border {
	private int style = -1;
	private int width = 0;
	private Color color = Color.black;

	/** A "no line" border. */
	public Border() {
	}

	public Border(int style, int width, Color color) {
		this.style = style;
		this.width = width;
		this.color = color;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
