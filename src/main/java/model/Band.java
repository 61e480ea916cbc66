package model;

import java.util.Vector;

import app.data.ReportContainer;

/**
 * A band of a section container (ItemContainer): a horizontal strip with its own report items
 * and the components (ReportContainer) placed on it.
 */
public class Band {
	private String name = "";
	private int top;
	private int width;
	private Vector items = new Vector();
	private Vector components = new Vector();

	public Band(int width) {
		this.width = width;
	}

	public Band(String name, int top, int width) {
		this.name = name;
		this.top = top;
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public int getTop() {
		return top;
	}

	/** The report items of the band. */
	public void setItems(Vector items) {
		this.items = items;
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
}
