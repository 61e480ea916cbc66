/*
 * Holds a cell's grid position and span, starting at row 0, column 0 and covering one row and one
 * column.
 */
package app.brateto;

public class TableCell {
  public int row;
  public int column;
  public int rowSpan;
  public int columnSpan;

  private final SheetConverter table;

  public TableCell(SheetConverter table) {
    this.table = table;
    this.row = 0;
    this.column = 0;
    this.rowSpan = 1;
    this.columnSpan = 1;
  }
}
