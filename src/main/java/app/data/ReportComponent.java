package app.data;

import java.awt.Graphics2D;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Element;

import app.system.SystemProps;
import app.util.ItemEvaluator;

import com.syroria.report.repository.item.ReportItem;

import engine.XmlWriter;
import model.ItemContainer;
import model.PrintContext;

/**
 * A component: a container made of section containers (ItemContainer), such as a data component,
 * a crosstab or the layout root of a form. Containers are looked up by position or by code
 * ("MP", "DH", "DA", "GH1", "CH", "CM"...).
 */
public class ReportComponent extends ReportContainer {
	protected int flags;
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

	/**
	 * Binds the data of one section container to its items: nothing to do here, as the items take
	 * their values when they are drawn.
	 */
	public void bindContainer(PrintContext ctx, ItemContainer container) {
	}

	public void update(Vector items) {
		throw new UnsupportedOperationException("ReportComponent.update");
	}

	/** The components of the section containers, nested sections included. */
	public Vector components() {
		Vector list = new Vector();
		for (int i = 0; i < getContainerCount(); i++)
			getContainerAt(i).collectComponents(list);
		return list;
	}

	/** Binds the data of every component in the section containers. */
	public void bindData(PrintContext ctx) {
		Vector list = components();
		for (int i = 0; i < list.size(); i++)
			((ReportContainer) list.elementAt(i)).bindData(ctx);
	}

	/**
	 * Rewinds every component in the section containers, so the next drawPage starts a fresh
	 * layout at the first section of "MP".
	 */
	public void resetData(PrintContext ctx) {
		setLastPage(false);
		ctx.finished = false;
		ItemContainer page = getContainer("MP");
		if (page != null)
			page.setPageIndex(1);
		Vector list = components();
		for (int i = 0; i < list.size(); i++)
			((ReportContainer) list.elementAt(i)).resetData(ctx);
	}

	/** Adds the data source ids (fetch keys) of this component and the components in it, once each. */
	public void collectKeys(Vector keys) {
		super.collectKeys(keys);
		Vector list = components();
		for (int i = 0; i < list.size(); i++)
			((ReportContainer) list.elementAt(i)).collectKeys(keys);
	}

	/**
	 * Lays out the next page of the form, this being its layout root: every root container
	 * ("PH", "MP", "PF"...) at its own y, "MP" by its current section (page index 1 is "MP"
	 * itself, k > 1 its section k - 2), drawn when draw is true. Once every component of that
	 * section has reached its last page the next section follows, or ctx.finished is set after
	 * the last one.
	 */
	public void drawPage(PrintContext ctx, Graphics2D g, int startY, boolean draw, double scale, int extraX, int extraY) {
		// A page laid out without drawing (page count, pages before the first exported one)
		// counts seq() on a copy that is dropped, so that only printed values advance it.
		Hashtable sequences = ctx.sequences;
		ctx.sequences = draw ? sequences : (Hashtable) sequences.clone();
		ItemContainer mp = getContainer("MP");
		if (mp.getPageIndex() < 1)
			mp.setPageIndex(1);
		int index = mp.getPageIndex();
		ctx.horizontalOverflow = false;
		boolean done = true;
		for (int i = 0; i < getContainerCount(); i++) {
			ItemContainer ic = getContainerAt(i);
			int y = startY + ic.getStartY();
			if (ic != mp)
				drawContainer(ctx, g, ic, y, draw, scale, extraX, extraY);
			else
				done = drawContainer(ctx, g, index > 1 ? mp.getSection(index - 2) : mp, y, draw, scale, extraX, extraY);
		}
		// A crosstab that finished the section has already moved the page index on.
		if (done && !ctx.finished && mp.getPageIndex() == index) {
			if (index > mp.getPageCount())
				ctx.finished = true;
			else
				mp.setPageIndex(index + 1);
		}
		ctx.sequences = sequences;
	}

	/** Draws the items and components of a container at y; true when all its components are done. */
	private boolean drawContainer(PrintContext ctx, Graphics2D g, ItemContainer ic, int y, boolean draw, double scale, int extraX, int extraY) {
		for (int i = 0; i < ic.getItemCount(); i++) {
			ReportItem item = (ReportItem) ic.getItem(i).clone();
			ItemEvaluator.evaluateItem(ctx, this, item);
			if (draw)
				item.drawAtPrint(g, extraX, y, scale);
		}
		boolean done = true;
		for (int i = 0; i < ic.getComponentCount(); i++) {
			ReportContainer rc = ic.getComponent(i);
			if (rc instanceof CrossTabComponent) {
				CrossTabComponent ct = (CrossTabComponent) rc;
				ct.drawPage(ctx, g, y, draw, null, scale, extraX, 0, false, 0);
				ctx.horizontalOverflow |= ct.isPageOverflow();
			} else if (rc instanceof ReportBand) {
				((ReportBand) rc).drawPage(ctx, g, y, draw, null, scale, extraX, 0, false);
			} else if (rc instanceof ChartBuilder) {
				((ChartBuilder) rc).drawPage(ctx, g, y, draw, null, scale, extraX, extraY);
			} else {
				rc.drawPage(ctx, g, y, draw, scale, extraX, extraY);
			}
			if (rc instanceof ReportComponent && !((ReportComponent) rc).isLastPage())
				done = false;
		}
		return done;
	}

	/**
	 * Value of an expression identifier for this component: a reference to another component or
	 * a named reference ("[I]"), a report parameter ("[A]"), a system property ("[Cx]") or a
	 * column of another data source's first row ("[Mx"); "" for anything else.
	 */
	public String getValue(PrintContext ctx, String identifier) {
		if (isReference(identifier)) {
			ReportContainer rc = ctx.getComponent(identifier.substring(3));
			if (rc instanceof ReportComponent && rc != this)
				return ((ReportComponent) rc).getValue(ctx, identifier);
			String name = ctx.getReferenceName(identifier.substring(3));
			return name == null || name.equals(identifier) ? "" : getValue(ctx, name);
		}
		if (isGlobalParam(identifier))
			return ctx.getArguments().getValue(identifier.substring(3));
		if (isSystemProperty(identifier))
			return SystemProps.getProperty(identifier.substring(4));
		if (isParamFunction(identifier)) {
			int separator = identifier.indexOf(']');
			Object value = DataFetcher.getParamValue(ctx, identifier.substring(3, separator), identifier.substring(separator + 1));
			return value == null ? "" : value.toString();
		}
		return "";
	}

	/** A copy with its own section containers and components, their parent links pointing at the copy. */
	public Object clone() {
		ReportComponent copy = (ReportComponent) super.clone();
		copy.containers = new Vector();
		for (int i = 0; i < containers.size(); i++)
			copy.containers.addElement(getContainerAt(i).copy(copy));
		return copy;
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

	/**
	 * Writes the component into the form XML element as FormReader reads it: its attributes and
	 * a Container element per section container, with the container's items and components.
	 */
	public Element makeXml(Element doc, Element element) {
		XmlWriter.setAttribute(element, "type", getType());
		XmlWriter.setAttribute(element, "id", getId());
		XmlWriter.setAttribute(element, "sqlid", getSqlId());
		XmlWriter.setAttribute(element, "rx", getRx());
		XmlWriter.setAttribute(element, "ry", getRy());
		XmlWriter.setAttribute(element, "rwidth", getRwidth());
		XmlWriter.setAttribute(element, "rheight", getRheight());
		XmlWriter.setAttribute(element, "flags", flags);
		for (int i = 0; i < getContainerCount(); i++) {
			ItemContainer ic = getContainerAt(i);
			Element container = new Element("Container");
			XmlWriter.setAttribute(container, "code", ic.getCode());
			XmlWriter.setAttribute(container, "height", ic.getHeight());
			XmlWriter.setAttribute(container, "width", ic.getWidth());
			XmlWriter.setAttribute(container, "level", ic.getLevel());
			XmlWriter.setAttribute(container, "count", ic.getCount());
			XmlWriter.setAttribute(container, "final", ic.isFinal());
			StringBuffer suppress = new StringBuffer();
			for (int j = 0; j < ic.getValues().size(); j++)
				suppress.append(j > 0 ? "," : "").append(ic.getValues().elementAt(j));
			XmlWriter.setAttribute(container, "suppress", suppress.toString());
			for (int j = 0; j < ic.getItemCount(); j++)
				container.addContent(ic.getItem(j).getItemXml(doc, new Element("Item")));
			for (int j = 0; j < ic.getComponentCount(); j++) {
				ReportContainer rc = ic.getComponent(j);
				if (rc instanceof ReportBand)
					container.addContent(((ReportBand) rc).toXml(doc, new Element("Component")));
				else if (rc instanceof ReportComponent)
					container.addContent(((ReportComponent) rc).makeXml(doc, new Element("Component")));
			}
			element.addContent(container);
		}
		return element;
	}
}
