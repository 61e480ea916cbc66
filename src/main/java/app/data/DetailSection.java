package app.data;

import java.util.Vector;

/**
 * A data component laid out sideways (VSDC, and the base of VMDC and of the header and summary
 * sections); its bands are placed with ReportBand.drawPageAt.
 */
public class DetailSection extends DataComponent {

	public DetailSection() {
	}

	public DetailSection(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, flags, dataSourceId, items);
	}
}
