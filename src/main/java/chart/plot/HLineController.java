/*
 * Owns a plot's horizontal lines, three by default, and paints each enabled one along a segment
 * matched by index, so segments[i] supplies the geometry for lines[i]. Segments are gathered
 * through allocateSegments, then addSegment or addPolygonSegment in line order, before draw is
 * called.
 */
package chart.plot;

import logging.DataLogger;
import java.awt.Graphics;

public class HLineController implements Cloneable {
  public DataSource plot;
  public HLine lines[] = new HLine[3];

  private int segmentIndex = 0;
  private HLineSegment[] segments;

  public HLineController(DataSource inPlot) {
    lines[0] = new HLine(0, inPlot);
    lines[1] = new HLine(1, inPlot);
    lines[2] = new HLine(2, inPlot);
    plot = inPlot;
  }

  public final void setLines(HLine[] inLines) {
    lines = inLines;
  }

  public final HLine[] getLines() {
    return lines;
  }

  /**
   * An index past the end falls back to the first line; with three lines, getLine(5) returns
   * lines[0].
   */
  public final HLine getLine(int index) {
    switch (index) {
      case 0:
	return lines[0];

      case 1:
      case 2:
      default:
	return (index <= lines.length - 1) ? lines[index] : lines[0];

    }
  }

  public final void draw(Graphics g, int originX, int originY, double scale) {
    // chart type 9 uses polygon segments instead of straight lines
    if (plot.getChartType() != 9) {
      for(int i=0;i<lines.length;i++) {
	if (lines[i].isEnabled()) {
	  lines[i].draw(g, originX, originY, scale, segments[i].x, segments[i].lineY,
	                  segments[i].length);
	}
      }
    }
    else {
      for(int i=0;i<lines.length;i++) {
	if (lines[i].isEnabled()) {
	  lines[i].drawPolygon(g, originX, originY, scale, segments[i].xPoints, segments[i].yPoints,
	                  segments[i].pointCount);
	}
      }
    }
  }

  public final void allocateSegments(int number) {
    segments = new HLineSegment[number];
    segmentIndex = 0;
  }

  public final void addSegment(int x, int y, int length) {
    segments[segmentIndex++] = new HLineSegment(this, x, y, length);
  }

  public final void addPolygonSegment(int[] xPoints, int[] yPoints,
                                int segmentCount) {
    segments[segmentIndex++] = new HLineSegment(this, xPoints, yPoints,
	segmentCount);
  }

  /**
   * Gives the copy its own array of cloned lines, while segments and plot stay shared and null
   * slots stay null.
   */
  public final Object clone() {
    HLineController retVal = null;
    try {
      retVal = (HLineController) super.clone();
      HLine[] newLines = new HLine[lines.length];
      for(int i=0;i<lines.length;i++) {
        if(lines[i] != null) {
          newLines[i] = (HLine) lines[i].clone();
        }
      }
      retVal.lines = newLines;
    }
    catch (CloneNotSupportedException e) {
      DataLogger.log("HLineController : " + e.getMessage());
    }
    return retVal;
  }

  /**
   * Also rebinds every non-null line, so the lines and the controller read the same source.
   */
  public final void setPlot(DataSource inPlot) {
    plot = inPlot;
    for(int i=0;i<lines.length;i++) {
      if(lines[i] != null) {
        lines[i].setPlot(plot);
      }
    }
  }
}
