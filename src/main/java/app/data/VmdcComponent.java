package app.data;

import java.awt.Graphics2D;
import java.util.Vector;

import model.PrintContext;

/**
 * A multi-row data component laid out sideways (VMDC): its rows follow one another from the
 * right edge of its area to the left, page after page.
 */
public class VmdcComponent extends DetailSection {

	public VmdcComponent(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, flags, dataSourceId, items);
	}

	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, double scale, int extraX, int extraY) {
		areaTop = extraX + getRx();
		layoutRows(ctx, g, areaTop + getRwidth(), areaTop, draw, scale, startY + getRy(), true);
	}
}
