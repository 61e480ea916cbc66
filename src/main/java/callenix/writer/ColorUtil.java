package callenix.writer;

import java.awt.Color;

public class ColorUtil {
	/**
	 * Packs a colour the way the document format stores it: blue in the high byte, red in the low
	 * byte (0x00BBGGRR). A null colour gives 0 (black).
	 */
	public static int toInt(Color color) {
		if (color == null)
			return 0;
		return (color.getBlue() << 16) | (color.getGreen() << 8) | color.getRed();
	}
}
