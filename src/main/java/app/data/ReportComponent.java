package app.data;

import java.util.Vector;

import org.jdom.Element;

import com.syroria.report.repository.item.ReportItem;

import model.ItemContainer;
import model.PrintContext;

/**
 * A component: a container made of section containers (ItemContainer), such as a data component,
 * a crosstab or the layout root of a form. Containers are looked up by position or by code
 * ("MP", "DH", "DA", "GH1", "CH", "CM"...).
 */
public class ReportComponent extends ReportContainer {
	protected int flags;
	protected Vector items = new Vector();
	protected Vector containers = new Vector();
	/** Left indent added to the bands of the component. */
	protected int spacing;
	protected boolean lastPage;
	/** Widest page width the layout may use. */
	protected int maxWidth;

	public ReportComponent() {
	}

	public ReportComponent(String type, String id, int left, int top, int width, int height, int flags,
			String dataSourceId, Vector items) {
		super(type, id, left, top, width, height, 0);
		this.flags = flags;
		this.sqlId = dataSourceId;
		if (items != null)
			this.items = items;
	}

	public int getContainerCount() {
		return containers.size();
	}

	public ItemContainer getContainerAt(int index) {
		return (ItemContainer) containers.elementAt(index);
	}

	/** The container with that code, or null. */
	public ItemContainer getContainer(String code) {
		int index = getContainerIndex(code);
		return index < 0 ? null : getContainerAt(index);
	}

	/** Position of the container with that code, or -1. */
	public int getContainerIndex(String code) {
		for (int i = 0; i < containers.size(); i++) {
			if (getContainerAt(i).getCode().equals(code))
				return i;
		}
		return -1;
	}

	public void addContainer(ItemContainer container) {
		containers.addElement(container);
	}

	public Vector containers() {
		return containers;
	}

	/** Position of the component with that id in the section container that holds it, or -1. */
	public int findComponentIndex(String componentId) {
		ItemContainer ic = getItemContainer(componentId);
		if (ic != null) {
			for (int j = 0; j < ic.getComponentCount(); j++) {
				if (ic.getComponent(j).getId().equals(componentId))
					return j;
			}
		}
		return -1;
	}

	/** The section container that holds the component with that id (a band), or null. */
	public ItemContainer getItemContainer(String componentId) {
		for (int i = 0; i < containers.size(); i++) {
			ItemContainer ic = getContainerAt(i);
			for (int j = 0; j < ic.getComponentCount(); j++) {
				if (ic.getComponent(j).getId().equals(componentId))
					return ic;
			}
		}
		return null;
	}

	/** Adds an item at the end of the items of the container at that position. */
	public void insertItem(int containerIndex, ReportItem item) {
		ItemContainer container = getContainerAt(containerIndex);
		Vector list = new Vector();
		for (int i = 0; i < container.getItemCount(); i++)
			list.addElement(container.getItem(i));
		list.addElement(item);
		container.setItems(list);
	}

	/** Binds the data of one section container to its items. */
	public void bindContainer(PrintContext ctx, ItemContainer container) {
		throw new UnsupportedOperationException("ReportComponent.bindContainer");
	}

	public void update(Vector items) {
		throw new UnsupportedOperationException("ReportComponent.update");
	}

	/** Binds the data of every component in the section containers. */
	public void bindData(PrintContext ctx) {
		for (int i = 0; i < getContainerCount(); i++) {
			ItemContainer container = getContainerAt(i);
			for (int j = 0; j < container.getComponentCount(); j++)
				container.getComponent(j).bindData(ctx);
		}
	}

	/** Rewinds every component in the section containers, so the next drawPage starts a fresh layout. */
	public void resetData(PrintContext ctx) {
		setLastPage(false);
		for (int i = 0; i < getContainerCount(); i++) {
			ItemContainer container = getContainerAt(i);
			for (int j = 0; j < container.getComponentCount(); j++)
				container.getComponent(j).resetData(ctx);
		}
	}

	/** Adds the data source ids (fetch keys) of this component and the components in it, once each. */
	public void collectKeys(Vector keys) {
		if (sqlId != null && sqlId.length() > 0 && !keys.contains(sqlId))
			keys.addElement(sqlId);
		for (int i = 0; i < getContainerCount(); i++) {
			ItemContainer container = getContainerAt(i);
			for (int j = 0; j < container.getComponentCount(); j++) {
				ReportContainer rc = container.getComponent(j);
				if (rc instanceof ReportComponent) {
					((ReportComponent) rc).collectKeys(keys);
				} else if (rc.getSqlId() != null && rc.getSqlId().length() > 0 && !keys.contains(rc.getSqlId())) {
					keys.addElement(rc.getSqlId());
				}
			}
		}
	}

	/** Value of an expression identifier (field, reference or parameter) for this component. */
	public String getValue(PrintContext ctx, String identifier) {
		throw new UnsupportedOperationException("ReportComponent.getValue");
	}

	public int getSpacing() {
		return spacing;
	}

	/** Right edge of the component. */
	public int getRightEdge() {
		return getRx() + getRwidth();
	}

	/** Room beyond the right edge that the component may use; none. */
	public int getRightPad() {
		return 0;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	/** "[I]name": a reference to an item or another component. */
	public boolean isReference(String identifier) {
		return identifier.startsWith("[I]");
	}

	/** "[A]name": a report parameter. */
	public boolean isGlobalParam(String identifier) {
		return identifier.startsWith("[A]");
	}

	/** "[Cx]name": a system property. */
	public boolean isSystemProperty(String identifier) {
		return identifier.length() >= 4 && identifier.startsWith("[C") && identifier.charAt(3) == ']';
	}

	/** "[Mx" name "]" column: a column of the first row of another data source. */
	public boolean isParamFunction(String identifier) {
		return identifier.startsWith("[M") && identifier.indexOf(']') >= 3;
	}

	/** Writes the component's attributes into the form XML element. */
	public Element makeXml(Element doc, Element element) {
		throw new UnsupportedOperationException("ReportComponent.makeXml");
	}
}
