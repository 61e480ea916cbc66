package app.report.preview;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Chromaticity;

/**
 * Print service look-ups for the printer path.
 */
public class PrintDialogHelper {

	/** The default print service, or null when none is installed. */
	public static PrintService getPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/** The default service's colour mode; MONOCHROME when it has none. Never null. */
	public static Chromaticity getDefaultColorMode() {
		PrintService service = getPrintService();
		if (service != null) {
			try {
				Object value = service.getDefaultAttributeValue(Chromaticity.class);
				if (value instanceof Chromaticity)
					return (Chromaticity) value;
			} catch (Exception e) {
			}
		}
		return Chromaticity.MONOCHROME;
	}
}
