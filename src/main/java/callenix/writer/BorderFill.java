/*
 * Holds one border fill, set once through a constructor and read back through getters; there is no
 * setter, so a changed border needs a new instance.
 */
package callenix.writer;

import java.awt.Color;

/**
 * A border fill: per side the border type (index into Cell.BORDER_TYPES), width code (0-10) and
 * colour, plus the fill face and back colours (the centre type, fill alpha and back-colour flag
 * are not kept).
 */
public class BorderFill {
	private int leftBorderType;
	private int rightBorderType;
	private int topBorderType;
	private int bottomBorderType;
	/**
	 * Width codes are stored as doubles without any range check.
	 */
	private double leftBorderWidth;
	private double rightBorderWidth;
	private double topBorderWidth;
	private double bottomBorderWidth;
	private Color backColor;
	private Color leftBorderColor;
	private Color topBorderColor;
	private Color rightBorderColor;
	private Color bottomBorderColor;
	private Color faceColor;

	/** No borders, black border colours, white fill. */
	public BorderFill() {
		// Gives type 0 ("None" in Cell.BORDER_TYPES) and width 0 on every side, white back and
		// face colours, and black borders.
		this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Color.white, Color.black, Color.black, Color.black,
				Color.black, Color.white, false);
	}

	/**
	 * The colour parameters run left, top, right, bottom, but the types and widths run left,
	 * right, top, bottom, so swapping two arguments of the same type still compiles.
	 */
	public BorderFill(int centerType, int leftType, int rightType, int topType, int bottomType,
			double fillAlpha, double leftWidth, double rightWidth, double topWidth,
			double bottomWidth, Color backColor, Color leftColor, Color topColor, Color rightColor,
			Color bottomColor, Color faceColor, boolean useBackColor) {
		// Nothing is validated: an out-of-range type or a null colour is kept and handed back by
		// the getters.
		this.leftBorderType = leftType;
		this.rightBorderType = rightType;
		this.topBorderType = topType;
		this.bottomBorderType = bottomType;
		this.leftBorderWidth = leftWidth;
		this.rightBorderWidth = rightWidth;
		this.topBorderWidth = topWidth;
		this.bottomBorderWidth = bottomWidth;
		this.backColor = backColor;
		this.leftBorderColor = leftColor;
		this.topBorderColor = topColor;
		this.rightBorderColor = rightColor;
		this.bottomBorderColor = bottomColor;
		this.faceColor = faceColor;
	}

	/**
	 * The type getters return codes meant as row indexes into Cell.BORDER_TYPES.
	 */
	public int getLeftBorderType() {
		return leftBorderType;
	}

	public int getRightBorderType() {
		return rightBorderType;
	}

	public int getTopBorderType() {
		return topBorderType;
	}

	public int getBottomBorderType() {
		return bottomBorderType;
	}

	public double getLeftBorderWidth() {
		return leftBorderWidth;
	}

	public double getRightBorderWidth() {
		return rightBorderWidth;
	}

	public double getTopBorderWidth() {
		return topBorderWidth;
	}

	public double getBottomBorderWidth() {
		return bottomBorderWidth;
	}

	/**
	 * The colour getters return the same Color objects the constructor received.
	 */
	public Color getLeftBorderColor() {
		return leftBorderColor;
	}

	public Color getRightBorderColor() {
		return rightBorderColor;
	}

	public Color getTopBorderColor() {
		return topBorderColor;
	}

	public Color getBottomBorderColor() {
		return bottomBorderColor;
	}

	public Color getFaceColor() {
		return faceColor;
	}

	public Color getBackColor() {
		return backColor;
	}
}
