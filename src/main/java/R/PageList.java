package R;

import java.util.Vector;

/**
 * An ordered list of pages, items or sections.
 */
public class PageList {

	private Vector list = new Vector();

	public int size() {
		return list.size();
	}

	/** Returns null when index is out of range. */
	public Object get(int index) {
		if (index < 0 || index >= list.size()) return null;
		return list.elementAt(index);
	}

	public void add(Object o) {
		list.addElement(o);
	}

	public void clear() {
		list.removeAllElements();
	}
}
