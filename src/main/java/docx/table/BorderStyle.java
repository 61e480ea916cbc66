package docx.table;

import java.awt.Color;

/**
 * One border of a table cell. toXml gives the attributes of the border element and closes it,
 * so a caller writes "&lt;w:top " + toXml().
 */
public class BorderStyle {

	/** Word border types by style code: 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 double. */
	private static final String[] TYPES = { "single", "dashed", "dotted", "dotDash", "dotDotDash", "double" };

	/** -1 = no border. */
	private int style;
	/** Width in points. */
	private int width;
	private Color color;

	public BorderStyle(int style, int width, Color color) {
		this.style = style;
		this.width = width;
		this.color = color;
	}

	public int getStyle() {
		return style;
	}

	public int getWidth() {
		return width;
	}

	public Color getColor() {
		return color;
	}

	public String toXml() {
		if (style < 0 || width <= 0) {
			return "w:val=\"nil\"/>";
		}
		String type = style < TYPES.length ? TYPES[style] : "single";
		// w:sz is in eighths of a point
		return "w:val=\"" + type + "\" w:sz=\"" + (width * 8) + "\" w:space=\"0\" w:color=\""
				+ XmlValues.toHex(color) + "\"/>";
	}
}
