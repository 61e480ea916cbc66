package com.syroria.report.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.data.CrossTabTest;
import app.data.DataFetcherTest;
import app.printing.TextExportTest;
import plugins.LoggingConnection;
import server.ReportServer;

/**
 * The viewer against the stand-in servers (stubs/server): the sample form from the form server,
 * its rows from the data server over JDBC (an H2 database), the error reply, the plug-ins named by
 * class, the refused DRM form path, and the voice-code table file.
 */
public class ServerStandInTest {
	private static final String DB = "jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1";
	private static Connection con;
	private static String[][] sales;
	private ReportServer server;
	private String url;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The sample rows (samples/sales.txt) in the table SALES of the sample form's query. */
	@BeforeClass
	public static void database() throws Exception {
		con = DriverManager.getConnection(DB);
		con.createStatement().execute("create table SALES(DEPT varchar(10), NAME varchar(20), AMOUNT int)");
		String[] rows = new String(Files.readAllBytes(new File("samples/sales.txt").toPath())).trim().split("\\^n");
		sales = new String[rows.length][];
		PreparedStatement ps = con.prepareStatement("insert into SALES values(?, ?, ?)");
		for (int i = 0; i < rows.length; i++) {
			sales[i] = rows[i].split("\\^t");
			for (int j = 0; j < 3; j++)
				ps.setString(j + 1, sales[i][j]);
			ps.execute();
		}
	}

	@AfterClass
	public static void closeDatabase() throws Exception {
		con.close();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	private UbiViewer start(String formServer, String form, String exectype, boolean useDrm) throws Exception {
		server = new ReportServer(new File("samples"), DB, null, null);
		url = server.start(0);
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", url + formServer, url + "/data", "", form, "", "title#Q3", exectype, "", false, null, false, useDrm);
		return viewer;
	}

	/** Loads the report and runs the fetch of the export engine; returns the rows of the sample's query. */
	private static String[][] load(UbiViewer viewer) {
		return (String[][]) DataFetcherTest.fetch(viewer, new String[] { "sales" }).get("sales");
	}

	@Test
	public void sampleReportThroughTheFormAndDataServers() throws Exception {
		UbiViewer viewer = start("/form", "sample.jrf", "TYPE2", false);
		assertArrayEquals(sales, load(viewer));
		assertEquals("Sample Company", viewer.commonProperties.getProperty("company"));

		// every request encoding of the viewer's flags, the binary protocol, the session cookie
		boolean[] no = { false, true };
		for (int i = 0; i < 8; i++) {
			viewer = new UbiViewer(true);
			viewer.setParameters("", url + "/form", url + "/data", "", "sample.jrf", "", "", "TYPE2", "", false, null, false, false);
			viewer.isDeflater = no[i & 1];
			viewer.isUnicode = no[(i >> 1) & 1];
			viewer.isBase64 = no[(i >> 2) & 1];
			viewer.gatewayProtocolType = i % 2 == 0 ? "2" : "1";
			viewer.session = "user";
			viewer.sessionid = "s" + i;
			server.encoding = viewer.getEncodingType(viewer.isDeflater, viewer.isUnicode, viewer.isBase64);
			server.sessionId = "s" + i;
			assertArrayEquals("flags " + i, sales, load(viewer));
		}
	}

	@Test
	public void formServerErrorReachesLastError() throws Exception {
		UbiViewer viewer = start("/form", "missing.jrf", "TYPE2", false);
		assertFalse(viewer.loadReport());
		assertEquals("404 : form not found: missing.jrf", viewer.getLastError());
	}

	/** The HTTP connections of an export through the servers, and the DRM conversion of its file. */
	@Test
	public void pluginsNamedByClass() throws Exception {
		UbiViewer viewer = start("/form", "sample.jrf", "TYPE6", false);
		File file = new File(temp.getRoot(), "sample.pdf");
		viewer.setExportParams("pdf", file.getPath());
		viewer.setHttpConnectionClassName("plugins.LoggingConnection");
		viewer.setFileDrmClassName("plugins.PackingDrm");
		LoggingConnection.opened.clear();
		assertTrue(viewer.getLastError(), viewer.loadReport());
		assertEquals(Arrays.asList(new String[] { url + "/form", url + "/data" }), LoggingConnection.opened);
		String pdf = new String(new InflaterInputStream(Files.newInputStream(file.toPath())).readAllBytes(), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF"));
	}

	@Test
	public void drmFormPathIsRefused() throws Exception {
		UbiViewer viewer = start("/drm", "sample.jrf,sample.jrf", "TYPE2", true);
		assertFalse(viewer.loadReport());
		assertTrue(viewer.getLastError(), viewer.getLastError().startsWith("[LICENSE_ERROR]"));
		assertTrue(viewer.getLastError(), viewer.getLastError().contains("no licence"));
	}

	/**
	 * Items with a voice title, exported: a table of two lines whose second cell spans both; below
	 * it a spanning cell whose second line starts to its left; then a line whose cell touches a
	 * spanning cell of the line above. Each cell reaches the library once; the item without a
	 * title stays out.
	 */
	@Test
	public void voiceCodeFileForASmallTableWithASpan() throws Exception {
		String items = item(0, 0, 40, "A", "Dept") + item(100, 0, 80, "Ann", "Name") + item(0, 40, 40, "B", "Dept")
				+ item(100, 200, 80, "Bob", "Name") + item(0, 240, 40, "C", "Dept")
				+ item(0, 400, 40, "D", "Dept") + item(100, 400, 80, "E", "Name") + item(200, 440, 40, "9", "Sum")
				+ item(300, 440, 40, "silent", "");
		String xml = "<Form><PageSetup paper=\"A4\"/><Report type=\"REPORT\" id=\"r\"><Container code=\"PH\" height=\"600\">"
				+ "<Component type=\"TABLE\" id=\"t\" rwidth=\"500\" rheight=\"600\">" + items
				+ "</Component></Container><Container code=\"MP\" y=\"600\" height=\"100\"/></Report></Form>";
		CrossTabTest.writeJrf(new File(temp.getRoot(), "sample.jrf"), xml);
		assertEquals("TABLE\tDept^tName\tA^tAnn^nB\nTEXT\tName\tBob\nTEXT\tDept\tC\nTEXT\tDept\tD\nTEXT\tName\tE\nTEXT\tSum\t9\n",
				voiceTable(""));
	}

	/** On a report of several pages, every page's cells reach the table, in page order. */
	@Test
	public void voiceCodeFileHoldsEveryPageInOrder() throws Exception {
		String xml = new String(Files.readAllBytes(new File("samples/sample.xml").toPath()), "UTF-8");
		CrossTabTest.writeForm(temp.getRoot(), xml.replace("column=\"NAME\"", "column=\"NAME\" voicetitle=\"Name\""));
		Matcher table = Pattern.compile("[abc]name\\d\\d").matcher(voiceTable(TextExportTest.sampleData()));
		for (int i = 0; i < sales.length; i++) {
			assertTrue(table.find());
			assertEquals(sales[i][1], table.group());
		}
	}

	/** The voice-code table written when sample.jrf in the temporary folder is exported to PDF with that data. */
	private String voiceTable(String dataSource) throws Exception {
		File dir = temp.getRoot();
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir.getPath() + "/", "sample.jrf", dataSource, "", "TYPE6");
		viewer.setExportParams("pdf", dir.getPath() + "/v.pdf");
		viewer.isBrivovik = true;
		viewer.brivovikClassName = "voicecode.VoiceCodeLibrary";
		assertTrue(viewer.getLastError(), viewer.loadReport());
		return new String(Files.readAllBytes(new File(dir, "v.pdf.voice").toPath()));
	}

	private static String item(int x, int y, int height, String value, String voiceTitle) {
		return "<Item id=\"" + value + "\" x=\"" + x + "\" y=\"" + y + "\" width=\"100\" height=\"" + height
				+ "\" value=\"" + value + "\" voicetitle=\"" + voiceTitle + "\"/>";
	}
}
