package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;

public class ExcelExportTest {
	private static final File SAMPLES = new File("samples");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Exports the sample as type with a sheet per page asked for. */
	private HSSFWorkbook exportSample(String type) throws Exception {
		File out = tmp.newFile("sample.xls");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", SAMPLES.getPath() + "/", "sample.jrf", TextExportTest.sampleData(), "", "TYPE2");
		viewer.setExportParams(type, out.getPath());
		viewer.excelSheetPerPage = true;
		assertTrue(viewer.loadReport());
		viewer.exportReport("title#Q3", out.getPath());
		return new HSSFWorkbook(new FileInputStream(out));
	}

	private static Cell cell(HSSFSheet sheet, String ref) {
		CellReference r = new CellReference(ref);
		return sheet.getRow(r.getRow()).getCell(r.getCol());
	}

	/**
	 * A sheet for each of the sample's three pages: the header row under the title, the amounts
	 * as numbers in the last column.
	 */
	@Test
	public void sampleReportIsExportedToExcel() throws Exception {
		HSSFWorkbook book = exportSample("excel");
		assertEquals(3, book.getNumberOfSheets());
		assertEquals("Sheet3", book.getSheetName(2));
		HSSFSheet sheet = book.getSheetAt(0);
		assertEquals("Sales by department", cell(sheet, "A1").getStringCellValue());
		assertEquals("Dept", cell(sheet, "A3").getStringCellValue());
		assertEquals("A", cell(sheet, "A5").getStringCellValue());
		assertEquals("aname01", cell(sheet, "B6").getStringCellValue());
		assertEquals(470, cell(sheet, "D6").getNumericCellValue(), 0);
	}

	/** EXCEL_NO stacks every row on one sheet, whatever the sheet option. */
	@Test
	public void excelNoWritesOneSheet() throws Exception {
		HSSFWorkbook book = exportSample("excel_no");
		assertEquals(1, book.getNumberOfSheets());
		int numbers = 0;
		for (Row row : book.getSheetAt(0))
			for (Cell c : row)
				if (c.getCellType() == CellType.NUMERIC)
					numbers++;
		assertEquals(45, numbers);
		// the page footer comes under the rows
		assertEquals("1 / 3", book.getSheetAt(0).getRow(book.getSheetAt(0).getLastRowNum()).getCell(0).getStringCellValue());
	}

	/**
	 * The crosstab of CrossTabTest (its cells numbers, its totals text) on one sheet; with
	 * Excel_NO_FOR the totals are sums of the cells they add up.
	 */
	@Test
	public void crosstabReportIsExportedToExcel() throws Exception {
		File dir = tmp.newFolder();
		CrossTabTest.writeForm(dir, "filtereddata=\"false\" rwidth=\"300\" rheight=\"400\"", false);
		File out = new File(dir, "crosstab.xls");
		String[] types = { "excel", "Excel_NO_FOR" };
		HSSFSheet[] sheets = new HSSFSheet[2];
		for (int i = 0; i < 2; i++) {
			TextExportTest.export(dir, "sample.jrf", "s#\"" + CrossTabTest.ROWS + "\"#", "", types[i], out);
			sheets[i] = new HSSFWorkbook(new FileInputStream(out)).getSheetAt(0);
		}
		assertEquals(11, cell(sheets[0], "C3").getNumericCellValue(), 0);
		assertEquals("50", cell(sheets[0], "F11").getStringCellValue());
		assertEquals("SUM(D3,C3)", cell(sheets[1], "F3").getCellFormula());
		assertEquals(31, cell(sheets[1], "F3").getNumericCellValue(), 0);
		assertEquals("SUM(C10,C6)", cell(sheets[1], "C11").getCellFormula());
		assertEquals(19, cell(sheets[1], "C11").getNumericCellValue(), 0);
	}
}
