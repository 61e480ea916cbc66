package app.svg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends an SVG page to a stream.
 */
public class SvgStreamWriter {

	/** Writes the content as UTF-8 and flushes; the stream stays open. */
	public static void write(OutputStream out, String content) throws IOException {
		out.write(content.getBytes("UTF-8"));
		out.flush();
	}
}
