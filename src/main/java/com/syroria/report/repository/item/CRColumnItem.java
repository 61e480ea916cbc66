/*
 * Builds a column cell from the full set of ColumnItem settings plus an index and a sort string,
 * which are kept only here. The constructor hands every other argument to ColumnItem unchanged,
 * then stores the two extras, and the setters replace them later without any checks.
 */
package com.syroria.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * Column cell that adds a column index and a sort string to ColumnItem, which draws it.
 */
public class CRColumnItem
    extends ColumnItem {
  /**
   * The parameters index and sort sit between autofont and isBrivovik but are left out of the
   * super call, so changing the order here or in ColumnItem shifts positional arguments of the
   * same type without any compile error.
   */
  public CRColumnItem(String type, String id, Point startPoint,
                      Point endPoint, Color foreground,
                      Hashtable expressions, boolean visible, Color background,
                      boolean isTransparent, String value, Font font, int hAlign,
                      int vAlign, boolean isEditable, boolean isPreview,
                      boolean isPrint, int thickness, int firstpart,
                      int secondpart, String columnName, String columnType,
                      String format, String itemtype, int autofont,
                      int index, String sort, boolean isBrivovik,
                      String linkFileName, Hashtable linkArgs, String linkStyle,
                      String textDirection, Hashtable borderProps, int lineSpace) {
    super(
        type, id, startPoint, endPoint, foreground, expressions, visible,
        background, isTransparent, value, font, hAlign, vAlign, isEditable, isPreview,
        isPrint, thickness, firstpart, secondpart, columnName, columnType, format,
        itemtype, autofont, isBrivovik, linkFileName, linkArgs, linkStyle,
        textDirection, borderProps, lineSpace);
    this.index = index;
    // A null sort is stored as given and is returned by getSort.
    this.sort = sort;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final int getIndex() {
    return this.index;
  }

  public final void setSort(String sort) {
    this.sort = sort;
  }

  public final String getSort() {
    return this.sort;
  }

  /**
   * Package-private, so classes in this package can read or change index and sort directly and
   * bypass the setters.
   */
  int index;
  String sort;
}
