package app.printing;

import app.util.ItemEvaluator;

import com.syroria.report.preview.UbiViewer;
import com.syroria.xls.XLSGraphics2D;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

import model.PrintContext;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.PaperSize;

/**
 * Writes the pages to an .xls workbook through XLSGraphics2D. Excel (code 4) puts the pages on
 * one sheet, one below the other, unless the viewer asks for a sheet per page
 * (excelSheetPerPage) or per section of the form (excelSheetPerMasterPage, each sheet named by
 * its section's name); the stacked types (EXCEL_NO, Excel_NO_FOR, EXCEL_NO_OMIT,
 * EXCEL_NO_OMIT_FOR) write one sheet, the _OMIT ones without the empty text cells. Every sheet
 * gets the viewer's paper size and, with adjustPage, is fitted to fitWidth by fitHeight pages.
 */
public class ExcelExporter extends BaseExporter {

	/** Fit the page to the sheet ("adjust page"). */
	protected boolean adjustPage;
	/** Excel paper size; "" keeps the file default. */
	protected String excelPaperSize;
	protected int fitWidth;
	protected int fitHeight;

	private File file;
	private HSSFWorkbook workbook;
	private XLSGraphics2D xls;

	public ExcelExporter(UbiViewer viewer, JFrame frame, PrintContext context, int startPage, int endPage,
			double width, double height, double rightMargin, double bottomMargin, double leftMargin,
			double topMargin, double scale, String format, boolean adjustPage, String excelPaperSize,
			int fitWidth, int fitHeight) {
		super(viewer, frame, context, startPage, endPage, width, height, rightMargin, bottomMargin,
				leftMargin, topMargin, scale, format);
		this.adjustPage = adjustPage;
		this.excelPaperSize = excelPaperSize;
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
	}

	public void export() throws IOException {
		file = targetFile(".xls", "Excel files (*.xls)");
		if (file == null)
			return;
		workbook = new HSSFWorkbook();
		xls = new XLSGraphics2D(workbook, context.exportType == 10 || context.exportType == 11);
		writePages();
	}

	protected Graphics2D beginPage(int page) throws IOException {
		boolean perSection = context.exportType == 4 && viewer.excelSheetPerMasterPage && !viewer.isURF
				&& context.sheetStartPages != null;
		int section = -1;
		for (int i = 0; perSection && i < context.sheetStartPages.size(); i++) {
			// the section starts are pages of the layout before Excel joined the pages that continue sideways
			int start = ReportPrinter.mapPageIndex(Integer.parseInt(context.sheetStartPages.get(i).toString()), context.pageTable);
			if (start == page || start < page && page == startPage)
				section = i;
		}
		if (page == startPage || section >= 0 || context.exportType == 4 && viewer.excelSheetPerPage)
			xls.newSheet(section < 0 ? "" : ItemEvaluator.evaluateString(context, context.getRenderer(),
					context.sheetNames.get(section).toString()));
		else
			xls.newPage();
		return xls;
	}

	protected void close() throws IOException {
		xls.endSheet();
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			HSSFPrintSetup setup = workbook.getSheetAt(i).getPrintSetup();
			if (excelPaperSize.length() > 0)
				setup.setPaperSize((short) (PaperSize.valueOf(excelPaperSize.toUpperCase() + "_PAPER").ordinal() + 1));
			workbook.getSheetAt(i).setFitToPage(adjustPage);
			if (adjustPage) {
				setup.setFitWidth((short) fitWidth);
				setup.setFitHeight((short) fitHeight);
			}
		}
		HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
		FileOutputStream out = new FileOutputStream(file);
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
	}
}
