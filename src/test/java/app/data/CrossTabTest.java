package app.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syroria.report.export.urf.UbiDocument;
import com.syroria.report.preview.UbiViewer;

import app.printing.ReportPrinter;

public class CrossTabTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final String ROWS = "E^tP1^tQ1^t10^nE^tP1^tQ2^t20^nE^tP2^tQ1^t5^nE^tP1^tQ1^t1^nW^tP1^tQ2^t7^nW^tP3^tQ1^t3^nW^tP3^tQ2^t4";

	private static String item(String type, String id, int x, int y, int w, int h, String attrs) {
		return "<Item type=\"" + type + "\" id=\"" + id + "\" x=\"" + x + "\" y=\"" + y + "\" width=\"" + w + "\" height=\"" + h + "\" " + attrs + "/>";
	}

	/** A sales crosstab: REGION and PRODUCT on rows (subtotal per region, grand total), QUARTER on columns (total). */
	private UbiDocument export(String crossTabAttrs, String rows) throws Exception {
		File dir = temp.newFolder();
		new File(dir, "property").mkdir();
		FileOutputStream common = new FileOutputStream(new File(dir, "property/commonitem.xml"));
		common.write("<Common/>".getBytes());
		common.close();
		String sum = "column=\"sum(:DATA)\"";
		String xml = "<Form><Dataset id=\"s\" type=\"DB\"><Select id=\"s\"><Column name=\"REGION\"/><Column name=\"PRODUCT\"/>"
				+ "<Column name=\"QUARTER\"/><Column name=\"AMOUNT\"/></Select></Dataset>"
				+ "<Report type=\"REPORT\" id=\"r\"><Container code=\"PH\" height=\"0\"/><Container code=\"MP\" height=\"400\">"
				+ "<Component type=\"CROSSTAB\" id=\"ct\" sqlid=\"s\" rwidth=\"300\" rheight=\"400\" " + crossTabAttrs + ">"
				+ "<Container code=\"CH\" height=\"20\">" + item("COMMONTEXT", "title", 0, 0, 200, 20, "value=\"Sales\"") + "</Container>"
				+ "<Container code=\"CM\" y=\"20\" height=\"80\">"
				+ item("CRHEADER", "corner", 0, 0, 100, 20, "value=\"Region\"")
				+ item("CRCOLUMN", "quarter", 100, 0, 60, 20, "column=\":QUARTER\" index=\"0\" sort=\"ASC\"")
				+ item("CRSUMHEADER", "quarterTotal", 160, 0, 60, 20, "value=\"All\" index=\"0\" refitem=\"CRCOLUMN0\"")
				+ item("CRROW", "region", 0, 20, 50, 20, "column=\":REGION\" index=\"0\" sort=\"ASC\"")
				+ item("CRROW", "product", 50, 20, 50, 20, "column=\":PRODUCT\" index=\"1\" sort=\"ASC\"")
				+ item("CRSUMHEADER", "regionSub", 50, 40, 50, 20, "value=\"Sub\" index=\"1\" refitem=\"CRROW1\"")
				+ item("CRSUMHEADER", "total", 0, 60, 100, 20, "value=\"Total\" index=\"0\" refitem=\"CRROW0\"")
				+ item("CRDATA", "amount", 100, 20, 60, 20, "column=\"sum(:AMOUNT)\" index=\"0\" crefitem=\"CRCOLUMN0\" rrefitem=\"CRROW1\"")
				+ item("CRSUM", "s1", 160, 20, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRROW1\"")
				+ item("CRSUM", "s2", 100, 40, 60, 20, sum + " crefitem=\"CRCOLUMN0\" rrefitem=\"CRSUMHEADER1\"")
				+ item("CRSUM", "s3", 160, 40, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRSUMHEADER1\"")
				+ item("CRSUM", "s4", 100, 60, 60, 20, sum + " crefitem=\"CRCOLUMN0\" rrefitem=\"CRSUMHEADER0\"")
				+ item("CRSUM", "s5", 160, 60, 60, 20, sum + " crefitem=\"CRSUMHEADER0\" rrefitem=\"CRSUMHEADER0\"")
				+ "</Container><Container code=\"CF\" y=\"100\" height=\"0\"/></Component></Container>"
				+ "<Container code=\"PF\" y=\"400\" height=\"0\"/></Report></Form>";
		DeflaterOutputStream out = new DeflaterOutputStream(new FileOutputStream(new File(dir, "sample.jrf")));
		out.write(xml.getBytes("UTF-8"));
		out.close();
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir.getPath() + "/", "sample.jrf", "s#\"" + rows + "\"#", "", "TYPE2");
		viewer.setExportParams("URF");
		viewer.loadPage();
		assertEquals("", viewer.getLastError());
		return new ReportPrinter(viewer, null).export(viewer.currentForm);
	}

	@Test
	public void everyCombination() throws Exception {
		UbiDocument doc = export("filtereddata=\"false\"", ROWS);
		for (int p = 1; p <= doc.getPageCount(); p++)
			System.out.println("---- page " + p + "\n" + doc.getItemText(p));
	}

	@Test
	public void onlyCombinationsInTheData() throws Exception {
		UbiDocument doc = export("", ROWS);
		for (int p = 1; p <= doc.getPageCount(); p++)
			System.out.println("---- page " + p + "\n" + doc.getItemText(p));
	}
}
