// Example plug-in (stand-in): an HTTP connection plug-in that notes the URLs it opens.
package plugins;

import java.net.URLConnection;
import java.util.Vector;

import app.util.HttpConnector;
import com.syroria.util.HttpConnectionImpl;

/**
 * EXAMPLE PLUG-IN for the HTTP connections of the viewer (UbiViewer.setHttpConnectionClassName
 * ("plugins.LoggingConnection")): opens each connection as the default connector does and notes
 * its URL in opened.
 */
public class LoggingConnection implements HttpConnectionImpl {
	public static Vector opened = new Vector();

	public URLConnection getConnection(String url) {
		opened.add(url);
		return new HttpConnector().getConnection(url);
	}
}
