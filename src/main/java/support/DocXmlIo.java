package support;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reading and writing of saved URF documents. A saved document is UTF-8 XML: an .xml document
 * is gzipped when asked for, a .urf document always (postProcessFile). The readers detect the
 * gzip header, so either reader opens either form.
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

	/** Rewrites a saved .urf file into its final form: gzips it in place unless it is already. */
	public static void postProcessFile(String path) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(path));
		if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) return;
		OutputStream out = new GZIPOutputStream(new FileOutputStream(path));
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
