package chart.plot;

/** Where an HLine is drawn: a horizontal run or a polygon (the controller is not kept). */
public class HLineSegment {
	public int x;
	public int lineY;
	public int length;
	public int[] xPoints;
	public int[] yPoints;
	public int pointCount;

	public HLineSegment(HLineController owner, int x, int y, int length) {
		this.x = x;
		this.lineY = y;
		this.length = length;
	}

	public HLineSegment(HLineController owner, int[] xPoints, int[] yPoints, int pointCount) {
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.pointCount = pointCount;
	}
}
