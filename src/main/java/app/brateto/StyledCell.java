package app.brateto;

import model.Border;

import java.awt.Color;
import java.awt.Font;

public class StyledCell extends TableCell {
  public String text;
  public int width;
  public int height;
  public int x;
  public int y;
  public Font font;
  public boolean bold;
  public boolean italic;
  public boolean wrap;
  public int verticalAlign;
  public int horizontalAlign;
  public Color background;
  public Color foreground;
  public boolean transparent;
  public Border topBorder;
  public Border leftBorder;
  public Border bottomBorder;
  public Border rightBorder;

  private final SheetConverter converter;

  /**
   * A new cell is transparent, with empty text, black on white, and has alignment 0 on both
   * axes. Its font and borders stay null until the public fields are assigned.
   */
  public StyledCell(SheetConverter converter) {
    super(converter);
    this.converter = converter;
    this.text = "";
    this.width = 0;
    this.height = 0;
    this.x = 0;
    this.y = 0;
    this.font = null;
    this.bold = false;
    this.italic = false;
    this.wrap = false;
    this.verticalAlign = 0;
    this.horizontalAlign = 0;
    this.background = Color.white;
    this.foreground = Color.black;
    this.transparent = true;
    this.topBorder = null;
    this.leftBorder = null;
    this.bottomBorder = null;
    this.rightBorder = null;
  }
}
