package com.syroria.util;

/**
 * A plug-in that converts an exported file in place (named by class with
 * UbiViewer.setFileDrmClassName; public no-arg constructor). Returns false on failure.
 */
public interface FileDrmImpl {
	boolean convertFile(String path) throws Exception;
}
