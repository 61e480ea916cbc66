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
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;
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

	/** Prints the sample.jrf of formDir over the sample's data by TYPE5; the folder printed to. */
	private File printType5(File formDir) throws Exception {
		File dir = printer();
		UbiViewer.main(new String[] { "", "", "", formDir.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "title#Q3", "TYPE5" });
		return dir;
	}

	@Test
	public void type5PrintsTheSampleReport() throws Exception {
		assertSamplePages(printType5(SAMPLES));
	}

	/** A landscape page given by its size, no paper name: landscape paper, its bottom right corner printed. */
	@Test
	public void aLandscapePageGivenByItsSizePrintsOnLandscapePaper() throws Exception {
		File form = tmp.newFolder();
		CrossTabTest.writeForm(form, "<Form><PageSetup paperwidth=\"842\" paperheight=\"595\" orientation=\"Landscape\"/><Report type=\"REPORT\" id=\"r\">"
				+ "<Container code=\"PH\" height=\"595\"><Component type=\"TABLE\" id=\"h\" rx=\"0\" ry=\"0\" rwidth=\"842\" rheight=\"595\" ly=\"0\">"
				+ "<Item type=\"COMMONTEXT\" id=\"t\" x=\"742\" y=\"545\" width=\"100\" height=\"50\" value=\"END\"/></Component></Container>"
				+ "<Container code=\"MP\" y=\"595\" height=\"0\"/><Container code=\"PF\" y=\"595\" height=\"0\"/></Report></Form>");
		BufferedImage page = ImageIO.read(new File(printType5(form), "1.png"));
		assertEquals(842, page.getWidth());
		assertEquals(595, page.getHeight());
		boolean inked = false;
		for (int rgb : page.getRGB(742, 545, 100, 50, null, 0, 100))
			inked |= (rgb & 0xffffff) != 0xffffff;
		assertTrue(inked);
	}

	/** The paper name in lower case ("a4") prints the sample as "A4" does. */
	@Test
	public void aPaperNameInLowerCasePrints() throws Exception {
		File form = tmp.newFolder();
		CrossTabTest.writeForm(form, new String(Files.readAllBytes(new File(SAMPLES, "sample.xml").toPath()), "UTF-8").replace("paper=\"A4\"", "paper=\"a4\""));
		assertSamplePages(printType5(form));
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
