package R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Base of the document model nodes. The name is the node's element name. The text writers
 * (writeTo) write the element that writeXml builds, one element a line, so that both forms of a
 * saved document read back alike.
 */
public abstract class DocNode {

	protected String nodeName;

	protected DocNode(String nodeName) {
		this.nodeName = nodeName;
	}

	/** Adds this node's element to root. */
	public abstract void writeXml(Element root);

	/** A new element of this node's name, added to root. */
	protected Element addElement(Element root) {
		Element e = new Element(nodeName);
		root.addContent(e);
		return e;
	}

	private String toText() {
		Element holder = new Element("h");
		writeXml(holder);
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
		StringBuffer sb = new StringBuffer();
		List children = holder.getChildren();
		for (int i = 0; i < children.size(); i++) {
			sb.append(outputter.outputString((Element)children.get(i))).append('\n');
		}
		return sb.toString();
	}

	/** Writes the text form as UTF-8 and returns the number of bytes written. */
	public int writeTo(OutputStream out) throws IOException {
		byte[] bytes = toText().getBytes("UTF-8");
		out.write(bytes);
		return bytes.length;
	}

	public void writeTo(Writer out) throws IOException {
		out.write(toText());
	}
}
