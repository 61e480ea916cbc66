package R;

/**
 * Base of the document model nodes. The name is the node's element name.
 */
public abstract class DocNode {

	protected String nodeName;

	protected DocNode(String nodeName) {
		this.nodeName = nodeName;
	}
}
