// Stand-in: a printer for machines that have none (a print service writing pages as PNG files).
package printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * STAND-IN for a printer, for machines that have none. Registered through
 * META-INF/services/javax.print.PrintServiceLookup, it is the one (and default) print service that
 * the Java print API finds. A PrinterJob hands it the job as a Pageable; each page is drawn at 72
 * dpi onto a white image of the page format's size and saved as N.png (N counting on from the
 * files already there) in the folder named by the system property printer.dir (default
 * "printed"). As the JDK's own printer jobs do, each page is first asked for on a scratch
 * graphics and then drawn by a second call.
 */
public class FilePrinter extends PrintServiceLookup implements PrintService {

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return new PrintService[] { this };
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { this };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return this;
	}

	public String getName() {
		return "File printer";
	}

	public DocPrintJob createPrintJob() {
		final PrintService service = this;
		return new DocPrintJob() {
			public PrintService getPrintService() {
				return service;
			}

			public PrintJobAttributeSet getAttributes() {
				return new HashPrintJobAttributeSet();
			}

			public void addPrintJobListener(PrintJobListener listener) {
			}

			public void removePrintJobListener(PrintJobListener listener) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
			}

			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				try {
					printPages((Pageable) doc.getPrintData());
				} catch (Exception e) {
					throw new PrintException(e);
				}
			}
		};
	}

	private static void printPages(Pageable book) throws Exception {
		File dir = new File(System.getProperty("printer.dir", "printed"));
		dir.mkdirs();
		Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		for (int i = 0; book.getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < book.getNumberOfPages(); i++) {
			PageFormat format = book.getPageFormat(i);
			Printable painter = book.getPrintable(i);
			if (painter.print(scratch, format, i) == Printable.NO_SUCH_PAGE)
				return;
			BufferedImage page = new BufferedImage((int) Math.ceil(format.getWidth()), (int) Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, page.getWidth(), page.getHeight());
			g.setColor(Color.black);
			painter.print(g, format, i);
			g.dispose();
			ImageIO.write(page, "png", new File(dir, (dir.list().length + 1) + ".png"));
		}
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public PrintServiceAttributeSet getAttributes() {
		return new HashPrintServiceAttributeSet();
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return null;
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return flavor.equals(DocFlavor.SERVICE_FORMATTED.PAGEABLE) || flavor.equals(DocFlavor.SERVICE_FORMATTED.PRINTABLE);
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return new Class[0];
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
		return false;
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}
}
