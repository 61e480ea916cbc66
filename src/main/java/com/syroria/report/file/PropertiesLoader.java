package com.syroria.report.file;

import java.io.File;
import java.util.Properties;

import com.syroria.report.preview.UbiViewer;

/**
 * Reads the common item properties (commonitem.xml) into three Properties: {common, D, F}.
 * The format is delivered by a later issue.
 */
public class PropertiesLoader {

	/** Parses the commonitem.xml text. */
	public static Properties[] parse(String xml, UbiViewer viewer) {
		throw new UnsupportedOperationException("PropertiesLoader.parse");
	}

	/** Reads a commonitem.xml file. */
	public static Properties[] load(File file, UbiViewer viewer) {
		throw new UnsupportedOperationException("PropertiesLoader.load");
	}
}
