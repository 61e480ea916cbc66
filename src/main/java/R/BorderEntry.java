/*
 * Holds one border of the border table as six line-table keys plus its own table key, read from
 * and written to a Borderobj element with one attribute per side. Equality and hashing look only
 * at the six line keys, so an ObjectTable's findKey can find a stored border that matches a new
 * one whatever its key. setGeneration rewrites the line keys so that they match the renamed line
 * keys after a merge.
 */
package R;

import org.jdom.Element;

/**
 * A border of the document's border table (element Borderobj): the line keys of its four sides
 * and two diagonals (diag1 top-left to bottom-right, diag2 bottom-left to top-right).
 */
public class BorderEntry extends DocNode {

	/**
	 * Starts as "" so that a border built by the constructor writes an empty key until setKey or
	 * read sets one.
	 */
	private String key = "";
	private String topKey, bottomKey, leftKey, rightKey, diagKey1, diagKey2;

	public BorderEntry(String topKey, String bottomKey, String leftKey, String rightKey, String diagKey1, String diagKey2) {
		super("Borderobj");
		this.topKey = topKey;
		this.bottomKey = bottomKey;
		this.leftKey = leftKey;
		this.rightKey = rightKey;
		this.diagKey1 = diagKey1;
		this.diagKey2 = diagKey2;
	}

	public static BorderEntry read(Element e, UbiDoc doc) {
		BorderEntry b = new BorderEntry(XmlAttrs.getString(e, "top"), XmlAttrs.getString(e, "bottom"),
				XmlAttrs.getString(e, "left"), XmlAttrs.getString(e, "right"),
				XmlAttrs.getString(e, "diag1"), XmlAttrs.getString(e, "diag2"));
		// The key is set apart from the constructor, which takes only the line keys; XmlAttrs
		// turns a missing attribute into "".
		b.key = XmlAttrs.getString(e, "key");
		return b;
	}

	public void writeXml(Element root) {
		Element e = addElement(root);
		XmlAttrs.setAttr(e, "key", key);
		XmlAttrs.setAttr(e, "top", topKey);
		XmlAttrs.setAttr(e, "bottom", bottomKey);
		XmlAttrs.setAttr(e, "left", leftKey);
		XmlAttrs.setAttr(e, "right", rightKey);
		XmlAttrs.setAttr(e, "diag1", diagKey1);
		XmlAttrs.setAttr(e, "diag2", diagKey2);
	}

	/** Prefixes the line keys the way the line table's keys are prefixed on a merge. */
	public void setGeneration(int generation) {
		// With generation 2 a top key "5" becomes "2_5"; a second call stacks another prefix,
		// giving for example "3_2_5".
		topKey = generation + "_" + topKey;
		bottomKey = generation + "_" + bottomKey;
		leftKey = generation + "_" + leftKey;
		rightKey = generation + "_" + rightKey;
		diagKey1 = generation + "_" + diagKey1;
		diagKey2 = generation + "_" + diagKey2;
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getTopKey() { return topKey; }
	public String getBottomKey() { return bottomKey; }
	public String getLeftKey() { return leftKey; }
	public String getRightKey() { return rightKey; }
	public String getDiagKey1() { return diagKey1; }
	public String getDiagKey2() { return diagKey2; }

	public boolean equals(Object o) {
		if (!(o instanceof BorderEntry)) return false;
		BorderEntry b = (BorderEntry)o;
		return same(topKey, b.topKey) && same(bottomKey, b.bottomKey) && same(leftKey, b.leftKey)
				&& same(rightKey, b.rightKey) && same(diagKey1, b.diagKey1) && same(diagKey2, b.diagKey2);
	}

	private static boolean same(String a, String b) {
		// String.valueOf turns null into "null", so two null keys compare equal.
		return String.valueOf(a).equals(String.valueOf(b));
	}

	public int hashCode() {
		// Uses only the top and left keys; equal borders share both, so the hash agrees with
		// equals.
		return (String.valueOf(topKey) + String.valueOf(leftKey)).hashCode();
	}
}
