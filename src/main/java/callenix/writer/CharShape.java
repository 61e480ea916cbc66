package callenix.writer;

import java.awt.Color;

/**
 * A character shape: face ids, ratios and spacings per language slot (7 slots), height in points,
 * attribute bits (1 bold, 2 italic, 4 underline, 8 strike) and the text colour.
 */
public class CharShape {
	private static final int SLOTS = 7;

	private byte[] fontIds;
	private int[] ratios;
	private int[] charSpacings;
	private short height;
	private byte attributes;
	private Color textColor;

	public CharShape() {
		fontIds = new byte[SLOTS];
		ratios = new int[SLOTS];
		charSpacings = new int[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			fontIds[i] = 0;
			ratios[i] = 100;
			charSpacings[i] = 0;
		}
		height = 10;
		attributes = 0;
		textColor = Color.black;
	}

	public byte[] getFontIds() {
		return fontIds;
	}

	public int[] getRatios() {
		return ratios;
	}

	public int[] getCharSpacings() {
		return charSpacings;
	}

	/** Sets the face id of every language slot. */
	public void setFontId(byte id) {
		for (int i = 0; i < SLOTS; i++)
			fontIds[i] = id;
	}

	/** Sets the character spacing of every language slot. */
	public void setCharSpacing(byte spacing) {
		for (int i = 0; i < SLOTS; i++)
			charSpacings[i] = spacing;
	}

	public short getHeight() {
		return height;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public byte getAttributes() {
		return attributes;
	}

	public void setAttributes(byte attributes) {
		this.attributes = attributes;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
}
