/*
 * Turns a URL string into an unconnected URLConnection through java.net.URL.
 */
package app.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;

/** The default HTTP connection: URL.openConnection(). */
public class HttpConnector implements com.syroria.util.HttpConnectionImpl {
	public URLConnection getConnection(String url) {
		try {
			return new URL(url).openConnection();
		} catch (IOException e) {
			// A malformed URL or a failure to open leaves as an UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}
}
