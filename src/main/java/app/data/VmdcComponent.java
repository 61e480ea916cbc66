package app.data;

import model.PrintContext;

/**
 * A multi-row data component laid out sideways (VMDC).
 */
public class VmdcComponent extends DetailSection {
	/** Page within the group with that value. */
	public int getPageOf(PrintContext ctx, String groupValue) {
		throw new UnsupportedOperationException("VmdcComponent.getPageOf");
	}

	/** Number of pages of the group with that value. */
	public int getPageTotalOf(PrintContext ctx, String groupValue) {
		throw new UnsupportedOperationException("VmdcComponent.getPageTotalOf");
	}
}
