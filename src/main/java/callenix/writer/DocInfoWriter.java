/*
 * Keeps six short document settings that callers set and read back, and attaches HEAD to the root
 * with a section count taken from the owning CallenixHeaderWriter.
 */
package callenix.writer;

import org.jdom.Element;

/** Document-level settings and the HEAD element. */
public class DocInfoWriter {
	/**
	 * Must be non-null by the time writeHead runs, which dereferences it.
	 */
	private CallenixHeaderWriter owner;
	private short docCount;
	private short docSize;
	private short docOffset;
	private short docMargin;
	private short docSpacing;
	private short docOrder;

	public DocInfoWriter(CallenixHeaderWriter owner) {
		this.owner = owner;
	}

	/** Attaches HEAD to the root, with the section count (at least 1). */
	public void writeHead(Element root, Element head) {
		// owner.sectionCount is read at call time, so sections counted afterwards are missed; a
		// count of 0 still writes SecCnt="1".
		head.setAttribute("SecCnt", Integer.toString(Math.max(1, owner.sectionCount)));
		root.addContent(head);
	}

	/** The flag is not written. */
	public void setDocFlag(byte flag) {
	}

	/**
	 * The setters only store; writeHead writes none of these six values.
	 */
	public void setDocCount(short count) {
		docCount = count;
	}

	public short getDocCount() {
		return docCount;
	}

	public void setDocSize(short size) {
		docSize = size;
	}

	public short getDocSize() {
		return docSize;
	}

	public void setDocOffset(short offset) {
		docOffset = offset;
	}

	public short getDocOffset() {
		return docOffset;
	}

	public void setDocMargin(short margin) {
		docMargin = margin;
	}

	public short getDocMargin() {
		return docMargin;
	}

	public void setDocSpacing(short spacing) {
		docSpacing = spacing;
	}

	public short getDocSpacing() {
		return docSpacing;
	}

	public void setDocOrder(short order) {
		docOrder = order;
	}

	public short getDocOrder() {
		return docOrder;
	}
}
