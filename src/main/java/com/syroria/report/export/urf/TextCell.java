package com.syroria.report.export.urf;

import java.io.IOException;

import R.UbiDoc;

/**
 * Writes the text dump of a page range of a URF document into a directory.
 */
public class TextCell {

	private UbiDocument document;
	private UbiDoc ubiDoc;
	private String dirName;
	private boolean gzip;
	private String key;

	public TextCell(UbiDocument document, UbiDoc ubiDoc, String dirName, boolean gzip) {
		this.document = document;
		this.ubiDoc = ubiDoc;
		this.dirName = dirName;
		this.gzip = gzip;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void export(int startRow, int endRow, boolean textOnly) throws IOException {
		throw new UnsupportedOperationException("TextCell.export");
	}
}
