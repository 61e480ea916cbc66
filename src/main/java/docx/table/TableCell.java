/*
 * Holds the formatting state of one table cell and turns it into WordprocessingML markup with
 * toXml. toXml first writes the cell properties: width, text direction, spans, borders, margins,
 * shading and vertical alignment. It then splits the text on newlines and passes each line to
 * paragraphXml, which builds one paragraph with its alignment, spacing and run formatting.
 * blockContentsXml renders the nested items collected by addContent, and only the first paragraph
 * receives them. All markup is built by string concatenation and returned as a string.
 */
package docx.table;

import app.util.TextLines;

import java.awt.Color;
import java.util.Vector;

/**
 * One table cell, written out as a Word table-cell element; nested paragraphs and tables go out
 * before the first paragraph of the cell text.
 */
public class TableCell
{
   private int     index;
   private int     span;
   private int     width           = 0;
   private int     padding         = 0;
   private String  text;
   private int     fontSize        = 10;
   private int     marker          = 0;
   private int     fontStyle       = 0;
   private String  fontName        = "";
   private Color     textColor       = Color.black;
   private boolean underline       = false;
   private boolean strike          = false;
   /**
    * Fed into the line-spacing formula in paragraphXml; a value of zero or less switches to exact
    * spacing.
    */
   private int     lineSpacing     = 200;
   private boolean wordWrap        = false;
   private int     verticalAlign   = 0;
   private int     horizontalAlign = 0;
   private boolean noFill          = false;
   private Color     shading         = Color.white;
   private int     paddingTop      = 0;
   private int     paddingBottom   = 0;
   private int     marginLeft      = 0;
   private int     marginRight     = 0;
   private BorderStyle topBorder;
   private BorderStyle bottomBorder;
   private BorderStyle leftBorder;
   private BorderStyle rightBorder;
   private BorderStyle diagonalDownBorder; // top-right to bottom-left diagonal
   private BorderStyle diagonalUpBorder; // top-left to bottom-right diagonal
   private int     gridSpan        = 0;
   private int     rowSpan         = 0;
   private int     vMergeState     = 0; // 5 continues a vertical merge
   private boolean rtl             = false;
   private int     textDirection   = 0; // 1 = tbRlV, 2 = tbRl, 4 = btLr
   /**
    * addContent only adds Paragraph objects, but blockContentsXml also renders any Table found
    * here, in insertion order.
    */
   private Vector<Object> contents;
   public TableCell()
   {
      contents = new Vector<Object>();
   }
   public final void addContent(Paragraph p)
   {
      contents.add(p);
   }
   /**
    * All four side borders and both diagonal borders must be set before calling this, since each
    * is dereferenced unconditionally.
    */
   public final String toXml()
   {
      String xml = "", line;
      // The width goes through XmlValues.toTwips and is written with type dxa.
      xml += "<w:tc><w:tcPr><w:tcW w:w=\""+XmlValues.toTwips(width)+"\" w:type=\"dxa\"/>";
      // Text direction codes other than 1, 2 and 4 write no textDirection element.
      switch (textDirection)
      {
         case 1:
            xml += "<w:textDirection w:val=\"tbRlV\"/>";
            break;
         case 2:
            xml += "<w:textDirection w:val=\"tbRl\"/>";
            break;
         case 4:
            xml += "<w:textDirection w:val=\"btLr\"/>";
            break;
      }
      if (gridSpan > 1)
         xml += "<w:gridSpan w:val=\""+gridSpan+"\"/>";
      // State 5 is tested first, so a continuing cell never writes restart even if rowSpan is
      // above 1.
      if(vMergeState==5) 
         xml += "<w:vMerge/>";
      else if (rowSpan > 1)
         xml += "<w:vMerge w:val=\"restart\"/>";
      xml += "<w:tcBorders>";
      // the border markup already closes its element
      xml += "<w:top "+topBorder.toXml()
            +"<w:left "+leftBorder.toXml()
            +"<w:bottom "+bottomBorder.toXml()
            +"<w:right "+rightBorder.toXml();
      // a style of -1 means the diagonal is not drawn
      if (diagonalDownBorder.getStyle() != -1)
         xml += "<w:tr2bl "+diagonalDownBorder.toXml();
      if (diagonalUpBorder.getStyle() != -1)
         xml += "<w:tl2br "+diagonalUpBorder.toXml();
      xml += "</w:tcBorders>";
      boolean mar=false;
      // The tcMar wrapper opens only when at least one side margin is positive, and each side is
      // written only when its own value is positive.
      if (marginLeft > 0 || marginRight > 0){mar=true; xml += "<w:tcMar>"; }
      if (marginLeft > 0) xml += "<w:left w:w=\""+XmlValues.toTwips(marginLeft)+"\" w:type=\"dxa\"/>";
      if (marginRight > 0) xml += "<w:right w:w=\""+XmlValues.toTwips(marginRight)+"\" w:type=\"dxa\"/>";
      if (mar) xml += "</w:tcMar>";
      // When noFill is true no shd element is written, so the shading colour is ignored.
      if (!noFill)
         xml += "<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\""+XmlValues.toHex(shading)+"\"/>";
      // in vertical text the horizontal alignment becomes the vertical one
      String vAlign = "";
      // For example, textDirection 1 with horizontalAlign 0 falls to the default and gives bottom;
      // horizontalAlign 2 gives an empty value, so no vAlign element is written.
      if (textDirection == 1 || textDirection == 2)
      {
         switch (horizontalAlign)
         {
            default: vAlign = "bottom"; break;
            case 1: vAlign = "center"; break;
            case 2: vAlign = ""; break;
         }
      }
      else if (textDirection == 4)
      {
         // horizontalAlign values other than 0, 1 and 2 keep the empty initial value here.
         switch (horizontalAlign)
         {
            case 2: vAlign = "bottom"; break;
            case 1: vAlign = "center"; break;
            case 0: vAlign = ""; break;
         }
      }
      else
      {
         // verticalAlign 3 or any value outside 0 to 2 leaves vAlign empty.
         switch (verticalAlign)
         {
            case 0: vAlign = ""; break;
            case 1: vAlign = "center"; break;
            case 2: vAlign = "bottom"; break;
         }
      }
      if (!vAlign.equals(""))
         xml += "<w:vAlign w:val=\""+vAlign+"\"/>";
      xml += "</w:tcPr>";
      // Each newline-separated token becomes its own paragraph, and only the first one (i == 0)
      // carries the nested contents.
      TextLines textLines = new TextLines(text, "\n");
      int len = textLines.countTokens();
      // With no tokens, the whole text becomes a single paragraph, so the cell still ends with a
      // paragraph as a Word table cell requires.
      if (len > 0)
      {
         for (int i = 0; i < len; i++)
         {  
            line = textLines.nextToken().toString();
            xml += paragraphXml(line, i == 0);
         }
      }
      else
         xml += paragraphXml(text, true);
      xml += "</w:tc>";
      return xml;
   }
   /**
    * Concatenates toXml(2007) of each nested Table or Paragraph, skips entries of any other type,
    * and returns an empty string when there are none.
    */
   private String blockContentsXml()
   {
      String xml = "";
      for (int i = 0; i < contents.size(); i++)
      {
         if (contents.get(i) instanceof Table)
         {
            Table tbl = (Table)contents.get(i);
            xml += tbl.toXml(2007);
         }
         else if (contents.get(i) instanceof Paragraph)
         {
            Paragraph p = (Paragraph)contents.get(i);
            xml += p.toXml(2007);
         }
      }
      return xml;
   }
   /**
    * Builds one paragraph; nested contents are put before it only when firstLine is true, so they
    * appear once per cell.
    */
   private String paragraphXml(String line, boolean firstLine)
   {
      boolean pPrInserted = false;
      String xml = "", align;
      xml += "<w:p>";
      // in vertical text the vertical alignment becomes the horizontal one
      if (textDirection == 1 || textDirection == 2)
      {
         // For example, textDirection 2 with verticalAlign 2 hits the default and aligns right,
         // while verticalAlign 3 writes no jc element.
         switch (verticalAlign)
         {
            case 0: align = "left"; break;
            case 3: align = ""; break;
            case 1: align = "center"; break;
            default: align = "right"; break;
         }
      }
      else if (textDirection == 4)
      {
         switch (verticalAlign)
         {
            case 0: align = "right"; break;
            case 3: align = ""; break;
            case 1: align = "center"; break;
            default: align = "left"; break;
         }
      }
      else
      {
         // horizontalAlign 3 gives an empty value, so the paragraph gets no jc element and keeps
         // its default justification.
         switch (horizontalAlign)
         {
            case 0: align = "left"; break;
            case 3: align = ""; break;
            case 1: align = "center"; break;
            case 2: align = "right"; break;
            default: align = "left"; break;
         }
      }
      if (!align.equals(""))
      {
         pPrInserted = true;
         xml += "<w:pPr><w:jc w:val=\""+align+"\"/>";
      }
      // The pPr element is always opened by this point, so the spacing element below always lands
      // inside it.
      if (!pPrInserted)
      {
         pPrInserted = true;
         xml += "<w:pPr>";
      }

      int v;
      // Worked example: fontSize 10 and lineSpacing 200 give -20 * 210 = -4200. With fontSize 8
      // the result is -20 * 208 = -4160, and the small-font step then adds 200 * 4 = 800, giving
      // -3360.
      if (lineSpacing > 0)
      {
         v = -20 * (fontSize + lineSpacing);
         // For this one font name, 40 more is subtracted from the line value.
         if (fontName.equals("\ub9d1\uc740 \uace0\ub515"))
          v -=  40;      
         if (fontSize < 10 && lineSpacing > 0)
            v += (lineSpacing * 4);
         xml += "<w:spacing w:after=\"0\" w:line=\""+v+"\" w:lineRule=\"auto\"/>";
      }
      else
         xml += "<w:spacing w:after=\"0\" w:line=\""+XmlValues.toTwips(fontSize)+"\" w:lineRule=\"exact\"/>";
      if (wordWrap)
      {
         if (!pPrInserted)
         {
            pPrInserted = true;
            xml += "<w:pPr>";
         }
         xml += "<w:wordWrap/>";
      }
      if (pPrInserted)
         xml += "</w:pPr>";
      if (firstLine)
      {
         // The nested markup is prepended after the paragraph properties are built, so it goes in
         // front of the opening w:p and sits outside the paragraph.
         String blockContentsXml = blockContentsXml();
         if (!blockContentsXml.equals(""))
            xml = blockContentsXml + xml;
      }
      xml += "<w:r><w:rPr>";
      if (rtl) xml += "<w:rtl/>";
      xml += "<w:color w:val=\""+XmlValues.toHex(textColor)+"\"/>";
      // Word measures sz in half-points, so 12 becomes 24. Size 10 writes no size element and is
      // left to the document default.
      if (fontSize != 10)
      {
         v = fontSize * 2;
         xml += "<w:sz w:val=\""+v+"\"/><w:szCs w:val=\""+v+"\"/>";
      }
      // The chosen font is used for the ascii, eastAsia and cs slots, while hAnsi is always Times
      // New Roman.
      xml += "<w:rFonts w:ascii=\""+fontName+"\" w:eastAsia=\""+fontName+"\" w:hAnsi=\"Times New Roman\" w:cs=\""+fontName+"\"/>";
      // 1 = bold, 2 = italic, 3 = bold italic
      switch (fontStyle)
      {
         case 1:
            xml += "<w:b/><w:bCs/>";
            break;
         case 2:
            xml += "<w:i/><w:iCs/>";
            break;
         case 3:
            xml += "<w:b/><w:bCs/><w:i/><w:iCs/>";
            break;
      }
      if (underline)
         xml += "<w:u w:val=\"single\"/>";
      if (strike)
         xml += "<w:strike/>";
      // Every run gets a character spacing of -3 twentieths of a point, which tightens the letters
      // slightly.
      xml += "<w:spacing w:val=\"-3\"/>";
      // The line is escaped before being placed in w:t, so markup characters in the text cannot
      // break the XML.
      xml += "</w:rPr><w:t>"+XmlValues.escape(line)+"</w:t></w:r></w:p>";
      return xml;
   }
   public final void setIndex(int i) { index = i; }
   public final int getIndex() { return index; }
   public final void setSpan(int i) { span = i; }
   public final int getSpan() { return span; }
   public final void setWidth(int i) { width = i; }
   public final int getWidth() { return width; }
   public final void setPadding(int i) { padding = i; }
   public final int getPadding() { return padding; }
   public final void setText(String s) { text = s; }
   public final void setRtl(boolean b) { rtl = b; }
   public final void setGridSpan(int i) { gridSpan = i; }
   public final int getGridSpan() { return gridSpan; }
   public final void setRowSpan(int i) { rowSpan = i; }
   public final int getRowSpan() { return rowSpan; }
   /**
    * Pass 5 for a cell that continues a vertical merge from the row above.
    */
   public final void setVMergeState(int i) { vMergeState = i; }
   public final void setVerticalAlign(int i) { verticalAlign = i; }
   public final int getVerticalAlign() { return verticalAlign; }
   public final void setHorizontalAlign(int i) { horizontalAlign = i; }
   public final int getHorizontalAlign() { return horizontalAlign; }
   public final void setFontSize(int i) { fontSize = i; }
   public final int getFontSize() { return fontSize; }
   public final void setFontStyle(int i) { fontStyle = i; }
   public final int getFontStyle() { return fontStyle; }
   public final void setFontName(String s) { fontName = s; }
   public final String getFontName() { return fontName; }
   public final void setTextColor(Color c) { textColor = c; }
   public final Color getTextColor() { return textColor; }
   public final void setUnderline(boolean b) { underline = b; }
   public final void setStrike(boolean b) { strike = b; }
   public final void setLineSpacing(int i) { lineSpacing = i; }
   public final void setWordWrap(boolean b) { wordWrap = b; }
   public final void setShading(Color c) { shading = c; }
   public final Color getShading() { return shading; }
   public final void setNoFill(boolean b) { noFill = b; }
   public final boolean isNoFill() { return noFill; }
   public final void setPaddingTop(int i) { paddingTop = i; }
   public final void setPaddingBottom(int i) { paddingBottom = i; }
   public final void setMarginLeft(int i) { marginLeft = i; }
   public final void setMarginRight(int i) { marginRight = i; }
   public final void setTopBorder(BorderStyle bs) { topBorder = bs; }
   public final BorderStyle getTopBorder() { return topBorder; }
   public final void setBottomBorder(BorderStyle bs) { bottomBorder = bs; }
   public final BorderStyle getBottomBorder() { return bottomBorder; }
   public final void setLeftBorder(BorderStyle bs) { leftBorder = bs; }
   public final BorderStyle getLeftBorder() { return leftBorder; }
   public final void setRightBorder(BorderStyle bs) { rightBorder = bs; }
   public final BorderStyle getRightBorder() { return rightBorder; }
   public final void setDiagonalDownBorder(BorderStyle bs) { diagonalDownBorder = bs; }
   public final BorderStyle getDiagonalDownBorder() { return diagonalDownBorder; }
   public final void setDiagonalUpBorder(BorderStyle bs) { diagonalUpBorder = bs; }
   public final BorderStyle getDiagonalUpBorder() { return diagonalUpBorder; }
   /**
    * Only codes 1, 2 and 4 change the output; they also swap which alignment field drives
    * paragraph justification and cell vAlign.
    */
   public final void setTextDirection(int i) { textDirection = i; }
   public final int getTextDirection() { return textDirection; }
}
