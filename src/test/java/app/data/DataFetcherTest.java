/*
 * Tests how UbiViewer reads each kind of data source into the tables of a form. form() writes a
 * form whose dataset unit u1 holds the select sets q1 and q2, and viewer() sets up a viewer for
 * it. fetch() then runs loadReport, applyMasterArguments and DataFetcher.loadData in that order
 * and returns viewer.cacheOne, the tables keyed by select id. The tests of the data server share
 * the server and request fields: the handler stores each request body, param() reads it, and
 * stopServer closes the server after each test.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syroria.report.preview.UbiViewer;

import model.PrintContext;

/**
 * Each data source as UbiViewer joins them: loadReport binds the caller's data to the form, and
 * the fetch that the export engine runs before the layout (DataFetcher.loadData) fills the tables.
 */
public class DataFetcherTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Set by startServer. The binary protocol test stops it and starts a second one partway
	 * through.
	 */
	private HttpServer server;
	/**
	 * The body of the last request, read as ISO-8859-1 so that each byte becomes one char; param()
	 * parses it.
	 */
	private String request;

	@After
	public void stopServer() {
		// Null when the test started no server.
		if (server != null)
			server.stop(0);
	}

	private static final String DB = "<Dataset id=\"u1\" type=\"DB\">";
	/**
	 * The trim and delimiter attributes are what turn " Ann , 1 " into the cells "Ann" and "1" in
	 * the UDS test.
	 */
	private static final String UDS = "<Dataset id=\"u1\" type=\"UDS\" rowdelimiter=\"ENTER\" columndelimiter=\"COMMA\" trim=\"YES\">";

	/**
	 * Writes a form whose dataset unit (given by its opening tag) holds the select sets q1 (NAME,
	 * PHOTO as a BLOB, NOTE) and q2 (NAME, PHOTO), and returns the form folder.
	 */
	private String form(String unit, String sql1, String sql2) throws Exception {
		File dir = temp.newFolder();
		// Both selects have a BLOB PHOTO column; only q1 adds NOTE, so its rows have three cells,
		// as in {"Cid", "", ""}.
		String columns = "<Column name=\"NAME\"/><Column name=\"PHOTO\" type=\"BLOB\"/>";
		// unit may carry elements before the Dataset tag (Profile, ColumnSet) or after it
		// (Prehandle); only the closing tag is written here.
		String xml = "<Form><Argument name=\"dept\"/>" + unit
				+ "<Select id=\"q1\">" + columns + "<Column name=\"NOTE\"/><Sql>" + sql1 + "</Sql></Select>"
				+ "<Select id=\"q2\">" + columns + "<Sql>" + sql2 + "</Sql></Select></Dataset></Form>";
		CrossTabTest.writeForm(dir, xml);
		// The folder keeps its own trailing '/', because setParameters takes the folder and the
		// file name separately.
		return dir.getPath() + "/";
	}

	/** A viewer set up as a caller does. */
	private static UbiViewer viewer(String formDir, String servletURL2, String dataSource, String arg, Hashtable map) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", servletURL2, formDir, "sample.jrf", dataSource, arg, "TYPE2", "", false, map);
		return viewer;
	}

	/** Loads the report and runs the fetch of the export engine for q1 and q2. */
	private static Hashtable fetch(UbiViewer viewer) {
		return fetch(viewer, new String[] { "q1", "q2" });
	}

	/** Loads the report and runs the fetch of the export engine for those select sets; returns the tables. */
	public static Hashtable fetch(UbiViewer viewer, String[] selects) {
		// The last error is the failure message, so a failed load shows its cause.
		assertTrue(viewer.getLastError(), viewer.loadReport());
		viewer.applyMasterArguments();
		DataFetcher.loadData(viewer.currentForm, new Vector(Arrays.asList(selects)));
		// The same map that loadData has just filled.
		return viewer.cacheOne;
	}

	private static Hashtable load(String formDir, String servletURL2, String dataSource, String arg) {
		// A null map means the caller passes no tables.
		return fetch(viewer(formDir, servletURL2, dataSource, arg, null));
	}

	private static String[][] rows(String... rows) {
		// The limit -1 keeps trailing empty fields, so "Bob," gives {"Bob", ""} and ",none" gives
		// {"", "none"}.
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			result[i] = rows[i].split(",", -1);
		return result;
	}

	@Test
	public void inlineDataSource() throws Exception {
		// Both selects of unit u1 get the same rows. '^t' splits cells and '^n' splits rows, a '#'
		// inside the quotes stays in the value ("A#1"), and an empty first cell stays "".
		Hashtable tables = load(form(DB, "", ""), "", "u1#\"Ann^tA#1^n^tnone\"#", "");
		assertArrayEquals(rows("Ann,A#1", ",none"), (Object[]) tables.get("q1"));
		assertArrayEquals(rows("Ann,A#1", ",none"), (Object[]) tables.get("q2"));
	}

	@Test
	public void dataFilesLDAreDeletedAfterReadingAndLRAreKeptInAnyCase() throws Exception {
		for (String mode : new String[] { "LDfile", "LRfile", "ldfile" }) {
			File file = write(temp.newFile(), "src1#\"Ann^t1^nBob^t2\"#");
			Hashtable tables = load(form(DB, "", ""), mode + ":" + file.getPath(), "u1#src1", "");
			assertArrayEquals(rows("Ann,1", "Bob,2"), (Object[]) tables.get("q1"));
			// "LDfile" and "ldfile" both delete the file, so the mode letters are matched
			// case-insensitively; only LR keeps it.
			assertEquals(mode.equals("LRfile"), file.exists());
			file.delete();
		}
	}

	@Test
	public void profileAndColumnSetGetTheirInlineRows() throws Exception {
		// Profile and ColumnSet ids take their rows from the data source text, as a unit does.
		UbiViewer viewer = viewer(form("<Profile id=\"prof\"/><ColumnSet id=\"cs\"/>" + DB, "", ""), "", "prof#\"Annual review\"#cs#\"Ann^t1\"#", "", null);
		Hashtable tables = fetch(viewer, new String[] { "prof", "cs" });
		assertArrayEquals(rows("Annual review"), (Object[]) tables.get("prof"));
		assertArrayEquals(rows("Ann,1"), (Object[]) tables.get("cs"));
	}

	private static File write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	@Test
	public void callerDatasetsAsStreamAndXmlFile() throws Exception {
		// A namespaced XML dataset. ConstColumn gives every row PHOTO "c", and NOTE is absent from
		// the q2 columns.
		File file = write(temp.newFile(), "<Root xmlns=\"urn:x\"><Dataset><ColumnInfo><ConstColumn id=\"PHOTO\" value=\"c\"/></ColumnInfo>"
				+ "<Rows><Row><Col id=\"NAME\">Ann</Col></Row><Row><Col id=\"NAME\">Bob</Col></Row></Rows></Dataset></Root>");
		UbiViewer viewer = viewer(form(DB, "", ""), "", "", "", null);
		viewer.setDataset("q1", "Ann^t1^nBob^t2");
		// The assertion at the end shows that the file is deleted once it has been read.
		viewer.setDatasetFile("q2", file.getPath(), "tobexml", 1);
		Hashtable tables = fetch(viewer);
		assertArrayEquals(rows("Ann,1", "Bob,2"), (Object[]) tables.get("q1"));
		assertArrayEquals(rows("Ann,c", "Bob,c"), (Object[]) tables.get("q2"));
		assertFalse(file.exists());
	}

	@Test
	public void callerTablesAsArrayAndVector() throws Exception {
		Hashtable map = new Hashtable();
		// In "array" mode the map is keyed by select id, so q2, which is absent, stays null.
		map.put("q1", rows("Ann,1"));
		Hashtable tables = fetch(viewer(form(DB, "", ""), "array", "", "", map));
		assertArrayEquals(rows("Ann,1"), (Object[]) tables.get("q1"));
		assertNull(tables.get("q2"));

		Vector vector = new Vector();
		vector.addElement(new String[] { "Bob", "2" });
		map = new Hashtable();
		// In "vector" mode the key is the unit id u1, so both of its selects get the rows.
		map.put("u1", vector);
		tables = fetch(viewer(form(DB, "", ""), "vector", "", "", map));
		assertArrayEquals(rows("Bob,2"), (Object[]) tables.get("q1"));
		assertArrayEquals(rows("Bob,2"), (Object[]) tables.get("q2"));
	}

	/** The stored procedure of the JDBC test: the people of other departments. */
	public static ResultSet people(Connection con, String dept) throws SQLException {
		// H2 calls this through the alias PEOPLE. The <> keeps only the people outside the given
		// department.
		PreparedStatement ps = con.prepareStatement("select name, photo from emp where dept <> ? order by name");
		ps.setString(1, dept);
		return ps.executeQuery();
	}

	/** A size x size image; as "bmp" its pixel bytes read "%41". */
	private static byte[] image(int size, String format) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x313425);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	@Test
	public void jdbcQueriesStoredProcedureBlobAndClob() throws Exception {
		// An in-memory H2 database that lives while this connection is open; the finally block
		// closes it.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:fetch");
		try {
			Statement st = con.createStatement();
			st.execute("create table emp(name varchar(20), dept varchar(10), photo blob, note clob)");
			st.execute("create alias PEOPLE for \"app.data.DataFetcherTest.people\"");
			PreparedStatement ps = con.prepareStatement("insert into emp values(?, ?, ?, ?)");
			Object[][] data = { { "Ann", "x", image(1, "bmp"), "a long note" }, { "Bob", "y", image(2, "png"), null } };
			for (int i = 0; i < data.length; i++) {
				for (int j = 0; j < 4; j++)
					ps.setObject(j + 1, data[i][j]);
				ps.execute();
			}
			// The prehandle runs with #dept# set to x. It inserts Cid with a null photo and note,
			// so q1 holds Ann and then Cid, whose empty cells are "".
			String prehandle = "<Prehandle id=\"p1\">insert into emp(name, dept) values('Cid', '#dept#')</Prehandle>";
			UbiViewer viewer = viewer(form(DB + prehandle, "select name, photo, note from emp where dept = '#dept#' order by name",
					"{?cursor = call PEOPLE(#dept#)}"), "", "", "dept#x", null);
			// The queries run on this connection.
			viewer.dbConnection = con;
			Hashtable tables = fetch(viewer);
			String[][] q1 = (String[][]) tables.get("q1");
			String[][] q2 = (String[][]) tables.get("q2");
			assertEquals("Ann", q1[0][0]);
			assertEquals("a long note", q1[0][2]);
			assertArrayEquals(new String[] { "Cid", "", "" }, q1[1]);
			assertEquals("Bob", q2[0][0]);
			assertEquals(1, q2.length);
			// A BLOB cell holds a key, different for each row, and getBlobImage turns the key into
			// an image.
			assertFalse(q1[0][1].equals(q2[0][1]));
			// The mask drops the alpha byte that getRGB returns, so only the colour is compared.
			assertEquals(0x313425, ((BufferedImage) DataFetcher.getBlobImage(viewer, q1[0][1])).getRGB(0, 0) & 0xffffff);
			assertEquals(2, DataFetcher.getBlobImage(viewer, q2[0][1]).getWidth(null));
		} finally {
			con.close();
		}
	}

	@Test
	public void nexacroLocalDataset() throws Exception {
		UbiViewer viewer = viewer(form(DB, "", ""), "",
				"LOCALDATASET:\u001eDataset:q1\u001eNOTE\u001fNAME\u001eshort\u001fAnn\u001eDataset:q3\u001eX\u001e1", "", null);
		viewer.clientType = "nexacro";
		Hashtable tables = fetch(viewer);
		assertArrayEquals(new String[][] { { "Ann", "", "short" } }, (Object[]) tables.get("q1"));
		assertNull(tables.get("q3"));
	}

	/** Starts a data server that answers every request with the zlib-deflated reply. */
	private String startServer(final byte[] reply) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					request = new String(in.readAllBytes(), "ISO-8859-1");
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// The reply is deflated, as the viewer reads it.
					DeflaterOutputStream out = new DeflaterOutputStream(body);
					out.write(reply);
					out.close();
					// The length sent is the size of the compressed body.
					exchange.sendResponseHeaders(200, body.size());
					OutputStream os = exchange.getResponseBody();
					os.write(body.toByteArray());
					os.close();
				} catch (Exception e) {
					// handle declares no checked exceptions here, so they are wrapped.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
	}

	private String param(String name) throws Exception {
		// The value runs from after "name=" to the next '&' or to the end: "a=1&dataSource=src1"
		// gives "src1".
		int from = request.indexOf(name + "=") + name.length() + 1;
		int to = request.indexOf('&', from);
		return URLDecoder.decode(request.substring(from, to < 0 ? request.length() : to), "UTF-8");
	}

	@Test
	public void dataServerTextProtocol() throws Exception {
		// Each PNG byte becomes one ISO-8859-1 char before it is URL-encoded into the BLOB tags.
		String blob = app.util.UrlCodec.encode(new String(image(2, "png"), "ISO-8859-1"), false);
		// After the OK line comes the data text; the empty block for q2 gives zero rows.
		String url = startServer(("OK\nq1#\"Ann^t<UBI^BLOB>" + blob + "</UBI^BLOB>^nB#b^tx\"#q2#\"\"#").getBytes("UTF-8"));
		UbiViewer viewer = viewer(form(DB, "select name from emp where dept = '#dept#'", "select 1"), url, "u1#src1", "dept#x", null);
		Hashtable tables = fetch(viewer);
		// The inline image is replaced by the key BLOB_1.
		assertArrayEquals(rows("Ann,BLOB_1", "B#b,x"), (Object[]) tables.get("q1"));
		assertEquals(0, ((Object[]) tables.get("q2")).length);
		assertEquals(2, DataFetcher.getBlobImage(viewer, "BLOB_1").getWidth(null));
		// The query is sent with #dept# already replaced by x.
		assertTrue(param("qry"), param("qry").contains("dept = 'x'"));
		assertEquals("src1", param("dataSource"));
	}

	@Test
	public void dataServerBinaryProtocol() throws Exception {
		// Each block is a 4-byte length followed by its bytes. The test writes 'P', the select
		// name, 1, the row text, 2, the image and finally 0.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write('P');
		writeBlock(reply, "q1".getBytes("UTF-8"));
		reply.write(1);
		writeBlock(reply, "Ann^tBLOB_0".getBytes("UTF-8"));
		reply.write(2);
		writeBlock(reply, image(3, "png"));
		reply.write(0);
		String url = startServer(reply.toByteArray());
		UbiViewer viewer = viewer(form(DB, "select 1", "select 2"), url, "u1#src1", "", null);
		// The type is sent on as the protocolType parameter, as asserted below.
		viewer.gatewayProtocolType = "2";
		Hashtable tables = fetch(viewer);
		assertArrayEquals(rows("Ann,BLOB_0"), (Object[]) tables.get("q1"));
		// Images sent this way are kept in cacheTwo under their key.
		assertEquals(3, ((Image) viewer.cacheTwo.get("BLOB_0")).getWidth(null));
		assertEquals("2", param("protocolType"));

		// A second server answers querySql; the viewer's servletURL2 is pointed at it directly.
		stopServer();
		reply = new ByteArrayOutputStream();
		reply.write('P');
		writeBlock(reply, "sqlscript".getBytes("UTF-8"));
		reply.write(1);
		writeBlock(reply, "7".getBytes("UTF-8"));
		reply.write(0);
		viewer.servletURL2 = startServer(reply.toByteArray());
		assertArrayEquals(rows("7"), DataFetcher.querySql(viewer.currentForm, "u1", "select count(*) from emp"));
	}

	private static void writeBlock(ByteArrayOutputStream out, byte[] bytes) throws Exception {
		// ByteBuffer writes big-endian by default.
		out.write(java.nio.ByteBuffer.allocate(4).putInt(bytes.length).array());
		out.write(bytes);
	}

	@Test
	public void sortIsStableByColumnsAscendingOrDescending() throws Exception {
		UbiViewer viewer = viewer(form(DB, "", ""), "", "u1#\"b^t1^na^t2^nb^t0^na^t1\"#", "", null);
		fetch(viewer);
		PrintContext form = viewer.currentForm;
		Vector spec = new Vector();
		spec.addElement(new String[] { "1", "DESC" });
		// The rows are b1, a2, b0, a1. DESC on column 1 puts the b rows first, and the stable sort
		// keeps b,1 before b,0.
		assertArrayEquals(rows("b,1", "b,0", "a,2", "a,1"), DataFetcher.filterRows(form, "q1", spec));
		spec.addElement(new String[] { "2", "ASC" });
		// Column 2 ASC then breaks the ties: b,0 before b,1, and a,1 before a,2.
		assertArrayEquals(rows("b,0", "b,1", "a,1", "a,2"), DataFetcher.filterRows(form, "q1", spec));
		// A null spec leaves the rows in their fetched order.
		assertArrayEquals(rows("b,1", "a,2", "b,0", "a,1"), DataFetcher.filterRows(form, "q1", null));
		DataFetcher.putOverride(form, "band", rows("y,8", "z,9"));
		// The override stored under "band" wins over q1's table and is sorted by the same spec,
		// DESC on column 1, so z before y.
		assertArrayEquals(rows("z,9", "y,8"), DataFetcher.getRowsOrCached("band", form, "q1", spec));
	}

	@Test
	public void udsDataKeepsRowsMatchingTheWhereArgument() throws Exception {
		// With dept Ann, the WHERE on NAME keeps only the Ann rows of q1. q2 has no WHERE and
		// keeps every row.
		Hashtable tables = load(form(UDS, "select * from t WHERE NAME = #dept# ", ""), "",
				"u1#\" Ann , 1 \nBob,2\nAnn,3\"#", "dept#Ann");
		assertArrayEquals(rows("Ann,1", "Ann,3"), (Object[]) tables.get("q1"));
		assertArrayEquals(rows("Ann,1", "Bob,2", "Ann,3"), (Object[]) tables.get("q2"));
	}

	/** An XML dataset filtered by its WHERE argument leaves out a row that lacks the WHERE column. */
	@Test
	public void xmlRowWithoutTheWhereColumnIsLeftOut() throws Exception {
		UbiViewer viewer = viewer(form(DB, "select * from t WHERE NAME = #dept# ", ""), "", "", "dept#Ann", null);
		viewer.setDataset("q1", "<Dataset><ColumnInfo/><Rows><Row><Col id=\"PHOTO\">1</Col></Row><Row><Col id=\"NAME\">Ann</Col>"
				+ "<Col id=\"PHOTO\">2</Col><Col id=\"NOTE\">n</Col></Row></Rows></Dataset>", "tobexml");
		assertTrue(viewer.loadReport());
		viewer.applyMasterArguments();
		// Binds q1 to NAME before the fetch runs.
		viewer.currentForm.bindInfos.put("q1", "NAME");
		DataFetcher.loadData(viewer.currentForm, new Vector(Arrays.asList(new String[] { "q1" })));
		// The first row has no NAME and is left out. The cells follow the select's column order
		// NAME, PHOTO, NOTE.
		assertArrayEquals(rows("Ann,2,n"), (Object[]) viewer.cacheOne.get("q1"));
	}

	@Test
	public void malformedDataText() throws Exception {
		// Without the closing quote and '#', q1 gets an empty table.
		Hashtable tables = load(form(DB, "", ""), "", "u1#\"Ann^t1^nBob", "");
		assertEquals(0, ((Object[]) tables.get("q1")).length);
		tables = load(form(DB, "", ""), "", "u1#\"Ann^t1^nBob\"#", "");
		// With them, Bob's missing second cell becomes "".
		assertArrayEquals(rows("Ann,1", "Bob,"), (Object[]) tables.get("q1"));
	}
}
