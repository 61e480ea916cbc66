package model;

import java.util.Hashtable;
import java.util.Vector;

import app.data.ReportContainer;
import com.syroria.report.repository.item.ReportItem;

/**
 * A section container of a component: "DH" detail header, "DA" data rows, "GHn"/"GFn" group
 * header/footer n, or a page container such as "MP". It holds report items, the components
 * (ReportContainer) placed in it, bands, and nested sections (one per page of a multi-section
 * page container), plus the simple paging state (page index, offset, start y).
 */
public class ItemContainer implements Cloneable {
	private String code;
	private String id;
	private String groupColumn;
	private int startY;
	private int height;
	private int width;
	private Vector dataItems;
	private Vector values;
	private Vector calcItems;
	private boolean visible;
	private boolean hideWhenEmpty;
	private boolean process;
	private boolean grouping;
	private Hashtable expressions;

	private Vector items = new Vector();
	private Vector components = new Vector();
	private Vector bands = new Vector();
	private Vector sections = new Vector();
	private int level;
	private int count;
	private boolean finalGroup;
	private boolean repeat;
	private boolean repeatColumnHeader;
	private boolean repeatRowHeader;
	private int pageIndex;

	/**
	 * @param values the group columns whose repeated values are blanked
	 */
	public ItemContainer(String code, String id, String groupColumn, int startY, int height,
			Vector dataItems, Vector values, Vector calcItems, boolean visible,
			boolean hideWhenEmpty, boolean process, boolean grouping, Hashtable expressions) {
		this.code = code;
		this.id = id;
		this.groupColumn = groupColumn;
		this.startY = startY;
		this.height = height;
		this.dataItems = dataItems;
		this.values = values == null ? new Vector() : values;
		this.calcItems = calcItems;
		this.visible = visible;
		this.hideWhenEmpty = hideWhenEmpty;
		this.process = process;
		this.grouping = grouping;
		this.expressions = expressions;
	}

	/** "DH", "DA", "GHn", "GFn", "MP"... */
	public String getCode() {
		return code;
	}

	/** The data column whose value changes start a new group (group headers and footers). */
	public String getGroupColumn() {
		return groupColumn;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** The y of the container in its component. */
	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getEndY() {
		return startY + height;
	}

	/** The group columns whose repeated values are blanked (live). */
	public Vector getValues() {
		return values;
	}

	/** Group level, 0 for the outermost. */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** The number of groups at this level; 1 or less for the last group. */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isFinal() {
		return finalGroup;
	}

	public void setFinal(boolean finalGroup) {
		this.finalGroup = finalGroup;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public boolean isRepeatColumnHeader() {
		return repeatColumnHeader;
	}

	public boolean isRepeatRowHeader() {
		return repeatRowHeader;
	}

	/** Whether a crosstab's "CH" band and its column headers repeat on every page, its row headers on every slice. */
	public void setRepeat(boolean repeat, boolean repeatColumnHeader, boolean repeatRowHeader) {
		this.repeat = repeat;
		this.repeatColumnHeader = repeatColumnHeader;
		this.repeatRowHeader = repeatRowHeader;
	}

	/** The report items of the container. */
	public void setItems(Vector items) {
		this.items = items;
	}

	public int getItemCount() {
		return items.size();
	}

	public ReportItem getItem(int index) {
		return (ReportItem) items.elementAt(index);
	}

	public void addComponent(ReportContainer component) {
		components.addElement(component);
	}

	public int getComponentCount() {
		return components.size();
	}

	public ReportContainer getComponent(int index) {
		return (ReportContainer) components.elementAt(index);
	}

	/** Adds the components of this container and of its nested sections to the list. */
	public void collectComponents(Vector list) {
		list.addAll(components);
		for (int i = 0; i < sections.size(); i++)
			getSection(i).collectComponents(list);
	}

	/** Adds a band, which is also the next section (page) of the container. */
	public void addBand(Band band) {
		bands.addElement(band);
		sections.addElement(band);
	}

	public int getBandCount() {
		return bands.size();
	}

	public Band getBand(int index) {
		return (Band) bands.elementAt(index);
	}

	public void addSection(ItemContainer section) {
		sections.addElement(section);
	}

	public boolean hasSections() {
		return sections.size() > 0;
	}

	/** The nested section at index, or null when there is none. */
	public ItemContainer getSection(int index) {
		if (index < 0 || index >= sections.size())
			return null;
		return (ItemContainer) sections.elementAt(index);
	}

	/** The current page (1-based; 0 before paging starts). */
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/** The number of nested sections. */
	public int getPageCount() {
		return sections.size();
	}

	/**
	 * A copy whose components, bands and nested sections are copies too, the components placed
	 * in owner (the copy of the component that holds this container).
	 */
	public ItemContainer copy(ReportContainer owner) {
		ItemContainer copy = (ItemContainer) clone();
		copy.components.clear();
		copy.bands.clear();
		copy.sections.clear();
		for (int i = 0; i < components.size(); i++) {
			ReportContainer component = (ReportContainer) getComponent(i).clone();
			component.setParent(owner);
			copy.components.addElement(component);
		}
		for (int i = 0; i < sections.size(); i++) {
			ItemContainer section = getSection(i).copy(owner);
			if (bands.contains(getSection(i)))
				copy.bands.addElement(section);
			copy.sections.addElement(section);
		}
		return copy;
	}

	public Object clone() {
		try {
			ItemContainer copy = (ItemContainer) super.clone();
			copy.items = (Vector) items.clone();
			copy.values = (Vector) values.clone();
			copy.components = (Vector) components.clone();
			copy.bands = (Vector) bands.clone();
			copy.sections = (Vector) sections.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
