package model;

import java.util.Vector;

/**
 * The arguments of a form: names and values kept in two parallel Vectors. Both Vectors are live
 * (callers clear and refill the values in name order).
 */
public class ArgumentTable implements Cloneable {
	private Vector names = new Vector();
	private Vector values = new Vector();

	public ArgumentTable() {
	}

	public Vector getNames() {
		return names;
	}

	public Vector getValues() {
		return values;
	}

	/** Index of the named argument, -1 when there is none. */
	public int indexOf(String name) {
		return names.indexOf(name);
	}

	public String getName(int index) {
		return (String) names.elementAt(index);
	}

	/** The value at index, "" when no value is set there. */
	public String getValue(int index) {
		if (index < 0 || index >= values.size() || values.elementAt(index) == null)
			return "";
		return values.elementAt(index).toString();
	}

	/** The value of the named argument, "" when the argument or its value is missing. */
	public String getValue(String name) {
		return getValue(indexOf(name));
	}

	public Object clone() {
		try {
			ArgumentTable copy = (ArgumentTable) super.clone();
			copy.names = (Vector) names.clone();
			copy.values = (Vector) values.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
