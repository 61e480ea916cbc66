package app.data;

import java.awt.Graphics2D;
import java.util.Vector;

import com.syroria.report.preview.UbiViewer;

import model.PrintContext;

/**
 * The base of everything placed in a section container: bands, components and charts. It holds
 * the identity (type, id, data source id), the geometry (rx, ry, rwidth, rheight and ly, the y
 * offset inside the section container), the parent container and the per-page layout state.
 */
public class ReportContainer implements Cloneable {
	protected String type = "";
	protected String id = "";
	/** Id of the data source (SQL tag) the container reads. */
	protected String sqlId = "";
	protected int rx;
	protected int ry;
	protected int rwidth;
	protected int rheight;
	protected int ly;
	protected ReportContainer parent;
	protected UbiViewer viewer;
	/** The context the container is laid out in. */
	protected PrintContext context;
	/** The container continues on the next page. */
	protected boolean overflow;
	/** The item values must be read again. */
	protected boolean refreshValues;
	/** Height and y offset used on the last layout pass. */
	protected int lastHeight;
	protected int lastOffset;
	/** The page y at which this container starts on the current page. */
	protected int baseY;

	public ReportContainer() {
	}

	public ReportContainer(String type, String id, int rx, int ry, int rwidth, int rheight, int ly) {
		this.type = type;
		this.id = id;
		this.rx = rx;
		this.ry = ry;
		this.rwidth = rwidth;
		this.rheight = rheight;
		this.ly = ly;
	}

	/** Kind of the container: "TABLE", "MDC", "SDC", "VMDC", "VSDC", "CROSSTAB", "CHART", "BC"... */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public int getRx() {
		return rx;
	}

	public int getRy() {
		return ry;
	}

	public int getRwidth() {
		return rwidth;
	}

	public void setRwidth(int rwidth) {
		this.rwidth = rwidth;
	}

	public int getRheight() {
		return rheight;
	}

	public void setRheight(int rheight) {
		this.rheight = rheight;
	}

	public int getLy() {
		return ly;
	}

	public ReportContainer getParent() {
		return parent;
	}

	public void setParent(ReportContainer parent) {
		this.parent = parent;
	}

	/** Keeps the viewer that owns the report. */
	public void setContainer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	public PrintContext getContext() {
		return context;
	}

	/** A column is bound when the item names one; its value then comes from the data. */
	public boolean isBound(String column) {
		return column != null && column.length() > 0;
	}

	public int getLastHeight() {
		return lastHeight;
	}

	public void setLastHeight(int lastHeight) {
		this.lastHeight = lastHeight;
	}

	public int getLastOffset() {
		return lastOffset;
	}

	public void setLastOffset(int lastOffset) {
		this.lastOffset = lastOffset;
	}

	public int getBaseY() {
		return baseY;
	}

	/** Adds the data source id (fetch key) of this container, once. */
	public void collectKeys(Vector keys) {
		if (sqlId != null && sqlId.length() > 0 && !keys.contains(sqlId))
			keys.addElement(sqlId);
	}

	/** A plain container has no data of its own to bind. */
	public void bindData(PrintContext ctx) {
	}

	/** Rewinds the container: a band no longer continues from an earlier page. */
	public void resetData(PrintContext ctx) {
		overflow = false;
	}

	public void updateAll(Vector items) {
		throw new UnsupportedOperationException("ReportContainer.updateAll");
	}

	/**
	 * Lays out the next page part of this container at startY and draws it when draw is true.
	 */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, double scale, int extraX, int extraY) {
		throw new UnsupportedOperationException("ReportContainer.drawPage");
	}

	/** Appends the [x1, x2] column bounds of the container's items (sheet exports). */
	public int[] collectBounds(PrintContext ctx, int startY, int extraY, int[] bounds) {
		throw new UnsupportedOperationException("ReportContainer.collectBounds");
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
