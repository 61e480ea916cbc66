package com.syroria.util;

import java.net.URLConnection;

/**
 * A plug-in that opens the HTTP connections of the viewer (named by class with
 * UbiViewer.setHttpConnectionClassName; public no-arg constructor).
 */
public interface HttpConnectionImpl {
	URLConnection getConnection(String url);
}
