package com.syroria.report.export.urf;

import java.io.IOException;

import R.UbiDoc;

/**
 * Writes the binary dump of a page range of a URF document into a directory.
 */
public class Cell {

	private UbiDocument document;
	private UbiDoc ubiDoc;
	private String dirName;
	private boolean gzip;
	private String key;

	public Cell(UbiDocument document, UbiDoc ubiDoc, String dirName, boolean gzip) {
		this.document = document;
		this.ubiDoc = ubiDoc;
		this.dirName = dirName;
		this.gzip = gzip;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void export(int startRow, int endRow, boolean textOnly) throws IOException {
		throw new UnsupportedOperationException("Cell.export");
	}
}
