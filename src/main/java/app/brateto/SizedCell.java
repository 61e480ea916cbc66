package app.brateto;

public class SizedCell extends TableCell {
  public int anchorColumn;
  public int anchorRow;

  private final SheetConverter converter;

  public SizedCell(SheetConverter converter) {
    super(converter);
    this.converter = converter;
    // The anchor stays zero until assigned; span defaults come from TableCell.
    this.anchorColumn = 0;
    this.anchorRow = 0;
  }
}
