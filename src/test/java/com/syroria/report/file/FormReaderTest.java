/*
 * Loads sample.jrf through UbiViewer from a local folder, a temporary copy, the classpath and a
 * loopback HTTP server, then checks the resulting PrintContext against values the form's XML
 * holds. The shared load helper sets the parameters, calls loadPage and requires an empty last
 * error, so a failed load stops a test before any value is compared. Two tests reach past loading:
 * one calls the private page-argument parser by reflection, and one runs a form script against the
 * loaded arguments.
 */
package com.syroria.report.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syroria.report.preview.UbiViewer;

import app.data.CrossTabTest;
import app.data.MdcObject;
import app.data.ReportBand;
import model.Border;
import model.ItemContainer;
import model.MetaColumnSet;
import model.PageSetup;
import model.PrintContext;
import report.DatasetInfo;
import script.ScriptParser;

public class FormReaderTest {
	/**
	 * Relative path, so the tests expect to run from the folder that holds samples/.
	 */
	private static final File SAMPLES = new File("samples");

	private static UbiViewer load(UbiViewer viewer, String dir, String dataSource, String arg) {
		// Callers pass the folder with a trailing slash, since the form name is given apart from
		// it; the argument string holds name#value pairs.
		viewer.setParameters("", "", "", dir, "sample.jrf", dataSource, arg, "TYPE2");
		viewer.loadPage();
		assertEquals("", viewer.getLastError());
		return viewer;
	}

	/** The sample form through UbiViewer: page setup, arguments, dataset, layout, items, common properties. */
	@Test
	public void sampleFormIsReadWithTheValuesOfItsXml() throws Exception {
		// "title#Q3" sets the argument title to Q3, read back below.
		UbiViewer viewer = load(new UbiViewer(true), SAMPLES.getPath() + "/", "", "title#Q3");
		PrintContext form = viewer.currentForm;

		PageSetup page = form.getPageSetup();
		assertEquals("A4", page.getPaperKey());
		assertEquals("P", page.getOrientationCode());
		assertEquals(595, page.getPaperWidth());
		assertEquals(842, page.getPaperHeight());
		assertEquals(30, page.getMarginLeft());
		// Width and height are 60 less than the paper's 595 and 842, so 30 is taken from each
		// side; only the left margin is checked directly.
		assertEquals(535, page.getWidth());
		assertEquals(782, page.getHeight());
		assertEquals("Q3", form.getArguments().getValue("title"));

		DatasetInfo info = form.getDatasetInfo("sales");
		assertEquals("DB", info.getType());
		MetaColumnSet set = (MetaColumnSet) form.getSelectSets("sales").get("sales");
		assertEquals(2, set.getColumnIndex("AMOUNT"));
		assertTrue(set.getSql().startsWith("select DEPT"));

		// Index 0 is not checked here; only the order of MP and PF after it.
		assertEquals("MP", form.getRenderer().getContainerAt(1).getCode());
		assertEquals("PF", form.getRenderer().getContainerAt(2).getCode());
		MdcObject mdc = (MdcObject) form.getRenderer().getContainer("MP").getComponent(0);
		assertEquals("sales", mdc.getSqlId());
		// Joining the four codes lets one assertion check their order.
		assertEquals("DH,GH1,DA,GF1", mdc.getContainerAt(0).getCode() + "," + mdc.getContainerAt(1).getCode() + ","
				+ mdc.getContainerAt(2).getCode() + "," + mdc.getContainerAt(3).getCode());
		ItemContainer da = mdc.getContainer("DA");
		ReportBand row = (ReportBand) da.getComponent(0);
		// The band's parent is the MdcObject itself, not the DA container that holds it.
		assertEquals(mdc, row.getParent());
		assertEquals(30, row.getRheight());
		assertEquals("AMOUNT", row.itemAt(2).getColumnName());
		assertEquals(385, row.itemAt(2).getStartXPos());
		assertEquals(150, row.itemAt(2).getWidth());
		ReportBand footer = (ReportBand) mdc.getContainer("GF1").getComponent(0);
		assertNotNull(footer.itemAt(1).getExpressions().get("0"));
		assertEquals(1, ((Border) footer.itemAt(1).getBorderProps().get("T")).getWidth());
		assertEquals("Sample Company", viewer.commonProperties.getProperty("company"));
	}

	/** commonitem.xml on one line keeps its case (it was lower-cased with the first line). */
	@Test
	public void oneLineCommonItemsKeepTheirCase() throws Exception {
		// A temporary copy lets commonitem.xml be replaced without changing samples/.
		File dir = Files.createTempDirectory("form").toFile();
		Files.copy(new File(SAMPLES, "sample.jrf").toPath(), new File(dir, "sample.jrf").toPath());
		new File(dir, "property").mkdir();
		// The whole file is on one line, and the capital C of Company must survive the read.
		Files.write(new File(dir, "property/commonitem.xml").toPath(),
				"<Common><Property name=\"Company\">ACME</Property></Common>".getBytes());
		UbiViewer viewer = load(new UbiViewer(true), dir.getPath() + "/", "", "");
		assertEquals("ACME", viewer.commonProperties.getProperty("Company"));
	}

	/** Bundle mode reads the form and commonitem.xml from the classpath. */
	@Test
	public void formLoadsFromTheClasspath() throws Exception {
		// The classpath root is resolved as a folder, and the form is written into it so that
		// bundle mode finds it under /bundleform/.
		File root = new File(getClass().getResource("/").toURI());
		File dir = new File(root, "bundleform");
		new File(dir, "property").mkdirs();
		CrossTabTest.writeJrf(new File(dir, "sample.jrf"), "<Form><PageSetup paper=\"A5\" orientation=\"Landscape\"/></Form>");
		Files.write(new File(dir, "property/commonitem.xml").toPath(),
				"<Common>\n<Property name=\"x\" set=\"F\">1</Property>\n</Common>".getBytes());
		UbiViewer viewer = load(new UbiViewer(true, true), "/bundleform/", "", "");
		assertEquals("L", viewer.currentForm.getPageSetup().getOrientationCode());
		// 420 points is the short side of A5, so a height of 420 shows that the landscape
		// orientation turned the page.
		assertEquals(420, viewer.currentForm.getPageSetup().getHeight());
		// A property marked set="F" lands in commonPropertiesF, not commonProperties.
		assertEquals("1", viewer.commonPropertiesF.getProperty("x"));
	}

	/** An http URL as the form folder. */
	@Test
	public void formLoadsFromAnHttpUrl() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The request path is resolved under samples/, so both sample.jrf and
				// property/commonitem.xml are served from there.
				File f = new File(SAMPLES, ex.getRequestURI().getPath());
				byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
				// A missing file gets 404 with length -1, which HttpServer takes as a reply with
				// no body.
				ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			UbiViewer viewer = load(new UbiViewer(true), "http://127.0.0.1:" + server.getAddress().getPort() + "/", "", "");
			assertEquals("A4", viewer.currentForm.getPageSetup().getPaperKey());
			assertEquals("Sample Company", viewer.commonProperties.getProperty("company"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/** Arguments "name.N" go to form N only; the other forms' values are skipped with their names. */
	@Test
	public void pageIndexedArguments() throws Exception {
		// The parser is not public, so it is reached by reflection.
		Method parse = UbiViewer.class.getDeclaredMethod("parsePageArgs", String.class, int.class);
		parse.setAccessible(true);
		// For page 0, a.1 matches (suffix N means page index N-1), b.2 is skipped together with
		// its value y, and c has no suffix, so it goes to every page.
		String arg = "a.1#x#b.2#y#c#z";
		Hashtable first = (Hashtable) parse.invoke(new UbiViewer(true), arg, 0);
		Hashtable second = (Hashtable) parse.invoke(new UbiViewer(true), arg, 1);
		// TreeMap sorts the keys, so the comparison does not depend on Hashtable order.
		assertEquals("{a=x, c=z}", new java.util.TreeMap(first).toString());
		assertEquals("{b=y, c=z}", new java.util.TreeMap(second).toString());
	}

	/** A form script assigns arguments; ';' inside a quoted text does not end the statement. */
	@Test
	public void scriptAssignsArguments() throws Exception {
		UbiViewer viewer = load(new UbiViewer(true), SAMPLES.getPath() + "/", "", "title#Q3");
		PrintContext form = viewer.currentForm;
		// :[A]title reads the argument (Q3), the ';' inside '; final' stays part of the text, and
		// both block comments are skipped.
		ScriptParser parser = new ScriptParser(form, "title = :[A]title + '; final';\n/* a note */ year = 2024;\n/**/");
		// The script must be parsed with CompilationUnit before execute runs it.
		parser.CompilationUnit();
		parser.execute();
		assertEquals("Q3; final", form.getArguments().getValue("title"));
		// The number 2024 is stored as the text "2024".
		assertEquals("2024", form.getArguments().getValue("year"));
	}
}
