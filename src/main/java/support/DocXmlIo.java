package support;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reading and writing of saved URF documents. A saved document is UTF-8 XML, possibly gzipped
 * (the readers detect the gzip header).
 */
public class DocXmlIo {

	public static Document readXmlFile(String path) throws IOException, JDOMException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			in.mark(2);
			int b1 = in.read();
			int b2 = in.read();
			in.reset();
			if (b1 == 0x1f && b2 == 0x8b) in = new GZIPInputStream(in);
			return new SAXBuilder().build(in);
		} finally {
			in.close();
		}
	}

	public static Document readBinaryFile(String path) throws IOException, JDOMException {
		return readXmlFile(path);
	}

	public static Document parseXmlReader(Reader reader) throws IOException, JDOMException {
		return new SAXBuilder().build(reader);
	}

	/** Rewrites a saved .urf file into its final form. */
	public static void postProcessFile(String path) throws IOException {
		throw new UnsupportedOperationException("DocXmlIo.postProcessFile");
	}
}
