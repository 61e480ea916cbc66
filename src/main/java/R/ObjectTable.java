package R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A keyed table that keeps its keys in insertion order. put replaces the value of an existing
 * key in place and appends a new key; remove shifts the later entries down.
 */
public class ObjectTable {

	private Vector keys = new Vector();
	private Hashtable values = new Hashtable();

	public int size() {
		return keys.size();
	}

	public String keyAt(int index) {
		return (String)keys.elementAt(index);
	}

	public Object valueAt(int index) {
		return values.get(keys.elementAt(index));
	}

	public Object get(String key) {
		if (key == null) return null;
		return values.get(key);
	}

	public void put(String key, Object value) {
		if (!values.containsKey(key)) keys.addElement(key);
		values.put(key, value);
	}

	public void remove(String key) {
		if (key == null) return;
		keys.removeElement(key);
		values.remove(key);
	}

	public void clear() {
		keys.removeAllElements();
		values.clear();
	}

	/** The key of the first entry equal to entry, or null. */
	public String findKey(Object entry) {
		for (int i = 0; i < keys.size(); i++) {
			if (entry.equals(valueAt(i))) return keyAt(i);
		}
		return null;
	}
}
