package app.brateto;

public class SizedCell extends TableCell {
  public int width;
  public int height;

  private final SheetConverter converter;

  public SizedCell(SheetConverter converter) {
    super(converter);
    this.converter = converter;
    // Size stays zero until assigned; span defaults come from TableCell.
    this.width = 0;
    this.height = 0;
  }
}
