package nexacro;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.util.TextLines;
import model.MetaColumnSet;
import model.PrintContext;

/**
 * Reads the datasets that a client UI sends as local data: the viewer's dataSource text, in
 * which "LOCALDATASET:" and the record separator 0x1E start the data. From there the text is
 * records split by 0x1E, each record fields split by 0x1F:
 * <pre>
 * Dataset:&lt;sqlId&gt; RS name1 US name2 ... RS value US value ... RS ... RS Dataset:&lt;sqlId&gt; ...
 * </pre>
 * A "Dataset:" record starts a dataset, the next record names its columns, and the records up
 * to the next "Dataset:" record are its rows. When the form has a dataset of that id, the cells
 * are put in the order of its columns, matched by name (a column not sent is ""); otherwise they
 * stay in the order sent.
 */
public class NexacroDataReader {
	private static final String PREFIX = "LOCALDATASET:\u001e";
	private static final String DATASET = "Dataset:";

	/** sqlId -> String[][] of the datasets whose sqlId is in sqlIds. */
	public Hashtable getDatum(PrintContext context, Vector sqlIds, String data) throws Exception {
		Hashtable tables = new Hashtable();
		int start = data.indexOf(PREFIX);
		TextLines records = new TextLines(start < 0 ? "" : data.substring(start + PREFIX.length()), "\u001e");
		Vector rows = null;
		int[] order = null;
		boolean header = false;
		String id = null;
		while (records.hasMoreTokens()) {
			String record = records.nextToken();
			if (record.startsWith(DATASET)) {
				id = record.substring(DATASET.length());
				rows = sqlIds.indexOf(id) < 0 ? null : new Vector();
				if (rows != null)
					tables.put(id, rows);
				header = true;
			} else if (rows != null) {
				String[] cells = record.split("\u001f", -1);
				if (header) {
					order = columnOrder(context.getMetaColumnSet(id), cells);
					header = false;
				} else if (order == null) {
					rows.addElement(cells);
				} else {
					String[] row = new String[order.length];
					for (int i = 0; i < order.length; i++)
						row[i] = order[i] < 0 || order[i] >= cells.length ? "" : cells[order[i]];
					rows.addElement(row);
				}
			}
		}
		for (Enumeration e = tables.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Vector v = (Vector) tables.get(key);
			tables.put(key, (String[][]) v.toArray(new String[v.size()][]));
		}
		return tables;
	}

	/** For each column of set, the index of the sent column of its name (-1 if not sent); null without a set. */
	private int[] columnOrder(MetaColumnSet set, String[] names) {
		if (set == null || set.getColumns() == null)
			return null;
		int[] order = new int[set.getColumns().size()];
		java.util.Arrays.fill(order, -1);
		for (int j = 0; j < names.length; j++) {
			int i = set.getColumnIndex(names[j]);
			if (i >= 0)
				order[i] = j;
		}
		return order;
	}
}
