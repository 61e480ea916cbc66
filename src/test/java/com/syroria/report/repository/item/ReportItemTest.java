/*
 * Checks CellItem sizing and painting on one 200 by 200 RGB image: the extra height that wrapped
 * text needs, the font size that shrinking settles on, chained drawing that leaves the unprinted
 * lines in the item's value, and the pixels drawn at an offset and scale. Each cell is built by
 * the same helper with blue text on a red background, so the painting test can tell text, fill and
 * borders apart by colour.
 */
package com.syroria.report.repository.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import model.Border;

import org.junit.Test;

public class ReportItemTest {

	private final BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
	private final Graphics2D g = image.createGraphics();

	/**
	 * The cell spans (10,10) to (10+w, 10+h); blue is the text colour and red the background.
	 */
	private static CellItem cell(int w, int h, String value, int fontSize, Hashtable borders) {
		return new CellItem("CELL", "c1", new Point(10, 10), new Point(10 + w, 10 + h), Color.blue, null,
				true, Color.red, false, value, new Font("Dialog", Font.PLAIN, fontSize), 0, 0, false, true,
				true, 0, 0, 0, "", "", "", "", 0, false, "", null, "", "H", borders, 0);
	}

	@Test
	public void growingByTheExpandSpaceShowsTheWholeWrappedText() {
		CellItem item = cell(60, 20, "one two three four five six seven eight nine ten", 10, null);
		// The growth is the extra height the wrapped text needs beyond the current height, and the
		// item also keeps it in expandSpace.
		int grow = item.getExpandspace(g);
		assertTrue(grow > 0);
		assertEquals(grow, item.expandSpace);

		// one pixel less leaves a line for the next page; the full growth leaves nothing
		item.setHeight(20 + grow - 1);
		// One pixel short of the full growth, drawing leaves the last line in the value for the
		// next page.
		item.drawAtPrintChained(g, 0, 0, false, 1.0);
		assertTrue(item.getValue().length() > 0);
		// Chained drawing consumed the value, so it is set again before the next check.
		item.setValue("one two three four five six seven eight nine ten");
		item.setHeight(20 + grow);
		assertEquals(0, item.getExpandspace(g));
		item.drawAtPrintChained(g, 0, 0, false, 1.0);
		assertEquals("", item.getValue());

		// margins add to the growth
		item.setValue("one two three four five six seven eight nine ten");
		item.setHeight(20);
		item.setTopMargin(5);
		// A top margin of 5 raises the growth by exactly 5.
		assertEquals(grow + 5, item.getExpandspace(g));
		assertEquals(0, cell(60, 20, "ab", 10, null).getExpandspace(g));
	}

	@Test
	public void autofontShrinksToTheLargestSizeThatFits() {
		CellItem item = cell(40, 14, "shrink me", 20, null);
		int size = item.getAdjustFontSize(g, 4);
		assertTrue(size > 4 && size < 20);
		// The result fits while one size more does not, so it is the largest size that fits.
		assertTrue(item.getAutofit(g, 40, 14, size, false));
		assertTrue(!item.getAutofit(g, 40, 14, size + 1, false));
	}

	@Test
	public void chainedTextLeavesTheUnprintedLines() {
		CellItem item = cell(60, 1, "a\nb", 10, null);
		// Height 1 plus the growth for two lines gives a box that holds exactly two lines.
		int twoLines = 1 + item.getExpandspace(g);
		item.setHeight(twoLines);
		item.setValue("a\nb\nc\nd");
		// Of four lines, the first draw prints a and b and leaves c and d; the second draw prints
		// those and leaves nothing.
		item.drawAtPrintChained(g, 0, 0, true, 1.0);
		assertEquals("c\nd", item.getValue());
		item.drawAtPrintChained(g, 0, 0, true, 1.0);
		assertEquals("", item.getValue());
	}

	@Test
	public void backgroundBordersAndTextArePaintedAtTheOffsetAndScale() {
		Hashtable borders = new Hashtable();
		borders.put("T", new Border(0, 2, Color.black));
		borders.put("B", new Border(0, 2, Color.black));
		borders.put("L", new Border(0, 2, Color.black));
		borders.put("R", new Border(0, 2, Color.black));
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);
		// (10 + 5) * 2 = 30: the box covers 30..110 by 30..70
		cell(40, 20, "MMMM", 10, borders).drawAtPrint(g, 5, 5, 2.0);

		// At scale 2 the borders are 4 pixels wide, so 31 and 108 fall on the left and right
		// borders while 28 and 112 fall outside.
		assertEquals(Color.black.getRGB(), image.getRGB(31, 50));
		assertEquals(Color.black.getRGB(), image.getRGB(70, 31));
		assertEquals(Color.black.getRGB(), image.getRGB(108, 50));
		assertEquals(Color.black.getRGB(), image.getRGB(70, 68));
		assertEquals(Color.red.getRGB(), image.getRGB(100, 60));
		assertEquals(Color.white.getRGB(), image.getRGB(28, 50));
		assertEquals(Color.white.getRGB(), image.getRGB(70, 72));
		assertEquals(Color.white.getRGB(), image.getRGB(112, 50));
		int text = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				if (image.getRGB(x, y) == Color.blue.getRGB()) {
					// Text pixels must lie within the borders, strictly between 34 and 106 across
					// and 34 and 66 down.
					assertTrue(x > 34 && x < 106 && y > 34 && y < 66);
					text++;
				}
			}
		}
		assertTrue(text > 0);
	}
}
