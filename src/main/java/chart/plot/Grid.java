/*
 * Collects the line geometry of a plot's grid for one render and paints it, either flat through
 * draw or with a depth offset through drawShadow. A render starts with setCellSizeAndOrigin, which
 * stores the plot size and origin and zeroes every counter; the allocate methods then size the
 * arrays and the add methods fill them, with horizontal rules as back and front segments holding a
 * start point, vertical rules as points, and closed outlines as polygon segments. The draw methods
 * extend each start point by gridWidth or gridHeight, so an entry holds only where its line
 * begins. Plot type 2 swaps which layer flag governs horizontal and vertical lines, and in draw
 * plot type 9 strokes polygons instead.
 */
package chart.plot;

import logging.DataLogger;
import java.awt.Color;
import java.awt.Graphics;
import chart.plot.LinePainter;

public class Grid implements Cloneable {
  /**
   * Which lines each layer flag gates depends on the plot type passed to draw or drawShadow, not
   * on the flag's name alone.
   */
  private boolean backLayerEnabled;
  private boolean frontLayerEnabled;
  private boolean gapsEnabled;
  private int lineStyle;
  private Color lineColor;
  private int lineWidth;
  private boolean borderEnabled;

  /**
   * These arrays fill from index 0, and each count field below is both the number filled and the
   * next slot written; leftEdges and rightEdges are sized together with frontSegments.
   */
  private GridSegment frontSegments[];
  private GridSegment leftEdges[];
  private GridSegment rightEdges[];
  private GridSegment backSegments[];
  private GridPoint points[];

  private int frontCount;
  private int leftEdgeCount;
  private int rightEdgeCount;
  private int backCount;
  private int pointCount;
  /**
   * Length of every horizontal rule and height of every vertical rule, and also the size of the
   * border rectangle that starts at xOrigin, yOrigin.
   */
  private int gridWidth;
  private int gridHeight;
  private int xOrigin;
  private int yOrigin;

  /**
   * All three layer and gap flags on, border off, style, color and width from ChartDefaults.
   */
  public Grid() {
    this(true, true, true, ChartDefaults.LINE_STYLE, ChartDefaults.LINE_COLOR,
         ChartDefaults.LINE_WIDTH);
  }

  public Grid(boolean inBackLayerEnabled,
              boolean inFrontLayerEnabled,
              boolean inGapsEnabled,
              int inLineStyle,
              Color inLineColor,
              int inLineWidth) {

    this(inBackLayerEnabled, inFrontLayerEnabled, inGapsEnabled, inLineStyle,
         inLineColor,
         inLineWidth, false);
  }

  public Grid(boolean inBackLayerEnabled,
              boolean inFrontLayerEnabled,
              boolean inGapsEnabled,
              int inLineStyle,
              Color inLineColor,
              int inLineWidth,
              boolean inBorderEnabled) {

    backLayerEnabled = inBackLayerEnabled;
    frontLayerEnabled = inFrontLayerEnabled;
    gapsEnabled = inGapsEnabled;
    lineStyle = inLineStyle;
    lineColor = inLineColor;
    lineWidth = inLineWidth;
    borderEnabled = inBorderEnabled;
  }

  public final boolean isBackLayerEnabled() {
    return backLayerEnabled;
  }

  public final boolean isFrontLayerEnabled() {
    return frontLayerEnabled;
  }

  public final boolean isGapsEnabled() {
    return gapsEnabled;
  }

  public final int getLineStyle() {
    return lineStyle;
  }

  public final int getLineWidth() {
    return lineWidth;
  }

  public final Color getLineColor() {
    return lineColor;
  }

  public final int[] getLineColorRgb() {
    // Returns a new array on each call, white when no line color is set; draw and drawShadow have
    // no such fallback and call methods on lineColor directly, so they need a color.
    int[] retVal = {255, 255, 255};

    if (lineColor != null) {
      retVal[0] = lineColor.getRed();
      retVal[1] = lineColor.getGreen();
      retVal[2] = lineColor.getBlue();
    }
    return retVal;
  }

  public final boolean isBorderEnabled() {
    return borderEnabled;
  }

  /**
   * Starts a render: stores size and origin and zeroes all five counters, so entries from an
   * earlier render are no longer drawn; the allocate methods must follow before any add call.
   */
  public final void setCellSizeAndOrigin(int plotWidth,
                                         int plotHeight,
                                         int originX, int originY) {
    gridWidth = plotWidth;
    gridHeight = plotHeight;
    frontCount = backCount = rightEdgeCount = leftEdgeCount = pointCount = 0;
    xOrigin = originX;
    yOrigin = originY;
  }

  public final void allocateBackSegments(int count) {
    backSegments = new GridSegment[count];
    backCount = 0;
  }

  /**
   * The edge arrays take the front count as their capacity, but only frontCount is reset here;
   * leftEdgeCount and rightEdgeCount restart only in setCellSizeAndOrigin.
   */
  public final void allocateFrontSegments(int count) {
    frontSegments = new GridSegment[count];
    leftEdges = new GridSegment[count];
    rightEdges = new GridSegment[count];
    frontCount = 0;
  }

  public final void allocatePoints(int count) {
    points = new GridPoint[count];
    pointCount = 0;
  }

  /**
   * Each add method writes at its counter and advances it; adding more than the allocated count
   * throws ArrayIndexOutOfBoundsException.
   */
  public final void addFrontSegment(int inX, int inY) {
    frontSegments[frontCount++] = new GridSegment(this, inX, inY);
  }

  /**
   * Stores a polygon outline rather than a start point; draw reads the xPoints, yPoints and
   * pointCount of such entries only for plot type 9.
   */
  public final void addFrontPolygon(int[] xPoints, int[] yPoints,
                                int segmentCount) {
    frontSegments[frontCount++] = new GridSegment(this, xPoints, yPoints,
	segmentCount);
  }

  public final void addBackSegment(int inX, int inY) {
    backSegments[backCount++] = new GridSegment(this, inX, inY);
  }

  public final void addBackPolygon(int[] xPoints, int[] yPoints,
                                int segmentCount) {
    backSegments[backCount++] = new GridSegment(this, xPoints, yPoints,
	segmentCount);
  }

  public final void addPoint(int inX, int inY) {
    points[pointCount++] = new GridPoint(this, inX, inY);
  }

  /**
   * Edges keep both ends, so draw strokes them as given instead of extending them by the grid
   * size.
   */
  public final void addLeftEdge(int inX, int inY, int inDestX, int inDestY) {
    leftEdges[leftEdgeCount++] = new GridSegment(this, inX, inY, inDestX,
						 inDestY);
  }

  public final void addRightEdge(int inX, int inY, int inDestX, int inDestY) {
    rightEdges[rightEdgeCount++] = new GridSegment(this, inX, inY,
	inDestX, inDestY);
  }

  /**
   * Layers are painted back first, then front, then the border, so later lines cover earlier ones
   * where they cross.
   */
  public final void draw(Graphics g, int originX, int originY, double scale, int plotType, int subType) {
    // plot type 9 draws the grid as closed polygons
    if (plotType != 9) {
      if (backLayerEnabled) {

	// For plot type 2 the back layer holds the horizontal rules, the lighter back rows first and
	// then the front rows in the plain color, each gridWidth long. Other types put the vertical
	// rules here instead, gridHeight long from each point, and skip them for subtype 3.
	if (plotType == 2) {
	  // Two brighter steps give the back rows a lighter shade of the line color.
	  g.setColor(lineColor.brighter().brighter());
	  for(int i=0;i<backCount;i++) {
	    LinePainter.drawLine(g, backSegments[i].x, backSegments[i].y,
	                        backSegments[i].x + gridWidth, backSegments[i].y, 
	                        lineStyle, lineWidth, 
	                        originX, originY, scale);

	  }

	  g.setColor(lineColor);
	  for(int i=0;i<frontCount;i++) {
	    LinePainter.drawLine(g, frontSegments[i].x, frontSegments[i].y,
	                        frontSegments[i].x + gridWidth, frontSegments[i].y, 
	                        lineStyle, lineWidth, 
	                        originX, originY, scale);

	  }
	}
	else {
	  if (subType != 3) {
	    g.setColor(lineColor);
	    for(int i=0;i<pointCount;i++) {
	      LinePainter.drawLine(g, points[i].x, points[i].y, points[i].x, points[i].y + gridHeight, 
			          lineStyle, lineWidth,
	                          originX, originY, scale);

	    }
	  }
	}
      }
      if (frontLayerEnabled) {
	// For plot type 2 the front layer carries the vertical rules, drawn through drawLineColored
	// with the color passed explicitly; subtype 3 leaves them out.
	if (plotType == 2) {

	  g.setColor(lineColor);
	  if (subType != 3) {
	    for(int i=0;i<pointCount;i++) {
	      LinePainter.drawLineColored(g, points[i].x, points[i].y, points[i].x, points[i].y + gridHeight,
		                  lineStyle, lineWidth, lineColor, originX, originY, scale);
	    }
	  }
	}
	else {
	  // Other plot types draw both sets of rows in this layer, so when the back layer is also on,
	  // the vertical rules are painted before the horizontal ones.
	  g.setColor(lineColor.brighter().brighter());
	  for(int i=0;i<backCount;i++) {
	    LinePainter.drawLine(g, backSegments[i].x, backSegments[i].y, backSegments[i].x + gridWidth,
		                backSegments[i].y, lineStyle, lineWidth,
	                        originX, originY, scale);
	  }

	  g.setColor(lineColor);
	  if (subType != 3) {
	    for(int i=0;i<frontCount;i++) {
	      LinePainter.drawLine(g, frontSegments[i].x, frontSegments[i].y,
	                          frontSegments[i].x + gridWidth, frontSegments[i].y, 
	                          lineStyle, lineWidth,
	                          originX, originY, scale); 
	    }
	  }
	  else {
	    // Subtype 3 replaces the front rows with paired left and right edges and skips the first
	    // and last pair: with five edges, indices 1 to 3 are drawn. rightEdges is walked by
	    // leftEdgeCount, so it must hold at least as many entries.
	    for(int i=1;i<leftEdgeCount-1;i++) {
	      LinePainter.drawLine(g, leftEdges[i].x, leftEdges[i].y, leftEdges[i].destX, leftEdges[i].destY, 
	                          lineStyle, lineWidth,
	                          originX, originY, scale); 
	      LinePainter.drawLine(g, rightEdges[i].x, rightEdges[i].y, rightEdges[i].destX, rightEdges[i].destY, 
	                          lineStyle, lineWidth,
	                          originX, originY, scale); 
	    }
	  }
	}
      }

      // The border is the plot rectangle at xOrigin, yOrigin, gridWidth by gridHeight, independent
      // of the collected entries; origin (10, 20) with size 300 by 200 gives corners (10, 20) and
      // (310, 220).
      if (borderEnabled) {
	g.setColor(lineColor);
	LinePainter.drawLine(g, xOrigin, yOrigin,xOrigin+gridWidth,yOrigin, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale); 
	LinePainter.drawLine(g, xOrigin, yOrigin+gridHeight,xOrigin+gridWidth,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale); 
	LinePainter.drawLine(g, xOrigin, yOrigin,xOrigin,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale); 
	LinePainter.drawLine(g, xOrigin+gridWidth, yOrigin,xOrigin+gridWidth,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale); 
      }
    }
    else {
      // In type 9 the front flag alone gates both polygon sets and the back flag is ignored; back
      // polygons still take the lighter shade.
      if (frontLayerEnabled) {
	g.setColor(lineColor.brighter().brighter());

	for(int i=0;i<backCount;i++) {
	  for(int j=0;j<backSegments[i].pointCount-1;j++) {
	    LinePainter.drawLine(g, 
	                        backSegments[i].xPoints[j], backSegments[i].yPoints[j],
	                        backSegments[i].xPoints[j+ 1], backSegments[i].yPoints[j+1],
	                        lineStyle, lineWidth, 
	                        originX, originY, scale); 
	  }
	  // Closes each polygon from its last point back to its first: with pointCount 4 the loop
	  // draws edges 0-1, 1-2 and 2-3 and this line adds 3-0. Each polygon needs at least one
	  // point.
	  LinePainter.drawLine(g, 
	                    backSegments[i].xPoints[backSegments[i].pointCount - 1], 
	                    backSegments[i].yPoints[backSegments[i].pointCount - 1], 
	                    backSegments[i].xPoints[0], backSegments[i].yPoints[0],
	                        lineStyle, lineWidth,
	                        originX, originY, scale);
	}
	g.setColor(lineColor);

	for(int i=0;i<frontCount;i++) {
	  for(int j=0;j<frontSegments[i].pointCount-1;j++) {
	    LinePainter.drawLine(g, 
	                        frontSegments[i].xPoints[j], frontSegments[i].yPoints[j],
	                        frontSegments[i].xPoints[j + 1], frontSegments[i].yPoints[j+1], 
	                        lineStyle, lineWidth, 
	                        originX, originY, scale);
	  }
	  LinePainter.drawLine(g, 
	                    frontSegments[i].xPoints[frontSegments[i].pointCount - 1], 
	                    frontSegments[i].yPoints[frontSegments[i].pointCount - 1],
	                    frontSegments[i].xPoints[0], frontSegments[i].yPoints[0], 
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
	}
      }

      // The type 9 border traces only the last front polygon, so it needs frontCount of at least 1
      // even when the front layer is off.
      if (borderEnabled) {
	g.setColor(lineColor);
	for(int i=0;i<frontSegments[frontCount-1].pointCount-1;i++) {
	  LinePainter.drawLine(g, 
	                      frontSegments[frontCount - 1].xPoints[i], 
	                      frontSegments[frontCount - 1].yPoints[i],
	                      frontSegments[frontCount - 1].xPoints[i + 1], 
	                      frontSegments[frontCount - 1].yPoints[i + 1],
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	}
	LinePainter.drawLine(g, 
	                    frontSegments[frontCount - 1].xPoints
	                    [frontSegments[frontCount - 1].pointCount -
	                    1],
	                    frontSegments[frontCount - 1].yPoints
	                    [frontSegments[frontCount - 1].pointCount -
	                    1],
	                    frontSegments[frontCount - 1].xPoints[0],
	                    frontSegments[frontCount - 1].yPoints[0],
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
      }
    }
  }

  /**
   * Draws the same rules shifted right and up by depth, each joined back to its flat position by a
   * diagonal. For a point at (50, 20) with depth 10 and gridHeight 100, this gives a vertical from
   * (60, 10) to (60, 110), then a diagonal to (50, 120).
   */
  public final void drawShadow(Graphics g, int originX, int originY, double scale, int depth, int plotType) {
    // As in draw, plot type 2 lets the front flag gate the vertical rules and the back flag the
    // horizontal ones; every other type, including 9, reverses that and reads no polygons.
    if (plotType == 2) {
      g.setColor(lineColor);
      if (frontLayerEnabled) {
	for(int i=0;i<pointCount;i++) {
	  LinePainter.drawLine(g, points[i].x + depth, points[i].y - depth, points[i].x + depth,
		              points[i].y + gridHeight - depth, 
		              lineStyle, lineWidth,
	                      originX, originY, scale); 
	  LinePainter.drawLine(g, points[i].x + depth, points[i].y + gridHeight - depth, points[i].x,
		              points[i].y + gridHeight, 
		              lineStyle, lineWidth,
	                      originX, originY, scale); 
	}
      }
      if (backLayerEnabled) {
	g.setColor(lineColor.brighter().brighter());
	for(int i=0;i<backCount;i++) {
	  // A row starting at (0, 40) with depth 10 and gridWidth 200 gets a diagonal to (10, 30) and
	  // a rule from (10, 30) to (210, 30).
	  LinePainter.drawLine(g, backSegments[i].x, backSegments[i].y,
	                      backSegments[i].x + depth, backSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	  LinePainter.drawLine(g, backSegments[i].x + depth, backSegments[i].y - depth,
	                      backSegments[i].x + gridWidth + depth, backSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	}

	g.setColor(lineColor);
	for(int i=0;i<frontCount;i++) {
	  LinePainter.drawLine(g, frontSegments[i].x, frontSegments[i].y,
	                      frontSegments[i].x + depth, frontSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	  LinePainter.drawLine(g, frontSegments[i].x + depth, frontSegments[i].y - depth,
	                      frontSegments[i].x + gridWidth + depth, frontSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	}
      }
    }
    else {
      g.setColor(lineColor);
      if (backLayerEnabled) {
	for(int i=0;i<pointCount;i++) {
	  LinePainter.drawLine(g, points[i].x + depth, points[i].y - depth, points[i].x + depth,
		              points[i].y + gridHeight - depth, 
		              lineStyle, lineWidth,
	                      originX, originY, scale);
	  LinePainter.drawLine(g, points[i].x + depth, points[i].y + gridHeight - depth, points[i].x,
		              points[i].y + gridHeight, 
		              lineStyle, lineWidth,
	                      originX, originY, scale);
	}
      }
      if (frontLayerEnabled) {
	g.setColor(lineColor.brighter().brighter());
	for(int i=0;i<backCount;i++) {
	  LinePainter.drawLine(g, backSegments[i].x, backSegments[i].y,
	                      backSegments[i].x + depth, backSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	  LinePainter.drawLine(g, backSegments[i].x + depth, backSegments[i].y - depth,
	                      backSegments[i].x + gridWidth + depth, backSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	}

	g.setColor(lineColor);
	for(int i=0;i<frontCount;i++) {
	  LinePainter.drawLine(g, frontSegments[i].x, frontSegments[i].y,
	                      frontSegments[i].x + depth, frontSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	  LinePainter.drawLine(g, frontSegments[i].x + depth, frontSegments[i].y - depth,
	                      frontSegments[i].x + gridWidth + depth, frontSegments[i].y - depth,
	                      lineStyle, lineWidth, 
	                      originX, originY, scale);
	}
      }
    }
    // The border is drawn flat, without the depth offset, for every plot type.
    if (borderEnabled) {
      g.setColor(lineColor);
      LinePainter.drawLine(g, xOrigin, yOrigin,xOrigin+gridWidth,yOrigin, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
      LinePainter.drawLine(g, xOrigin, yOrigin+gridHeight,xOrigin+gridWidth,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
      LinePainter.drawLine(g, xOrigin, yOrigin,xOrigin,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
      LinePainter.drawLine(g, xOrigin+gridWidth, yOrigin,xOrigin+gridWidth,yOrigin+gridHeight, 
	                    lineStyle, lineWidth,
	                    originX, originY, scale);
    }
  }

  /**
   * Shallow copy: the original and the copy share the segment and point arrays until either one
   * calls an allocate method, which gives it fresh arrays. The result is null on the logged
   * CloneNotSupportedException path.
   */
  public final Object clone() {
    Grid retVal = null;
    try {
      retVal = (Grid) super.clone();
    }
    catch (CloneNotSupportedException e) {
      DataLogger.log("Grid : " + e.getMessage());
    }
    return retVal;
  }
}
