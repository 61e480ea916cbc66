package common;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide registries filled by UbiViewer at start: the paper sizes by key
 * (String -> app.util.PaperSize), the upper-case names of the known fonts, the font folder, and
 * the range mode of the print job running now.
 */
public class FontRegistry {
	public static Hashtable paperSizes = null;
	public static Vector fontNames = new Vector();
	public static String fontPath = null;
	public static String currentPrinter = "All";
}
