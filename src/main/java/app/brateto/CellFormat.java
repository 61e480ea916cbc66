/*
 * Holds one cell's formatting settings as package-visible fields that the constructor fills with
 * defaults, and converts text settings into the stored values. setAlignment turns words such as
 * "left top" into numeric codes for horizontalAlign and verticalAlign. setBackground and
 * setForeground pass "r.g.b" strings through parseColor, with a white or black fallback. A setter
 * called after construction overrides the constructor's default for its field.
 */
package app.brateto;

import java.awt.Color;

class CellFormat {
  String type;
  int rowIndex;
  int columnIndex;
  int rowSpan;
  int colSpan;
  String align;
  /**
   * Alignment code 0, 1 or 2, which setAlignment writes from the words left, center and right.
   */
  int horizontalAlign;
  /**
   * Alignment code 0, 1 or 2, which setAlignment writes from the words top, middle and bottom.
   */
  int verticalAlign;
  String hAlignExpr;
  String vAlignExpr;
  String value;
  String valueExpr;
  Color background;
  String backgroundExpr;
  Color foreground;
  String foregroundExpr;
  String styleText;
  String fontExpr;
  boolean merge;
  boolean autosize;
  String tooltip;
  boolean autofont;
  String autofontExpr;
  int lineSpace;
  boolean suppressing;
  int paddingLeft;
  int paddingTop;
  int paddingRight;
  int paddingBottom;
  boolean visible;
  int borderTopWidth;
  int borderLeftWidth;
  Color borderTopColor;
  String borderTopStyle;
  String borderLeftStyle;
  String borderRightStyle;
  boolean borderTopVisible;
  int topMargin;
  int bottomMargin;
  Color borderLeftColor;
  String dateFormat;
  String numberFormat;
  String textStyle;
  boolean borderLeftVisible;
  int leftMargin;
  int weight;
  Color borderRightColor;
  String headerText;
  String footerText;
  String sourceRef;
  boolean hidden;
  int borderBottomWidth;
  int borderRightWidth;
  Color borderBottomColor;
  String placeholder;
  String description;
  String alternateText;
  boolean underline;
  int fontSize;
  int zOrder;
  Color shadeColor;
  String keyName;
  String valueText;
  String errorMessage;
  boolean editable;
  int minWidth;
  int minHeight;
  Color highlightColor;
  String prefixText;
  String suffixText;
  String sortKey;
  String filterExpr;
  String groupName;
  String sourceColumn;
  String targetColumn;
  String displayFormat;
  String locale;
  String encoding;
  String category;
  String styleName;
  String mergeExpr;
  String autosizeExpr;
  String sheetName;
  String formula;
  String validation;
  private final DatasetReportBuilder sheet;

  /**
   * Spans, weight, horizontalAlign and verticalAlign start at 1, and visible, hidden, underline,
   * editable, autosize and the top and left border flags start true; the alignment default of 1
   * matches what setAlignment sets for empty input.
   */
  public CellFormat(DatasetReportBuilder builder) {
    this.sheet = builder;

    this.type = "";

    this.rowIndex = 0;

    this.columnIndex = 0;

    this.rowSpan = 1;

    this.colSpan = 1;

    this.align = "";

    this.horizontalAlign = 1;

    this.verticalAlign = 1;

    this.hAlignExpr = "";

    this.vAlignExpr = "";

    this.value = "";

    this.valueExpr = "";

    this.background = Color.white;

    this.backgroundExpr = "";

    this.foreground = Color.black;

    this.foregroundExpr = "";

    this.styleText = "";

    this.fontExpr = "";

    this.merge = false;

    this.autosize = true;

    this.tooltip = "";

    this.autofont = false;

    this.autofontExpr = "";

    this.lineSpace = 0;

    this.suppressing = false;

    this.paddingLeft = 0;

    this.paddingTop = 0;

    this.paddingRight = 0;

    this.paddingBottom = 0;

    this.visible = true;

    this.borderTopWidth = 0;

    this.borderLeftWidth = 1;

    this.borderTopColor = Color.black;

    this.borderTopStyle = "";

    this.borderLeftStyle = "";

    this.borderRightStyle = "";

    this.borderTopVisible = true;

    this.topMargin = 0;

    this.bottomMargin = 1;

    this.borderLeftColor = Color.black;

    this.dateFormat = "";

    this.numberFormat = "";

    this.textStyle = "";

    this.borderLeftVisible = true;

    this.leftMargin = 0;

    this.weight = 1;

    this.borderRightColor = Color.black;

    this.headerText = "";

    this.footerText = "";

    this.sourceRef = "";

    this.hidden = true;

    this.borderBottomWidth = 0;

    this.borderRightWidth = 1;

    this.borderBottomColor = Color.black;

    this.placeholder = "";

    this.description = "";

    this.alternateText = "";

    this.underline = true;

    this.fontSize = 0;

    this.zOrder = 1;

    this.shadeColor = Color.black;

    this.keyName = "";

    this.valueText = "";

    this.errorMessage = "";

    this.editable = true;

    this.minWidth = 0;

    this.minHeight = 1;

    this.highlightColor = Color.black;

    this.prefixText = "";

    this.suffixText = "";

    this.sortKey = "";

    this.filterExpr = "";

    this.groupName = "";

    this.sourceColumn = "";

    this.targetColumn = "";

    this.displayFormat = "";

    this.locale = "";

    this.encoding = "";

    this.category = "";

    this.styleName = "";

    this.mergeExpr = "";

    this.autosizeExpr = "";

    this.sheetName = "";

    this.formula = "";

    this.validation = "";
  }

  /**
   * Reads the first word as the horizontal setting and the second as the vertical one, ignoring
   * case; an unrecognized word leaves that axis's earlier value in place, and the align field
   * itself is never written here.
   */
  public final void setAlignment(String align) {
    // Null or empty input resets both axes to 1, the center and middle codes.
    if ((align == null) || (align.equals(""))) {
      this.horizontalAlign = 1;

      this.verticalAlign = 1;
    } else {
      // The limit of -1 keeps empty tokens, so "left  top" with two spaces gives an empty second
      // word and the vertical value stays unchanged.
      String[] words = align.split(" ", -1);

      if (words[0].equalsIgnoreCase("left")) {
        this.horizontalAlign = 0;
      } else if (words[0].equalsIgnoreCase("center")) {
        this.horizontalAlign = 1;
      } else if (words[0].equalsIgnoreCase("right")) {
        this.horizontalAlign = 2;
      }

      // With a single word, such as "right", only horizontalAlign changes, here to 2.
      if (words.length <= 1)
        return;
      if (words[1].equalsIgnoreCase("top")) {
        this.verticalAlign = 0;
      } else if (words[1].equalsIgnoreCase("middle")) {
        this.verticalAlign = 1;
      } else if (words[1].equalsIgnoreCase("bottom"))
        this.verticalAlign = 2;
    }
  }

  public final void setBackground(String color) {
    this.background = parseColor(color, Color.white);
  }

  public final void setForeground(String color) {
    this.foreground = parseColor(color, Color.black);
  }

  // Parses a color written as "r.g.b"; null or empty input gives the fallback color.
  public final Color parseColor(String color, Color fallback) {
    if ((color == null) || (color.equals(""))) {
      return fallback;
    }
    // The first two parts are cut off at each dot in turn; input with fewer than two dots makes
    // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
    String[] parts = new String[3];

    for (int i = 0; i < 3; i++) {
      if (i == 2) {
        parts[i] = color.substring(0, color.length()).trim();
      } else {
        parts[i] = color.substring(0, color.indexOf(".")).trim();

        color = color.substring(color.indexOf(".") + 1, color.length());
      }

      if (parts[i].indexOf(".") != -1)
        parts[i] = parts[i].substring(0, parts[i].indexOf("."));
    }
    // Parts are trimmed, so "255. 128 .0" gives (255, 128, 0); a non-numeric part makes parseInt
    // throw NumberFormatException, and a value outside 0 to 255 makes the Color constructor throw
    // IllegalArgumentException.
    return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
  }
}
