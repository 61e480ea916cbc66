package com.syroria.report.preview;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Preview panel that holds page, row and column lists for a report preview; it reports the size
 * stored in preferredSize.
 */
public class PagePanel
    extends JPanel
    implements defs.ExprDefs {

  private void drawPage(int value) {}

  /**
   * Returns the stored Dimension itself, not a copy, so a caller that changes it changes this
   * panel's size. With none stored, the panel's size as a JPanel (set or laid out).
   */
  public final Dimension getPreferredSize() {
    return preferredSize != null ? preferredSize : super.getPreferredSize();
  }

  public final void registerAnchor(String name, Rectangle2D.Double area) {}

  public final void registerLink(String name, Rectangle2D.Double area) {}

  public int pageNumber;
  public int pageCount;
  private Dimension preferredSize;
  public Vector pages;
  public Vector rows;
  public Vector columns;
}
