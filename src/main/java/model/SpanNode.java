package model;

import java.util.Vector;

/**
 * A node of the value tree of one crosstab axis: one child per distinct value of the next level,
 * kept in order of first appearance. The root also carries the slot layout that fill/compute
 * build.
 */
public class SpanNode {
	/** Reset by the caller before each fill. */
	public static int counter;

	/** The leaf handle assigned by the caller; -1 until then. */
	public int index = -1;
	/** The number of non-root nodes (valid on the root after sortChildren). */
	public int lastIndex;
	/** lastIndex times the skip (valid on the root after sortChildren). */
	public int spanCount;
	/** The slot groups built by compute(). */
	public int[][] groups;
	/** The number of nodes per level. */
	public int[] levelCounts;

	private String key;
	private int skip;
	private int levelCount;
	private Vector children = new Vector();

	public SpanNode(String key, int skip, int levelCount) {
		this.key = key;
		this.skip = skip;
		this.levelCount = levelCount;
	}

	/** The child for value, created (at the end) when it does not exist yet. */
	public SpanNode child(String value) {
		for (int i = 0; i < children.size(); i++) {
			SpanNode node = (SpanNode) children.elementAt(i);
			if (node.key == null ? value == null : node.key.equals(value))
				return node;
		}
		SpanNode node = new SpanNode(value, skip, levelCount);
		children.addElement(node);
		return node;
	}

	public void sortChildren(String[] sortPerLevel) {
		throw new UnsupportedOperationException("SpanNode.sortChildren");
	}

	public void fill(int[][] groupsInit, Vector distinctPerLevel, int levels, String axis) {
		throw new UnsupportedOperationException("SpanNode.fill");
	}

	public void compute() {
		throw new UnsupportedOperationException("SpanNode.compute");
	}

	public void collectKeys(Vector keys) {
		throw new UnsupportedOperationException("SpanNode.collectKeys");
	}
}
