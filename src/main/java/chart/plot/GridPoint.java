package chart.plot;

/** A vertical grid line start of a Grid. */
public class GridPoint {
	final Grid owner;
	public int x;
	public int y;

	public GridPoint(Grid owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
}
