package util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts rows by a column spec: a Vector of String[2] {1-based column index, "ASC" or "DESC"},
 * the first entry the most significant. Cells compare as text; the sort is stable, so rows
 * with equal keys keep their order. A null or empty spec, or an index out of range (0 = column
 * not found), leaves that key out.
 */
public class DataFilter {
	private String[][] rows;
	private Vector spec;

	public DataFilter(String[][] rows, Vector spec) {
		this.rows = rows;
		this.spec = spec;
	}

	public String[][] getDatum() {
		if (rows == null || spec == null || spec.size() == 0)
			return rows;
		final int n = spec.size();
		final int[] cols = new int[n];
		final boolean[] desc = new boolean[n];
		for (int i = 0; i < n; i++) {
			String[] s = (String[]) spec.elementAt(i);
			cols[i] = Integer.parseInt(s[0].trim()) - 1;
			desc[i] = s.length > 1 && s[1] != null && s[1].trim().equalsIgnoreCase("DESC");
		}
		String[][] sorted = (String[][]) rows.clone();
		Arrays.sort(sorted, new Comparator() {
			public int compare(Object o1, Object o2) {
				String[] a = (String[]) o1;
				String[] b = (String[]) o2;
				for (int i = 0; i < n; i++) {
					int c = cols[i];
					if (c < 0)
						continue;
					String x = a != null && c < a.length && a[c] != null ? a[c] : "";
					String y = b != null && c < b.length && b[c] != null ? b[c] : "";
					int r = x.compareTo(y);
					if (r != 0)
						return desc[i] ? -r : r;
				}
				return 0;
			}
		});
		return sorted;
	}
}
