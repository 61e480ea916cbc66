package util;

import java.awt.Font;
import java.util.Hashtable;

/**
 * Makes (and caches) the fonts that items draw with.
 */
public class FontFactory {

	private static final Hashtable fonts = new Hashtable();

	/** The font of that name, style (Font.PLAIN, BOLD, ITALIC) and point size. */
	public static Font getFont(String name, int style, int size) {
		if (name == null || name.equals("")) {
			name = "Dialog";
		}
		String key = name + "-" + style + "-" + size;
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(name, style, size);
			fonts.put(key, font);
		}
		return font;
	}
}
