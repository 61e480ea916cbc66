package com.syroria.report.export.urf;

import java.io.DataOutputStream;
import java.io.IOException;

import model.TextItem;
import R.UbiDoc;

/**
 * Writes the binary dump of a page range of a URF document into a directory: the file
 * &lt;key&gt;.bin (.bin.gz when gzipped) holds per text item, unless textOnly, its x, y, width
 * and height as 4-byte ints, then its text as modified UTF-8 (DataOutputStream.writeUTF).
 */
public class Cell extends TextCell {

	public Cell(UbiDocument document, UbiDoc ubiDoc, String dirName, boolean gzip) {
		super(document, ubiDoc, dirName, gzip);
	}

	protected String extension() {
		return ".bin";
	}

	protected void writeItem(DataOutputStream out, TextItem item, boolean textOnly) throws IOException {
		if (!textOnly) {
			out.writeInt(item.getX());
			out.writeInt(item.getY());
			out.writeInt(item.getWidth());
			out.writeInt(item.getHeight());
		}
		out.writeUTF(item.getText());
	}
}
