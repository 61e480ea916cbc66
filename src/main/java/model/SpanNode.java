package model;

import java.util.Vector;

import app.util.ListHelper;

/**
 * A node of the value tree of one crosstab axis: one child per distinct value of the next level,
 * kept in order of first appearance until sortChildren. The root also carries the slot layout
 * that fill/compute build.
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
	/** This node's slot, numbered by fill(). */
	private int slot;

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

	/**
	 * Orders the children of every node by sortPerLevel[its level] ("ASC", "DESC", anything else
	 * keeps the order), then counts the nodes per level into levelCounts, lastIndex and spanCount.
	 */
	public void sortChildren(String[] sortPerLevel) {
		levelCounts = new int[levelCount];
		sort(sortPerLevel, 0, levelCounts);
		lastIndex = 0;
		for (int i = 0; i < levelCount; i++)
			lastIndex += levelCounts[i];
		spanCount = lastIndex * skip;
	}

	private void sort(String[] sortPerLevel, int level, int[] counts) {
		if (level >= levelCount)
			return;
		Vector keys = new Vector();
		for (int i = 0; i < children.size(); i++)
			keys.addElement(((SpanNode) children.elementAt(i)).key);
		keys = ListHelper.sort(keys, sortPerLevel[level]);
		Vector sorted = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			SpanNode node = child((String) keys.elementAt(i));
			sorted.addElement(node);
			node.sort(sortPerLevel, level + 1, counts);
		}
		children = sorted;
		counts[level] += children.size();
	}

	/**
	 * Numbers the slots from counter on in post-order: each leaf, then its parent's subtotal, up
	 * to the grand total of the root. groups (one entry per slot) is kept for compute(); the other
	 * arguments are not needed.
	 */
	public void fill(int[][] groups, Vector distinctPerLevel, int levels, String axis) {
		this.groups = groups;
		number();
	}

	private void number() {
		for (int i = 0; i < children.size(); i++)
			((SpanNode) children.elementAt(i)).number();
		slot = counter++;
	}

	/**
	 * Fills groups: a leaf slot gets {levelCount, leaf handle}, a subtotal slot {its level, the
	 * slots of its children}, the root's grand total being level 0.
	 */
	public void compute() {
		compute(groups, 0);
	}

	private void compute(int[][] groups, int level) {
		if (children.isEmpty()) {
			groups[slot] = new int[] { levelCount, index };
			return;
		}
		int[] group = new int[children.size() + 1];
		group[0] = level;
		for (int i = 0; i < children.size(); i++) {
			SpanNode node = (SpanNode) children.elementAt(i);
			node.compute(groups, level + 1);
			group[i + 1] = node.slot;
		}
		groups[slot] = group;
	}

	/** Appends "<level> <value>" for every node below this one, in pre-order. */
	public void collectKeys(Vector keys) {
		collectKeys(keys, 0);
	}

	private void collectKeys(Vector keys, int level) {
		for (int i = 0; i < children.size(); i++) {
			SpanNode node = (SpanNode) children.elementAt(i);
			keys.addElement(level + " " + node.key);
			node.collectKeys(keys, level + 1);
		}
	}
}
