/*
 * Builds a data cell from the full set of ColumnItem settings plus an index and two reference
 * strings, crefitem and rrefitem, which are kept only here. The constructor passes every other
 * argument to ColumnItem in its own order, then stores the three extras. Each extra has a plain
 * getter and setter with no validation, so null or empty strings are kept as given.
 */
package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * Data cell that adds an index and the two strings crefitem and rrefitem to ColumnItem, which
 * draws it.
 */
public class CRDataItem
    extends ColumnItem {
  /**
   * index, crefitem and rrefitem come between autofont and isBrivovik and are not passed on; since
   * many neighbouring parameters share types, a reordering here must match ColumnItem's
   * constructor exactly.
   */
  public CRDataItem(String type, String id, Point startPoint,
                    Point endPoint, Color foreground,
                    Hashtable expressions, boolean visible,
                    Color background, boolean isTransparent, String value,
                    Font font, int hAlign, int vAlign, boolean isEditable,
                    boolean isPreview, boolean isPrint, int thickness,
                    int firstpart, int secondpart, String columnName,
                    String columnType, String format, String itemtype,
                    int autofont, int index, String crefitem, String rrefitem,
                    boolean isBrivovik,
                    String linkFileName, Hashtable linkArgs, String linkStyle,
                    String textDirection, Hashtable borderProps, int lineSpace) {
    super(
        type, id, startPoint, endPoint, foreground, expressions,
        visible, background, isTransparent, value, font, hAlign, vAlign, isEditable,
        isPreview, isPrint, thickness, firstpart, secondpart, columnName, columnType,
        format, itemtype, autofont, isBrivovik, linkFileName, linkArgs,
        linkStyle, textDirection, borderProps, lineSpace);
    // Assigned only after super returns, so ColumnItem's constructor never sees these values.
    this.index = index;
    this.crefitem = crefitem;
    this.rrefitem = rrefitem;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final int getIndex() {
    return index;
  }

  public final void setCRefitem(String crefitem) {
    this.crefitem = crefitem;
  }

  public final String getCRefitem() {
    return crefitem;
  }

  public final void setRRefitem(String rrefitem) {
    this.rrefitem = rrefitem;
  }

  public final String getRRefitem() {
    return rrefitem;
  }

  /**
   * index is package-private while crefitem and rrefitem are private, so code in this package can
   * change the index directly, but the two strings only through their setters.
   */
  int index;
  private String crefitem;
  private String rrefitem;
}
