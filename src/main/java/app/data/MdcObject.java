package app.data;

import java.awt.Graphics2D;
import java.util.Vector;

import model.PrintContext;

/**
 * A multi-row data component (MDC): its bands repeat over the rows, page after page, in the
 * area (rx, ry, rwidth, rheight) of its container.
 */
public class MdcObject extends DataComponent {

	public MdcObject(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, flags, dataSourceId, items);
	}

	/** Lays out the rows that fit on this page, below the detail header; nothing once all are done. */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, double scale, int extraX, int extraY) {
		areaTop = startY + getRy();
		layoutRows(ctx, g, areaTop, areaTop + getRheight(), draw, scale, extraX + getRx(), false);
	}
}
