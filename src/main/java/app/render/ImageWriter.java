package app.render;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes a page image (the svg root of a GraphicsWrapper) to a stream.
 */
public class ImageWriter {

	/** Writes the page as an SVG document in UTF-8 and flushes; the stream stays open. */
	public static void write(OutputStream out, Element image) throws IOException {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(image), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
		out.flush();
	}
}
