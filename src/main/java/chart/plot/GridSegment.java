package chart.plot;

/**
 * A grid segment of a Grid: a start point, an edge (start to dest) or a polygon. The grid passed
 * in is not kept.
 */
public class GridSegment {
	public int x;
	public int y;
	public int destX;
	public int destY;
	public int[] xPoints;
	public int[] yPoints;
	public int pointCount;

	public GridSegment(Grid owner, int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridSegment(Grid owner, int[] xPoints, int[] yPoints, int pointCount) {
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.pointCount = pointCount;
	}

	public GridSegment(Grid owner, int x, int y, int destX, int destY) {
		this.x = x;
		this.y = y;
		this.destX = destX;
		this.destY = destY;
	}
}
