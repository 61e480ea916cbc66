/*
 * Tests one bar chart, drawn from three department amounts, along two paths: exported straight to
 * an image, and saved in a URF document and then painted back onto a page-sized image. Both paths
 * end in assertBarsAndLabels, which finds the bars by colour and compares their heights.
 * exportChart writes FORM as a form in a fresh folder, with a copy of the sample property file
 * next to it, and exports it through TextExportTest.export. Two more tests work on a DataSource
 * directly: one evaluates chart label expressions on it, one looks up lines through its
 * HLineController.
 */
package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.data.CrossTabTest;
import app.expr.ExprParser;
import app.expr.ReportTextHelper;
import app.printing.TextExportTest;
import app.printing.UrfExportTest;

import chart.plot.DataSource;
import chart.plot.HLine;
import chart.plot.HLineController;

import com.syroria.report.export.urf.UbiDocument;

import model.KeyComparator;

public class ChartTest {
	/** A 300 x 200 bar chart of AMOUNT by DEPT at the top left of the content area. */
	private static final String FORM = "<Form subject=\"Chart\">"
			+ "<PageSetup paper=\"A4\" orientation=\"Portrait\" marginleft=\"30\" margintop=\"30\" marginright=\"30\" marginbottom=\"30\"/>"
			+ "<Dataset id=\"sales\" type=\"DB\"><Select id=\"sales\">"
			+ "<Column id=\"1\" name=\"DEPT\" type=\"string\"/><Column id=\"2\" name=\"AMOUNT\" type=\"number\"/>"
			+ "</Select></Dataset>"
			+ "<Report type=\"REPORT\" id=\"report\" width=\"535\" height=\"782\">"
			+ "<Container code=\"PH\" y=\"0\" height=\"0\"/>"
			+ "<Container code=\"MP\" y=\"0\" height=\"782\">"
			+ "<Component type=\"CHART\" id=\"chart\" sqlid=\"sales\" rx=\"0\" ry=\"0\" rwidth=\"300\" rheight=\"200\""
			+ " charttype=\"1\" category=\"DEPT\" series=\"AMOUNT\"/>"
			+ "</Container></Report></Form>";
	/**
	 * Fields are separated by "^t" and rows by "^n", as in the sample data. The amounts 10, 20 and
	 * 40 are what give the 1 : 2 : 4 bar heights that assertBarsAndLabels expects.
	 */
	private static final String DATA = "sales#\"East^t10^nNorth^t20^nWest^t40\"";
	/**
	 * The colour the bars are looked for in; near compares against it with a tolerance, so pixels
	 * blended at the edges can still match.
	 */
	private static final Color BAR = new Color(0x3366cc);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call makes its own folder, so different export types never share output files; the
	 * returned file is the exported output.
	 */
	private File exportChart(String type, String name) throws Exception {
		File dir = tmp.newFolder();
		new File(dir, "property").mkdir();
		Files.copy(new File("samples/property/commonitem.xml").toPath(), new File(dir, "property/commonitem.xml").toPath());
		CrossTabTest.writeJrf(new File(dir, "chart.jrf"), FORM);
		File out = new File(dir, name);
		TextExportTest.export(dir, "chart.jrf", DATA, "", type, out);
		return out;
	}

	@Test
	public void barChartIsExportedToAnImage() throws Exception {
		BufferedImage image = ImageIO.read(exportChart("image", "chart.jpg"));
		assertBarsAndLabels(image);
	}

	@Test
	public void barChartIsSavedInUrfAndPaintedFromIt() throws Exception {
		UbiDocument doc = UrfExportTest.load(exportChart("urf", "chart.urf"));
		// The first section on page 1 holds the chart; its width of 300 is the rwidth given in
		// FORM.
		KeyComparator section = (KeyComparator) doc.getUbiDoc().getPage(1).getSections().get(0);
		assertEquals(300, section.getWidth());
		DataSource chart = section.getGroup();
		assertArrayEquals(new String[] { "East", "North", "West" }, chart.categoryNames());
		// The first entry of values() holds the amounts as strings, in the same order as the
		// categories.
		assertArrayEquals(new String[] { "10", "20", "40" }, chart.values()[0][0]);

		// A 595 x 842 canvas, so the chart is painted where it would stand on the page. It is
		// filled white because a new TYPE_INT_RGB image starts black, and the label check looks
		// for dark pixels.
		BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 595, 842);
		doc.paintPage(g, 1.0, 1);
		assertBarsAndLabels(image);
	}

	/** A category label (series -1) and a cell (series 1) as chart label expressions see them. */
	@Test
	public void chartFunctionsReadTheCurrentCell() {
		DataSource chart = new DataSource(1, 300, 200, "", "", "", false);
		chart.setData(new String[] { "East", "North" }, new String[] { "AMOUNT", "QTY" },
				new String[][] { { "10", "20" }, { "1", "2" } });
		// Category 1 with series -1 (a category label): chartvalue gives the category name, and
		// sumCategory adds North's column, 20 + 2 = 22.
		chart.setCategoryIndex(1);
		chart.setSeriesIndex(-1);
		assertEquals("North North 22 label",
				eval(chart, "chartcategory() + ' ' + chartvalue() + ' ' + sumCategory() + ' ' + :QTY"));
		// Category 0 with series 1 (QTY): chartvalue is 1, sumSeries adds QTY's row, 1 + 2 = 3,
		// and :QTY gives that cell, 1.
		chart.setCategoryIndex(0);
		chart.setSeriesIndex(1);
		assertEquals("QTY 1 3 1 East",
				eval(chart, "chartseries() + ' ' + chartvalue() + ' ' + sumSeries() + ' ' + :QTY + ' ' + thisCategory()"));
	}

	/** An index past a shorter line array set by setLines gives the first line. */
	@Test
	public void lineIndexPastTheSetLinesGivesTheFirst() {
		DataSource chart = new DataSource(1, 300, 200, "", "", "", false);
		HLineController lines = new HLineController(chart);
		HLine first = new HLine(0, chart);
		lines.setLines(new HLine[] { first, new HLine(1, chart) });
		// Index 2 is past the two lines that were set, and the test expects the first line back.
		assertSame(first, lines.getLine(2));
	}

	private static String eval(DataSource chart, String expression) {
		// The text "label" is passed alongside the expression, and :QTY gives it back for a
		// category label in the test above.
		return ReportTextHelper.renderChart(null, chart, "label", ExprParser.parse(expression), "STRING");
	}

	/**
	 * Three bars (runs of columns holding the bar colour) of heights 1 : 2 : 4 (10, 20, 40), each
	 * with a dark label just under it.
	 */
	private static void assertBarsAndLabels(BufferedImage image) {
		Vector bars = new Vector();
		int[] bar = null;
		// Scans column by column and records the top and bottom pixels that match BAR. A column
		// with no match keeps top and bottom at -1, so its span of 0 ends the current run.
		for (int x = 0; x < image.getWidth(); x++) {
			int top = -1, bottom = -1;
			for (int y = 0; y < image.getHeight(); y++) {
				if (near(image.getRGB(x, y), BAR, 60)) {
					if (top < 0)
						top = y;
					bottom = y;
				}
			}
			// A run is stored as {first x, last x, top, bottom}. A span under 5 ends the run, so
			// thin stray matches such as axis pixels never start a bar.
			if (bottom - top < 5)
				bar = null;
			else if (bar == null)
				bars.add(bar = new int[] { x, x, top, bottom });
			else {
				bar[1] = x;
				// the top and bottom of the bar's tenth column, clear of the blurred edge
				if (x == bar[0] + 10) {
					bar[2] = top;
					bar[3] = bottom;
				}
			}
		}
		// Exactly one run for each of the three categories.
		assertEquals(3, bars.size());
		int[] heights = new int[3];
		for (int i = 0; i < 3; i++) {
			int[] b = (int[]) bars.get(i);
			// Counted inclusively: a bar from y 100 to y 139 is 40 pixels high.
			heights[i] = b[3] - b[2] + 1;
			int dark = 0;
			for (int x = b[0]; x <= b[1]; x++) {
				// Looks at a band 3 to 15 pixels below the bar's bottom, across the bar's full
				// width, for pixels close to black.
				for (int y = b[3] + 3; y < b[3] + 16; y++) {
					if (near(image.getRGB(x, y), Color.black, 150))
						dark++;
				}
			}
			assertTrue("label under bar " + i, dark > 10);
		}
		// The first bar must be taller than 30 pixels so the ratios mean something. If it is 40,
		// the second must be 77 to 83 and the third 156 to 164.
		assertTrue("" + heights[0], heights[0] > 30);
		assertEquals(2 * heights[0], heights[1], 3);
		assertEquals(4 * heights[0], heights[2], 4);
	}

	/**
	 * Adds up the absolute differences of the three channels, and the sum must be strictly below
	 * the tolerance. A pixel (60, 110, 200) against BAR (51, 102, 204) gives 9 + 8 + 4 = 21, which
	 * is under 60.
	 */
	private static boolean near(int rgb, Color c, int tolerance) {
		Color p = new Color(rgb);
		return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
				+ Math.abs(p.getBlue() - c.getBlue()) < tolerance;
	}
}
