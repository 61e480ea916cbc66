/*
 * Holds the style of a chart's category labels and paints them: each label's text is run through
 * LabelFormatter against the plot's current category, then drawn with an optional background fill
 * and an outline. Labels arrive either as positioned entries, through allocateLabels then
 * addLabel, which draw paints up to labelIndex, or as a plain list through setLabels, which only
 * measureMaxLines reads to find the tallest wrapped label. Measuring and drawing both move the
 * plot's category index to the last label handled and leave its series index at -1.
 */
package chart.plot;

import logging.DataLogger;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import chart.plot.LinePainter;
import chart.plot.TextPainter;

public class CategoryLabel implements Cloneable {
  private DataSource plot;

  private boolean enabled = true;
  private String fontName = ChartDefaults.FONT_NAME;
  private int fontStyle = ChartDefaults.FONT_STYLE;
  private int fontSize = ChartDefaults.FONT_SIZE;
  private Color fontColor = ChartDefaults.FONT_COLOR;
  private int padding = ChartDefaults.LINE_STYLE;
  private Color outlineColor = ChartDefaults.OUTLINE_COLOR;
  private int outlineWidth = 0;
  private Color backgroundColor = Color.white;
  private boolean boxed = true;
  private String format = "";
  private String formatPattern = "";
  private LabelEntry[] labels;
  /**
   * Count of slots addLabel has filled and also the next slot it writes; draw paints only this
   * many entries.
   */
  private int labelIndex = 0;
  /**
   * Wrap width for measureMaxLines and, together with labelHeight, the fixed box size draw uses
   * when both are positive; the only field here left package-visible.
   */
  int labelWidth;
  private int labelHeight;

  public CategoryLabel(DataSource inPlot) {
    plot = inPlot;
  }

  public CategoryLabel(boolean inEnabled,
		       String inFontName,
		       int inFontStyle,
		       int inFontSize,
		       Color inFontColor,
		       int inPadding,
		       Color inOutlineColor,
		       int inOutlineWidth,
		       Color inBackgroundColor,
		       boolean inBoxed,
		       String inFormat,
		       String inFormatPattern,		       
		       DataSource inPlot) {

    enabled = inEnabled;
    setFontName(inFontName);
    fontStyle = inFontStyle;
    fontSize = inFontSize;
    fontColor = inFontColor;
    padding = inPadding;
    outlineColor = inOutlineColor;
    outlineWidth = inOutlineWidth;
    backgroundColor = inBackgroundColor;
    boxed = inBoxed;
    format = inFormat;
    formatPattern = inFormatPattern;
    plot = inPlot;
  }

  public final void setLabelHeight(int in) {
    labelHeight = in;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setFontName(String inFontName) {
    // Dialog and DialogInput are replaced by the chart default font name, and any other name is
    // kept as given. A null name throws NullPointerException from equals, and the long constructor
    // routes through here, so it also rejects a null name.
    fontName = inFontName.equals("Dialog") || inFontName.equals("DialogInput") ? ChartDefaults.FONT_NAME : inFontName;
  }

  public final String getFontName() {
    return fontName;
  }

  public final int getFontStyle() {
    return fontStyle;
  }

  public final int getFontSize() {
    return fontSize;
  }

  public final Color getFontColor() {
    return fontColor;
  }

  /**
   * Returns a new array on each call, {0, 0, 0} when no font color is set; the outline variant
   * below does the same, while the background variant falls back to white.
   */
  public final int[] getFontColorRgb() {
    int[] retVal = {0, 0, 0};

    if (fontColor != null) {
      retVal[0] = fontColor.getRed();
      retVal[1] = fontColor.getGreen();
      retVal[2] = fontColor.getBlue();
    }
    return retVal;
  }

  public final int getPadding() {
    return padding;
  }

  public final Color getOutlineColor() {
    return outlineColor;
  }

  public final int[] getOutlineColorRgb() {
    int[] retVal = {0, 0, 0};

    if (outlineColor != null) {
      retVal[0] = outlineColor.getRed();
      retVal[1] = outlineColor.getGreen();
      retVal[2] = outlineColor.getBlue();
    }
    return retVal;
  }

  public final int getOutlineWidth() {
    return outlineWidth;
  }

  public final Color getBackgroundColor() {
    return backgroundColor;
  }

  public final int[] getBackgroundColorRgb() {
    int[] retVal = {255, 255, 255};

    if (backgroundColor != null) {
      retVal[0] = backgroundColor.getRed();
      retVal[1] = backgroundColor.getGreen();
      retVal[2] = backgroundColor.getBlue();
    }
    return retVal;
  }

  public final boolean isBoxed() {
    return boxed;
  }

  public final String getFormat() {
    return format;
  }

  public final String getFormatPattern() {
    return formatPattern;
  }

  /**
   * Discards any previous entries; number caps how many addLabel calls fit before the next one
   * throws ArrayIndexOutOfBoundsException.
   */
  public final void allocateLabels(int number) {
    labels = new LabelEntry[number];
    labelIndex = 0;
  }

  /**
   * Each entry takes its array position as its category index. labelIndex is reset to 0, so draw
   * shows none of these; only measureMaxLines, which walks the whole array, reads them.
   */
  public final void setLabels(String[] inLabels, int inLabelWidth) {
    labelWidth = inLabelWidth;
    int length = inLabels.length;

    labels = new LabelEntry[inLabels.length];

    for (int i = 0; i < length; i++) {
      labels[i] = new LabelEntry(this, i, inLabels[i]);
    }
    labelIndex = 0;
  }

  /**
   * Writes at labelIndex and advances it, so draw paints labels in the order they were added.
   */
  public final void addLabel(int inX, int inY, int inOrigin, String inLabel, int keyIndex) {
    labels[labelIndex++] = new LabelEntry(this, inX, inY, inOrigin, inLabel, keyIndex);
  }

  /**
   * Returns the largest number of lines any label needs once formatted and wrapped to labelWidth,
   * never less than 1, so an empty array yields 1. Every slot must hold an entry, as setLabels
   * leaves it; slots that allocateLabels leaves unfilled are null. For example, labels wrapping to
   * 1, 3 and 2 lines give 3.
   */
  public final int measureMaxLines(Graphics g) {
    String str;
    LabelEntry labelEntry;
    int maxLines = 1;
    int lines = 0;

    for (int i = 0; i < labels.length; i++) {
      labelEntry = labels[i];
      str = labelEntry.label;
      // Points the plot at this label's category, with series index -1, before applyPattern
      // receives the plot, so each label is resolved against its own category.
      plot.setCategoryIndex(labelEntry.index);
      plot.setSeriesIndex( -1);
      // Pattern first, then format: applyPattern resolves formatPattern for the label as a STRING
      // value, and format is then applied to that result.
      lines = TextPainter.countLines(g,
                                     LabelFormatter.
                                     format(LabelFormatter.
                                            applyPattern(plot.getSettings().context,
                                                         plot,
                                                         str,
                                                         formatPattern,
                                                         "STRING"
                                                         ),
                                            format),
                                     labelWidth
                                     );
      if (maxLines < lines) {
        maxLines = lines;
      }
    }
    return maxLines;
  }

  public final void draw(Graphics g, int originX, int originY, double scale) {
    // A disabled label draws nothing, not even its outline.
    if (!enabled) {
      return;
    }

    // A new Font is built on every call from the stored name, style and size.
    g.setFont(new Font(fontName, fontStyle, fontSize));
    g.setColor(fontColor);

    LabelEntry labelEntry;
    String s;
    String outStr;
    int labelStringWidth;
    int height;

    for(int i = 0;i<labelIndex;i++){
      labelEntry = labels[i];
      s = labelEntry.label;
      outStr = s;
      // If formatting throws, the exception is swallowed and the raw label text is drawn instead,
      // so one failing label does not stop the ones after it.
      try{
        plot.setCategoryIndex(labelEntry.index);
        plot.setSeriesIndex( -1);
        outStr = LabelFormatter.format(LabelFormatter.applyPattern(plot.getSettings().context,
         plot,
         s,
         formatPattern,
         "STRING"
         ),
                                       format);
      }catch(Exception e){
      }
      // Measured on the formatted text in the font set above; the text-sized boxes below center on
      // labelEntry.x using this width.
      labelStringWidth = g.getFontMetrics().stringWidth(outStr);

      // The background fill runs only when boxed is false, while the outline further down is drawn
      // either way. The fill comes first so the text is painted over it.
      if (!boxed) {
        g.setColor(backgroundColor);
        // chart type 9 wraps the label to the entry's width
        if (plot.getChartType() == 9) {
          // Type 9 sizes the box to the entry's own width and as many font-size rows as the text
          // wraps to; for example fontSize 12, three lines and padding 2 give a box 40 high whose
          // top is padding above y - fontSize / 2.
          height = TextPainter.countLines(g,outStr,labelEntry.width);
          LinePainter.fillRect(g,
                               labelEntry.x - padding,
                               labelEntry.y - fontSize / 2 - padding,
                               labelEntry.width + 2 * padding,
                               fontSize * height + 2 * padding,
                               originX,
                               originY, scale);
        }
        else {
          // A fixed box needs both labelWidth and labelHeight positive; if either is zero or
          // negative the box shrinks to the measured text width and a single font-size row.
          if (labelWidth > 0 && labelHeight > 0) {
            LinePainter.fillRect(g,
                                 labelEntry.x - labelWidth / 2 - padding,
                                 labelEntry.y - fontSize - fontSize / 2 -
                                 padding, labelWidth + 2 * padding,
                                 labelHeight +
                                 2 * padding, originX, originY, scale);
          }
          else {
            // Example: x 100, text width 40, fontSize 12 and padding 2 give a rectangle starting
            // at x 78, 44 wide and 16 high, with its top at y - 20.
            LinePainter.fillRect(g, labelEntry.x - labelStringWidth / 2 - padding,
                                 labelEntry.y - fontSize - fontSize / 2 -
                                 padding, labelStringWidth + 2 * padding,
                                 fontSize + 2 * padding, originX,
                                 originY, scale);
          }
        }
      }
      // The text color is restored after the fill changed it, and the text follows the same three
      // geometry cases as the fill.
      g.setColor(fontColor);
      if (plot.getChartType() == 9) {
        height = TextPainter.countLines(g,outStr,labelEntry.width);
        TextPainter.drawTextBox(g,
                                outStr,
                                labelEntry.x,
                                labelEntry.y - fontSize / 2,
                                labelEntry.width,
                                fontSize * height,
                                0,
                                0,
                                originX,
                                originY, scale);
      }
      else {
        if (labelWidth > 0 && labelHeight > 0) {
          TextPainter.drawTextBox(g,
                                  outStr,
                                  labelEntry.x - labelWidth / 2,
                                  labelEntry.y - fontSize / 2 - fontSize,
                                  labelWidth,
                                  labelHeight,
                                  1,
                                  1,
                                  originX,
                                  originY, scale);
        }
        else {
          // Plain text is shifted left by half its width so it centers on x, matching the fallback
          // fill and outline; a width of 40 starts it at x - 20.
          TextPainter.drawText(g,
                               outStr,
                               labelEntry.x - labelStringWidth / 2,
                               labelEntry.y - fontSize / 2,
                               originX,
                               originY, scale);
        }
      }
      // The outline is drawn last so it sits over the fill and text; padding is passed to drawRect
      // as well as being built into the rectangle.
      g.setColor(outlineColor);
      if (plot.getChartType() == 9) {
        height = TextPainter.countLines(g,outStr,labelEntry.width);
        LinePainter.drawRect(g,
                             labelEntry.x - padding,
                             labelEntry.y - fontSize / 2 - padding,
                             labelEntry.width + 2 * padding,
                             fontSize * height + 2 * padding,
                             padding,
                             outlineWidth,
                             originX,
                             originY, scale);
      }
      else {
        if (labelWidth > 0 && labelHeight > 0) {
          LinePainter.drawRect(g,
                               labelEntry.x - labelWidth / 2 - padding,
                               labelEntry.y - fontSize - fontSize / 2 -
                               padding, labelWidth + 2 * padding,
                               labelHeight + 2 * padding, padding,
                               outlineWidth, originX, originY, scale);
        }
        else {
          LinePainter.drawRect(g,
                               labelEntry.x - labelStringWidth / 2 - padding,
                               labelEntry.y - fontSize - fontSize / 2 -
                               padding, labelStringWidth + 2 * padding,
                               fontSize + 2 * padding, padding,
                               outlineWidth, originX, originY, scale);
        }
      }
    }
  }

  /**
   * Object.clone copies fields shallowly, so the copy shares the labels array, the colors and the
   * plot with this object; setPlot can point the copy at another source. On the logged
   * CloneNotSupportedException path the result is null.
   */
  public final Object clone() {
    CategoryLabel retVal = null;
    try {
      retVal = (CategoryLabel) super.clone();
    }
    catch (CloneNotSupportedException e) {
      DataLogger.log("CategoryLabel : " + e.getMessage());
    }
    return retVal;
  }

  /**
   * Replaces the source that formatting reads category context from and that draw asks for the
   * chart type.
   */
  public final void setPlot(DataSource inPlot) {
    plot = inPlot;
  }
}
