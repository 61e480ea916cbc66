package app.data;

import java.util.Hashtable;
import java.util.Vector;

import model.BorderValue;
import model.PrintContext;

/**
 * A section laid out sideways (VMDC/VSDC) and the base of the header and summary sections: the
 * BandData of its bands.
 */
public class DetailSection extends ReportComponent implements BandData {
	/** Offset of the band area in the section on the current page. */
	protected int offset;
	/** Items saved per band id for a band that continues on the next page. */
	protected Hashtable savedItems = new Hashtable();
	protected boolean changed;
	protected Hashtable flags = new Hashtable();
	protected Hashtable prevValues = new Hashtable();

	public String getValue(PrintContext ctx, String column, int rowIndex) {
		throw new UnsupportedOperationException("DetailSection.getValue");
	}

	public String getBandValue(PrintContext ctx) {
		throw new UnsupportedOperationException("DetailSection.getBandValue");
	}

	public String getBorderValue(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DetailSection.getBorderValue");
	}

	public String getBorderValueRaw(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DetailSection.getBorderValueRaw");
	}

	public String getStringValue(PrintContext ctx, String cellPos, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DetailSection.getStringValue");
	}

	public String getStringValue(PrintContext ctx, String column, boolean total) {
		throw new UnsupportedOperationException("DetailSection.getStringValue");
	}

	public String getStringValueRaw(PrintContext ctx, String column, boolean total) {
		throw new UnsupportedOperationException("DetailSection.getStringValueRaw");
	}

	public Vector getItems(String bandId) {
		return (Vector) savedItems.get(bandId);
	}

	public void setItems(String bandId, Vector items) {
		if (items == null)
			savedItems.remove(bandId);
		else
			savedItems.put(bandId, items);
	}

	public int getOffset() {
		return offset;
	}

	public boolean isDirty() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public Hashtable getFlags() {
		return flags;
	}

	public Hashtable getPrevValues() {
		return prevValues;
	}
}
