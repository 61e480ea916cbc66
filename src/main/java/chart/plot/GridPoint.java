package chart.plot;

/** A vertical grid line start of a Grid (the grid passed in is not kept). */
public class GridPoint {
	public int x;
	public int y;

	public GridPoint(Grid owner, int x, int y) {
		this.x = x;
		this.y = y;
	}
}
