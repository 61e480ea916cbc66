package app.data;

import java.util.Hashtable;
import java.util.Vector;

import model.BorderValue;
import model.PrintContext;

/**
 * A data component (MDC/SDC): section containers (detail header "DH", data rows "DA", group
 * headers and footers "GHn"/"GFn") whose bands repeat over the rows of one data source. It is the
 * BandData of its bands.
 */
public class DataComponent extends ReportComponent implements BandData {
	/** Offset of the band area in the component on the current page. */
	public int offset;
	/** Items saved per band id for a band that continues on the next page. */
	protected Hashtable savedItems = new Hashtable();
	protected boolean changed;
	protected Hashtable flags = new Hashtable();
	protected Hashtable prevValues = new Hashtable();

	/** Adds a band to the section container at that position. */
	public void addBand(int containerIndex, ReportBand band) {
		band.setParent(this);
		getContainerAt(containerIndex).addComponent(band);
	}

	public String getValue(PrintContext ctx, String column, int rowIndex) {
		throw new UnsupportedOperationException("DataComponent.getValue");
	}

	public String getBandValue(PrintContext ctx) {
		throw new UnsupportedOperationException("DataComponent.getBandValue");
	}

	public String getBorderValue(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DataComponent.getBorderValue");
	}

	public String getBorderValueRaw(PrintContext ctx, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DataComponent.getBorderValueRaw");
	}

	public String getStringValue(PrintContext ctx, String cellPos, BorderValue expr, int funcCode, boolean total) {
		throw new UnsupportedOperationException("DataComponent.getStringValue");
	}

	public String getStringValue(PrintContext ctx, String column, boolean total) {
		throw new UnsupportedOperationException("DataComponent.getStringValue");
	}

	public String getStringValueRaw(PrintContext ctx, String column, boolean total) {
		throw new UnsupportedOperationException("DataComponent.getStringValueRaw");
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
