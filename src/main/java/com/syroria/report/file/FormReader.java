package com.syroria.report.file;

import java.io.File;
import java.io.IOException;

import app.error.ReportException;
import com.syroria.report.preview.UbiViewer;
import model.PrintContext;

/**
 * Builds the form model (PrintContext) from the text of a .jrf form (after zlib inflation).
 * The form format is delivered by a later issue.
 */
public class FormReader {
	private UbiViewer viewer;
	private boolean localeDesigner;

	public FormReader(UbiViewer viewer) {
		this(viewer, false);
	}

	public FormReader(UbiViewer viewer, boolean localeDesigner) {
		this.viewer = viewer;
		this.localeDesigner = localeDesigner;
	}

	/** Parses the form text. */
	public PrintContext parse(String formText) {
		throw new UnsupportedOperationException("FormReader.parse");
	}

	/** Reads a zlib-deflated form file. */
	public PrintContext readFile(File file) throws IOException, ReportException {
		throw new UnsupportedOperationException("FormReader.readFile");
	}
}
