package app.data;

import java.util.Vector;

/**
 * The data component of the sideways kinds (VSDC; the base of VMDC and of the header and summary
 * sections). By itself it lays its containers out once, as an SDC; VmdcComponent pages its rows
 * sideways.
 */
public class DetailSection extends DataComponent {

	public DetailSection() {
	}

	public DetailSection(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, flags, dataSourceId, items);
	}
}
