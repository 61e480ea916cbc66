package chart.plot;

import java.awt.Color;
import java.awt.Font;

/**
 * Default styles of chart parts. Line styles: 1 solid, 2 dash, 3 dot, 4 dash-dot.
 */
public class ChartDefaults {
	public static final String FONT_NAME = "SansSerif";
	public static final int FONT_STYLE = Font.PLAIN;
	public static final int FONT_SIZE = 10;
	public static final Color FONT_COLOR = Color.black;
	public static final Color OUTLINE_COLOR = Color.black;
	public static final int LINE_STYLE = 1;
	public static final Color LINE_COLOR = Color.gray;
	public static final int LINE_WIDTH = 1;
}
