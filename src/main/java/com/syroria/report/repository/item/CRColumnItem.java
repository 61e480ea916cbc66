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
 * Column cell that adds a column index and a sort string to ColumnItem and renders itself in
 * drawAtPrint with one branch per output target.
 */
public class CRColumnItem
    extends ColumnItem {
  public CRColumnItem(String id, String name, Point location,
                      Point defaultLocation, Color foreground,
                      Hashtable globalFont, boolean underlined, Color background,
                      boolean isTransparent, String value, Font font, int w,
                      int h, boolean isEditable, boolean isPreview,
                      boolean isPrint, int thickness, int firstpart,
                      int secondpart, String format, String itemtype,
                      String columnType, String printType, int autofont,
                      int index, String sort, boolean isBrivovik,
                      String linkFileName, Hashtable linkArgs, String linkStyle,
                      String htmlCodeProc, Hashtable textStyle, int lineSpace) {
    super(
        id, name, location, defaultLocation, foreground, globalFont, underlined,
        background, isTransparent, value, font, w, h, isEditable, isPreview,
        isPrint, thickness, firstpart, secondpart, format, itemtype, columnType,
        printType, autofont, isBrivovik, linkFileName, linkArgs, linkStyle,
        htmlCodeProc, textStyle, lineSpace);
    this.index = index;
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
   * Draws the item at (dx, dy) given in unscaled units, with rate as the scale factor. Branches
   * are tested in the order shown, so a context class that extends an earlier listed type takes
   * that earlier branch.
   */
  public final void drawAtPrint(Graphics2D g2d, int dx, int dy, double rate) {
    // When checkDrawing rejects the context, nothing is drawn and the item's state is left as it
    // was.
    if (!checkDrawing(g2d)) {
      return;
    }
    // A positive autofont replaces the stored font size before any branch runs, so the adjusted
    // size stays on the item after this call.
    if (getAutofont() > 0) {
      setFontSize(getAdjustFontSize(g2d, getAutofont()));
    }

    if (g2d instanceof TextGraphics2D) {

      TextGraphics2D textGc = (TextGraphics2D) g2d;

      // Position and size are scaled by rate. For example, dx 100 at rate 1.5 gives 150.
      double drawX = dx * rate;
      double drawY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;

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

      // The background is only passed for opaque items.
      if (! (getTransparent())) {
        xlsGc.setBackground(getBackground());
      }
      xlsGc.setBorder(BorderFactory.create(getBorderProps()));

      // Number items are converted through the format and column type so the sheet gets a numeric
      // cell. Every other item type is written as the raw string.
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

      double anchorX = dx * rate;
      double anchorY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeight = getHeight() * rate;

      // Coordinates are turned back into unscaled units (150 / 1.5 = 100) because drawTextstring
      // takes rate separately. The later drawText reads its text from pGc.getText(), not
      // getValue(), so this call must stay ahead of it.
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

      double drawX = dx * rate;
      double drawY = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;

      // HTML receives getValue() directly and never goes through drawTextstring.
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
      // Unlike the print, HTML and PDF branches, the background is always set here and
      // transparency is passed as its own flag.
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
      // As in the docx branch, the background is set unconditionally and transparency is passed
      // separately.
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

      double x1 = dx * rate;
      double y1 = dy * rate;
      double drawWidth = getWidth() * rate;
      double drawHeigth = getHeight() * rate;
      pdfGc.saveState();
      drawTextstring(pdfGc, x1 / rate, y1 / rate,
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
      // PDF is the only branch that takes line spacing and word wrapping as state set before
      // drawText rather than as drawText arguments.
      pdfGc.setLineSpace(getLineSpace());
      pdfGc.setWordWrap(isWordWrap());

      pdfGc.drawText(x1, y1,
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
      // setValue stores the formatted text on the item itself, so every later getValue() returns
      // the formatted form. oval keeps the text as it was before formatting.
      setValue(ValueFormatter.format(getValue(),
                                                           getFormat(),
                                                           getColumnType()));
      // the unformatted value is passed on only when formatting changed it
      if (oval.equals(getValue())){
        oval = "";
      }
      // The context font is saved here and restored after drawTextstring, so this item's font does
      // not carry over to later items on the same context.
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

      // Unlike the other branches, URF gets dx, dy, width and height unscaled, and rate is not
      // applied to them.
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
        // The registered rectangle is shifted by the registry offsets, while the drawn rect is
        // not. For example, drawX 150 with offsetX 20 is stored at 170.
        ubiviewer.handler.registerLink(getId(),
                                   new Rectangle2D.Double(drawX +
            ubiviewer.linkOffsetX,
            drawY + ubiviewer.linkOffsetY, drawWidth,
            drawHeigth));
      }

      setG2DFont(g2d);

      // A printType of "Data" skips the background and border, and "Form" skips the text. Any
      // other value draws both.
      if (! (getPrintType().equals("Data"))) { // フォームのみ、背景も含む
        if (! (getTransparent())) {
          g2d.setPaint(getBackground()); // 背景色指定
          g2d.fill(rect);
        }

        // 枠線などを描く。
        BorderDrawer.drawBorder(g2d, rect, getBorderProps(),
                                     rate, true); // 罫線あり
      }

      if (! (getPrintType().equals("Form"))) { // データのみ
        // 罫線なし
        g2d.setPaint(getForeground());
        // The text is drawn in the foreground paint set just above, after any background fill, so
        // it stays on top.
        drawTextstring(g2d, drawX / rate, drawY / rate,
                        getValue(), rate);
      }
    }
  }

  /**
   * These are package-private, and drawing never reads them.
   */
  int index;
  String sort;
}
