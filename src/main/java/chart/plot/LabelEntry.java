package chart.plot;

/** One category label of a CategoryLabel; width is the owner's label width. */
public class LabelEntry {
	public String label;
	public int index;
	public int x;
	public int y;
	public int origin;
	public int width;

	public LabelEntry(CategoryLabel owner, int index, String label) {
		this.index = index;
		this.label = label;
		this.width = owner.labelWidth;
	}

	public LabelEntry(CategoryLabel owner, int x, int y, int origin, String label, int keyIndex) {
		this.x = x;
		this.y = y;
		this.origin = origin;
		this.label = label;
		this.index = keyIndex;
		this.width = owner.labelWidth;
	}
}
