package com.syroria.report.export.urf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import model.TextItem;
import R.PageList;
import R.PageNode;
import R.UbiDoc;

/**
 * Writes the text dump of a page range of a URF document into a directory: the file
 * &lt;key&gt;.txt (.txt.gz when gzipped) holds one line per text item, its text alone or, unless
 * textOnly, its x, y, width and height before it, separated by tabs.
 */
public class TextCell {

	protected UbiDoc ubiDoc;
	protected String dirName;
	protected boolean gzip;
	protected String key;

	public TextCell(UbiDocument document, UbiDoc ubiDoc, String dirName, boolean gzip) {
		this.ubiDoc = ubiDoc;
		this.dirName = dirName;
		this.gzip = gzip;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** Dumps the pages startRow to endRow (page numbers from 1, both included). */
	public void export(int startRow, int endRow, boolean textOnly) throws IOException {
		OutputStream file = new FileOutputStream(new File(dirName, key + extension() + (gzip ? ".gz" : "")));
		DataOutputStream out = new DataOutputStream(gzip ? new GZIPOutputStream(file) : file);
		try {
			for (int n = startRow; n <= endRow; n++) {
				PageNode page = ubiDoc.getPage(n);
				if (page == null) continue;
				PageList items = page.getItems();
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) instanceof TextItem) writeItem(out, (TextItem)items.get(i), textOnly);
				}
			}
		} finally {
			out.close();
		}
	}

	protected String extension() {
		return ".txt";
	}

	protected void writeItem(DataOutputStream out, TextItem item, boolean textOnly) throws IOException {
		String line = item.getText() + "\n";
		if (!textOnly) line = item.getX() + "\t" + item.getY() + "\t" + item.getWidth() + "\t" + item.getHeight() + "\t" + line;
		out.write(line.getBytes("UTF-8"));
	}
}
