package app.render;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Element;

/**
 * A page Graphics2D that records what is drawn as SVG (text stays text). The page's description
 * (page number and count, document id, orientation, right and bottom margins) goes on the svg
 * root as data- attributes.
 */
public class GraphicsWrapper extends ItemGraphics2D {

	private Hashtable attributes = new Hashtable();

	public GraphicsWrapper(int width, int height) {
		super(new SVGGraphics2D(newDocument()));
		((SVGGraphics2D) g).setSVGCanvasSize(new Dimension(width, height));
	}

	private static org.w3c.dom.Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setMargins(double rightMargin, double bottomMargin) {
		attributes.put("data-margin-right", "" + rightMargin);
		attributes.put("data-margin-bottom", "" + bottomMargin);
	}

	public void setPageCount(int pageCount) {
		attributes.put("data-pagecount", "" + pageCount);
	}

	public void setPageNumber(int pageNumber) {
		attributes.put("data-page", "" + pageNumber);
	}

	public void setDocumentId(String documentId) {
		attributes.put("data-documentid", documentId);
	}

	public void setOrientation(String orientation) {
		attributes.put("data-orientation", orientation);
	}

	/** The svg root element of the page drawn so far; the recording starts again after it. */
	public Element getImage() {
		Element root = ((SVGGraphics2D) g).getRoot();
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", SVGGraphics2D.SVG_NAMESPACE_URI);
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			root.setAttribute(name, (String) attributes.get(name));
		}
		return root;
	}

	/** The page drawn so far as an SVG document (UTF-8 text). */
	public String getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter.write(out, getImage());
		return out.toString("UTF-8");
	}
}
