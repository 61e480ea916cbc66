package app.report.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

import app.printing.TextExportTest;

/** Printing to the stand-in printer (stubs/printer), which saves each printed page as N.png. */
public class PrintTest {
	private static final File SAMPLES = new File("samples");
	/** Opened before UbiViewer's class loads (it makes AWT headless); .ci/run starts Xvfb for it. */
	private static final boolean DISPLAY = openDisplay();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static boolean openDisplay() {
		try {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 0;
		} catch (Throwable e) {
			return false;
		}
	}

	/** A new folder that the printer writes to from now on. */
	private File printer() throws Exception {
		File dir = tmp.newFolder();
		System.setProperty("printer.dir", dir.getPath());
		return dir;
	}

	private static int[] pixels(File dir, int page) throws Exception {
		BufferedImage image = ImageIO.read(new File(dir, page + ".png"));
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** The sample's 3 pages, each drawn inside the report's margins of 30 points. */
	private static void assertSamplePages(File dir) throws Exception {
		assertEquals(3, dir.list().length);
		for (int p = 1; p <= 3; p++) {
			BufferedImage image = ImageIO.read(new File(dir, p + ".png"));
			boolean inked = false;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					boolean white = (image.getRGB(x, y) & 0xffffff) == 0xffffff;
					if (x < 30 || y < 30)
						assertTrue("page " + p + " drawn at " + x + "," + y, white);
					inked |= !white;
				}
			}
			assertTrue("page " + p + " is blank", inked);
		}
	}

	@Test
	public void type5PrintsTheSampleReport() throws Exception {
		File dir = printer();
		UbiViewer.main(new String[] { "", "", "", SAMPLES.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE5" });
		assertSamplePages(dir);
	}

	/** TYPE3: in the print dialog, pages 2 to 3 in 2 copies, then Print. */
	@Test
	public void type3PrintsThroughTheDialog() throws Exception {
		assumeTrue(DISPLAY);
		File dir = printer();
		final Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window window : Window.getWindows()) {
					if (window instanceof PreviewFrame && window.isShowing()) {
						PreviewFrame dialog = (PreviewFrame) window;
						timer.stop();
						dialog.somePages.setSelected(true);
						dialog.fromPage.setValue(2);
						dialog.copiesField.setValue(2);
						dialog.okButton.doClick();
					}
				}
			}
		});
		timer.start();
		UbiViewer.main(new String[] { "", "", "", SAMPLES.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE3" });
		timer.stop();
		assertEquals(4, dir.list().length);
	}

	/** Pages 2 to 3 in 2 copies: the pages before the range are skipped, and each copy starts over. */
	@Test
	public void aPageRangePrintsThosePagesInEachCopy() throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE2");
		viewer.loadPage();
		viewer.isExecutable = false;
		ReportPrinter printer = new ReportPrinter(viewer, null);
		printer();
		printer.printReport(viewer.currentForm, 1); // prepares printer.context (and prints it all)

		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage();
		File all = printer();
		new PrintJobRunner(viewer).startPrinting(printer.context, 1, 3, 1.0, 30, 30, 1, job, format, Chromaticity.MONOCHROME, "All");
		File range = printer();
		new PrintJobRunner(viewer).startPrinting(printer.context, 2, 3, 1.0, 30, 30, 2, job, format, Chromaticity.MONOCHROME, "Pages");

		assertEquals(3, all.list().length);
		assertEquals(4, range.list().length);
		assertFalse(Arrays.equals(pixels(all, 1), pixels(all, 2)));
		assertArrayEquals(pixels(all, 2), pixels(range, 1));
		assertArrayEquals(pixels(all, 3), pixels(range, 2));
		assertArrayEquals(pixels(all, 2), pixels(range, 3));
		assertArrayEquals(pixels(all, 3), pixels(range, 4));
	}

	@Test
	public void aSavedUrfPrintsAsTheReport() throws Exception {
		File urf = new File(tmp.getRoot(), "sample.urf");
		TextExportTest.export(urf, "urf");

		File dir = printer();
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "", urf.getPath(), "", "", "TYPE5");
		viewer.loadReport();
		assertSamplePages(dir);
	}
}
