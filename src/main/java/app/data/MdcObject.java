package app.data;

import model.PrintContext;

/**
 * A multi-row data component (MDC): its bands repeat over the rows, across pages.
 */
public class MdcObject extends DataComponent {
	/** Page within the group with that value. */
	public int getPageOf(PrintContext ctx, String groupValue) {
		throw new UnsupportedOperationException("MdcObject.getPageOf");
	}

	/** Number of pages of the group with that value. */
	public int getPageTotalOf(PrintContext ctx, String groupValue) {
		throw new UnsupportedOperationException("MdcObject.getPageTotalOf");
	}
}
