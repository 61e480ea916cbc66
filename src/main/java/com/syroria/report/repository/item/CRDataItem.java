package com.syroria.report.repository.item;

import print.PrintGraphics2D;

import app.expr.ReportTextHelper;

import util.BorderFactory;
import util.FontFactory;
import util.ValueFormatter;
import util.BorderDrawer;

import app.expr.ExprParser;
import com.syroria.text.TextGraphics2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * Data cell that adds an index and the two strings crefitem and rrefitem to ColumnItem. It draws
 * with the same per-target dispatch as CRColumnItem.
 */
public class CRDataItem
    extends ColumnItem {
  public CRDataItem(String id, String name, Point location,
                    Point defaultLocation, Color foreground,
                    Hashtable symbolTable, boolean underlined,
                    Color background, boolean isTransparent, String value,
                    Font font, int w, int h, boolean isEditable,
                    boolean isPreview, boolean isPrint, int thickness,
                    int firstpart, int secondpart, String format,
                    String itemtype, String columnType, String printType,
                    int autofont, int index, String crefitem, String rrefitem,
                    boolean isBrivovik,
                    String linkFileName, Hashtable linkArgs, String linkStyle,
                    String htmlCodeProc, Hashtable textStyle, int lineSpace) {
    super(
        id, name, location, defaultLocation, foreground, symbolTable,
        underlined, background, isTransparent, value, font, w, h, isEditable,
        isPreview, isPrint, thickness, firstpart, secondpart, format, itemtype,
        columnType, printType, autofont, isBrivovik, linkFileName, linkArgs,
        linkStyle, htmlCodeProc, textStyle, lineSpace);
    this.index = index;
    this.crefitem = crefitem;
    this.rrefitem = rrefitem;
  }

  public final void setIndex() {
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
   * Draws at (dx, dy) in unscaled units, with rate as the scale factor. The first matching
   * instanceof branch wins, so the order of the branches matters for subclasses.
   */
  public final void drawAtPrint(Graphics2D g2d, int dx, int dy, double rate) {
    // A rejected context leaves the item untouched and draws nothing.
    if (!checkDrawing(g2d)) {
      return;
    }
    // A positive autofont overwrites the item's font size before dispatch, and the new size
    // remains after drawing.
    if (getAutofont() > 0) {
      setFontSize(getAdjustFontSize(g2d, getAutofont()));
    }

    if (g2d instanceof TextGraphics2D) {

      TextGraphics2D textGc = (TextGraphics2D) g2d;

      double drawX, drawY, drawWidth, drawHeigth;
      // Values are scaled by rate, e.g. a width of 80 at rate 0.5 gives 40.
      drawX = dx * rate;
      drawY = dy * rate;
      drawWidth = getWidth() * rate;
      drawHeigth = getHeight() * rate;

      textGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
          getFontSize()));
      textGc.drawItem(drawX, drawY, drawWidth, drawHeigth, getValue());
    }
    else if (g2d instanceof com.syroria.xls.XLSGraphics2D) {
      com.syroria.xls.XLSGraphics2D xlsGc =
          (com.syroria.xls.XLSGraphics2D) g2d;
      double drawX, drawY, drawWidth, drawHeigth;
      drawX = dx * rate;
      drawY = dy * rate;
      drawWidth = getWidth() * rate;
      drawHeigth = getHeight() * rate;

      xlsGc.setForegroundColor(getForeground());
      xlsGc.setUnderline(getUnderlined());
      xlsGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
          getFontSize()));

      xlsGc.setAlignment(getHAlign());
      xlsGc.setVerticalAlignment(getVAlign());
      xlsGc.setTextDirection(getTextDirection2());
      xlsGc.setItemtype(getItemtype());
      xlsGc.setFormatstr(getFormat());

      // The background is set only when the item is opaque.
      if (! (getTransparent())) {
        xlsGc.setBackground(getBackground());
      }
      xlsGc.setBorder(BorderFactory.create(getBorderProps()));

      // Only Number items go through toNumber, so the cell is numeric. Other item types keep their
      // string value.
      if (getItemtype().equals("Number")) { // 数値
        xlsGc.drawItem(drawX, drawY, drawWidth, drawHeigth,
                       ValueFormatter.toNumber(getValue(), getFormat(),
                                                        getColumnType()));
      }
      else {
        xlsGc.drawItem(drawX, drawY, drawWidth, drawHeigth, getValue());
      }

    }
    else if (g2d instanceof PrintGraphics2D) {
      PrintGraphics2D pGc = (PrintGraphics2D) g2d;

      double anchorX, anchorY, drawWidth, drawHeight;
      anchorX = dx * rate;
      anchorY = dy * rate;
      drawWidth = getWidth() * rate;
      drawHeight = getHeight() * rate;

      // Dividing by rate gives back dx and dy because drawTextstring applies rate itself. drawText
      // below takes pGc.getText() instead of getValue(), so this call has to come first.
      drawTextstring(pGc, anchorX / rate, anchorY / rate,
                      getValue(), rate);
      pGc.setForegroundColor(getForeground());
      pGc.setFont(getFontName(), getFontStyle(), getFontSize()
              );
      pGc.setUnderline(getUnderlined());
      pGc.setAlignment(getHAlign());
      pGc.setVerticalAlignment(getVAlign());
      if (! (getTransparent())) {
        pGc.setBackground(getBackground());
      }
      pGc.setBorderProps(getBorderProps());
      pGc.drawText(anchorX, anchorY, drawWidth, drawHeight,
                              pGc.getText(), "", getLineSpace(),
                              getLeftMargin(),
                              getRightMargin(), getTopMargin(),
                              getBottomMargin());

    }
    else if (g2d instanceof html.HtmlGraphics2D) {
      html.HtmlGraphics2D hGc = (html.HtmlGraphics2D) g2d;

      double drawX, drawY, drawWidth, drawHeigth;
      drawX = dx * rate;
      drawY = dy * rate;
      drawWidth = getWidth() * rate;
      drawHeigth = getHeight() * rate;

      // HTML takes getValue() as is, without drawTextstring.
      hGc.beginText();
      hGc.setForegroundColor(getForeground());
      hGc.setFont(getFontName(), getFontStyle(), getFontSize()
              );
      hGc.setUnderline(getUnderlined());
      hGc.setStrike(getStrike());
      hGc.setAlignment(getHAlign());
      hGc.setVerticalAlignment(getVAlign());
      if (! (getTransparent())) {
        hGc.setBackground(getBackground());
      }
      hGc.setBorderProps(getBorderProps());
      hGc.drawText(drawX, drawY, drawWidth, drawHeigth,
          getValue(), "",  getLineSpace(), getLeftMargin(),
          getRightMargin(), getTopMargin(), getBottomMargin(),
          getTextDirection2());

    }
    else if (g2d instanceof docx.DocxPage) {
      docx.DocxPage docxPage = (docx.DocxPage)g2d;
      double drawX = dx * rate;
      double drawY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;
      drawTextstring(docxPage, drawX / rate, drawY / rate,
                      getValue(), rate);
      docxPage.setForegroundColor(getForeground());
      docxPage.setFont(getFontName(), getFontStyle(),
                                getFontSize());
      docxPage.setUnderline(getUnderlined());
      docxPage.setStrike(getStrike());
      docxPage.setAlignment(getHAlign());
      docxPage.setVerticalAlignment(getVAlign());
      // The background is set even for transparent items, and the transparency flag goes
      // separately, which differs from the print, HTML and PDF branches.
      docxPage.setBackground(getBackground());
      docxPage.setTransparent(getTransparent());
      docxPage.setBorderProps(getBorderProps());
      docxPage.drawText(drawX, drawY, drawWidth, drawHeigth,
                              docxPage.getText(), "",
                              getLineSpace(),
                              getLeftMargin(), getRightMargin(),
                              getTopMargin(), getBottomMargin(),
                              getTextDirection2());

    }
    else if (g2d instanceof com.syroria.report.export.pptx.PptxGraphics2D) {
      com.syroria.report.export.pptx.PptxGraphics2D pptxPage =
          (com.syroria.report.export.pptx.PptxGraphics2D)g2d;
      double drawX = dx * rate;
      double drawY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;
      drawTextstring(pptxPage, drawX / rate, drawY / rate,
                     getValue(), rate);
      pptxPage.setForegroundColor(getForeground());
      pptxPage.setFont(getFontName(), getFontStyle(),
                               getFontSize());
      pptxPage.setUnderline(getUnderlined());
      pptxPage.setAlignment(getHAlign());
      pptxPage.setVerticalAlignment(getVAlign());
      // Same as docx: the background is always set, and transparency is its own setting.
      pptxPage.setBackground(getBackground());
      pptxPage.setTransparent(getTransparent());
      pptxPage.setTextDirection(getTextDirection2());
      pptxPage.setBorderProps(getBorderProps());
      pptxPage.drawText(drawX, drawY, drawWidth, drawHeigth,
                              pptxPage.getText(), "",
                              getLineSpace(),
                              getLeftMargin(), getRightMargin(),
                              getTopMargin(), getBottomMargin());
    }
    else if (g2d instanceof pdf.PdfGraphics2D2) {
      pdf.PdfGraphics2D2 pdfGc = (pdf.PdfGraphics2D2) g2d;

      double drawX, drawY, drawWidth, drawHeigth;
      drawX = dx * rate;
      drawY = dy * rate;
      drawWidth = getWidth() * rate;
      drawHeigth = getHeight() * rate;
      pdfGc.saveState();
      drawTextstring(pdfGc, drawX / rate, drawY / rate,
                      getValue(), rate);
      pdfGc.setColor(getForeground());
      pdfGc.setFont(getFontName(), getFontStyle(),
                                getFontSize());

      pdfGc.setUnderline(getUnderlined());
      pdfGc.setStrike(getStrike());
      pdfGc.setAlignment(getHAlign());
      pdfGc.setVerticalAlignment(getVAlign());

      if (! (getTransparent())) {
        pdfGc.setBackground(getBackground());
      }
      pdfGc.setBorderProps(getBorderProps());
      // Line spacing and word wrap are set as context state here, since this drawText takes only
      // position, size and text.
      pdfGc.setLineSpace(getLineSpace());
      pdfGc.setWordWrap(isWordWrap());

      pdfGc.drawText(drawX, drawY,
                              drawWidth, drawHeigth,
                              pdfGc.getText() );

    }
    else if (g2d instanceof com.syroria.report.export.urf.UrfGraphics2D) {

      com.syroria.report.export.urf.UrfGraphics2D urfGc =
          (com.syroria.report.export.urf.UrfGraphics2D) g2d;

      String oval;
      String otype;
      oval = getValue();
      otype = getItemtype();
      // The formatted text replaces the item's own value, so later reads see it. oval holds the
      // earlier text and is cleared when formatting left it unchanged.
      setValue(ValueFormatter.format(getValue(),
                                                           getFormat(),
                                                           getColumnType()));
      // the unformatted value is passed on only when formatting changed it
      if (oval.equals(getValue())){
        oval = "";
      }
      // The previous font is restored after drawTextstring so it does not affect items drawn
      // afterwards on this context.
      Font f =  urfGc.getFont();
      urfGc.setFont(FontFactory.getFont(getFontName(), getFontStyle(),
                                  getFontSize()));
      drawTextstring(urfGc,
                      dx * rate / rate,
                      dy * rate / rate,
                      getValue(), rate);
      urfGc.setFont(f);
      String voiceTitle = ReportTextHelper.getReportValue(ubiviewer.voiceEyes.getContext(),
                                                   ubiviewer.voiceEyes,
                                                   ExprParser.parse(getBrivovikTitle()));

      // URF receives the unscaled dx, dy, width and height, while every other branch scales them
      // by rate.
      urfGc.drawItem(getId(),
                         dx, dy,
                         getWidth(), getHeight(),
                         getIsPreview(),
                         getIsPrint(),
                         getIsBrivovik(),
                         voiceTitle,
                         getForeground(),
                         getBackground(),
                         getTransparent(),
                         getIseditable(),
                         getLinked(),
                         getExportLinkFileName(),
                         getExportLinkArgs(),
                         getLinkStyle(),
                         urfGc.getText(),
                         oval,
                         otype,
                         getFormat(),
                         getFontName(),
                         getFontStyle(),
                         getFontSize(),
                         getHAlign(),
                         getVAlign(),
                         getUnderlined(),
                         getStrike(),
                         isWordWrap(),
                         getTextDirection(),
                         getBorderProps(),
                         getLeftMargin(),
                         getRightMargin(),
                         getTopMargin(),
                         getBottomMargin(),
                         getLineSpace(),
                         getTextStyle(),
                         getHtmlCodeProc(),
                         getTextDirection2());

    }
    else {

      double drawX = dx * rate;
      double drawY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;
      getThickness();

      Rectangle2D.Double rect;
      rect = new Rectangle2D.Double(drawX, drawY, drawWidth, drawHeigth);

      // register the clickable area of a linked item
      if (ubiviewer.linkEnabled && getLinked()) {
        // The link area is offset by the registry's offsetX and offsetY, but the painted rect is
        // not. For example, drawY 40 with offsetY 10 registers at 50.
        ubiviewer.handler.registerLink(getId(),
                                   new Rectangle2D.Double(drawX +
            ubiviewer.linkOffsetX,
            drawY + ubiviewer.linkOffsetY, drawWidth,
            drawHeigth));
      }

      setG2DFont(g2d);

      // "Data" suppresses the background and border, and "Form" suppresses the text. Any other
      // printType draws both.
      if (! (getPrintType().equals("Data"))) { // フォームのみ、背景も含む
        if (! (getTransparent())) {
          g2d.setPaint(getBackground()); // 背景色指定
          g2d.fill(rect);
        }
        BorderDrawer.drawBorder(g2d, rect, getBorderProps(),
                                     rate, true); // 罫線あり
      }
      if (! (getPrintType().equals("Form"))) { // データのみ
        // 罫線なし
        g2d.setPaint(getForeground());
        // The foreground paint is set just above and the text is drawn last, so it sits above any
        // background fill.
        drawTextstring(g2d, drawX / rate, drawY / rate,
                        getValue(), rate);
      }
    }
  }

  /**
   * index is package-private, and none of these three fields is read while drawing.
   */
  int index;
  private String crefitem;
  private String rrefitem;
}
