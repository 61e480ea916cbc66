// Stand-in: the form server, the data server and the always-refusing DRM form server.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.stream.TextCell;
import app.util.UrlCodec;

/**
 * STAND-IN for the outside servers of the viewer, in one JDK HTTP server:
 * <ul>
 * <li>/form, the form server (servletURL1): the POSTed jrfFileName and commonFileName name files
 * under the form folder; the reply is the inflated form text, "***delimiter***", then the
 * commonitem.xml text (empty when missing), in the ResponseParser envelope, zlib-compressed. A
 * missing form gets the ERROR envelope.</li>
 * <li>/data, the data server (servletURL2): each group of POSTed parameters (from jrfFileName to
 * the next jrfFileName) is one statement, qry, run over JDBC; type "prehandle" only executes it.
 * The text protocol replies sqlid#"rows"# per query (cells by coldim, rows by rowdim, '#' as
 * \b\b, BLOB cells as &lt;UBI^BLOB&gt;escaped bytes&lt;/UBI^BLOB&gt;) in the envelope; the binary
 * protocol (protocolType=2) replies 'P' key, 1 row ... (a BLOB cell reads BLOB_n and its bytes
 * follow as a 2 record), 0 per query, or 'c' and a message on failure. Both zlib-compressed. When
 * sessionId is set, a request without the cookie JSESSIONID=sessionId is refused.</li>
 * <li>/drm, the licence-gated DRM form server: reads the framed request and always refuses (the
 * licence error byte 0, then 1 and the framed message).</li>
 * </ul>
 * The request values are decoded for the encoding code of the viewer's flags (encoding, as
 * UbiViewer.getEncodingType gives it; 6, the default, is plain).
 */
public class ReportServer {
	public int encoding = 6;
	public String rowdim = "^n";
	public String coldim = "^t";
	public String sessionId = null;
	private File formDir;
	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	private HttpServer server;

	public ReportServer(File formDir, String dbUrl, String dbUser, String dbPassword) {
		this.formDir = formDir;
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}

	/** Starts on the port (0: any free one) and returns the base URL, e.g. http://127.0.0.1:8090. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/form", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, true, form((Hashtable) params(exchange).get(0)));
			}
		});
		server.createContext("/data", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, true, data(exchange));
			}
		});
		server.createContext("/drm", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				TextCell.readString(exchange.getRequestBody());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(0);
				out.write(1);
				TextCell.writeString(out, "no licence for the DRM form path");
				reply(exchange, false, out.toByteArray());
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] form(Hashtable params) throws IOException {
		File form = new File(formDir, decode((String) params.get("jrfFileName")));
		if (!form.isFile())
			return ("ERROR\t404\tform not found: " + form.getName()).getBytes();
		File common = new File(formDir, decode((String) params.get("commonFileName")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("OK\n".getBytes());
		InputStream in = new InflaterInputStream(Files.newInputStream(form.toPath()));
		out.write(in.readAllBytes());
		in.close();
		out.write("***delimiter***".getBytes());
		if (common.isFile())
			out.write(Files.readAllBytes(common.toPath()));
		return out.toByteArray();
	}

	private byte[] data(HttpExchange exchange) throws IOException {
		Vector groups = params(exchange);
		Hashtable first = (Hashtable) groups.get(0);
		boolean binary = "2".equals(first.get("protocolType"));
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream rec = new DataOutputStream(out);
		if (!binary)
			out.write("OK\n".getBytes());
		try {
			if (sessionId != null && (cookie == null || cookie.indexOf("JSESSIONID=" + sessionId) < 0))
				throw new IllegalStateException("no session");
			Connection con = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			int blobs = 0;
			try {
				for (int g = 0; g < groups.size(); g++) {
					Hashtable p = (Hashtable) groups.get(g);
					String qry = decode((String) p.get("qry")).replace("\b\b", "#");
					String sqlid = code(p, "sqlid");
					Statement st = con.createStatement();
					if (code(p, "type").equals("prehandle")) {
						st.execute(qry);
						st.close();
						continue;
					}
					ResultSet rs = st.executeQuery(qry);
					ResultSetMetaData md = rs.getMetaData();
					if (binary) {
						rec.write('P');
						block(rec, sqlid.getBytes("UTF-8"));
					} else {
						out.write((sqlid + "#\"").getBytes("UTF-8"));
					}
					for (int r = 0; rs.next(); r++) {
						StringBuffer row = new StringBuffer();
						Vector images = new Vector();
						for (int c = 1; c <= md.getColumnCount(); c++) {
							if (c > 1)
								row.append(coldim);
							int type = md.getColumnType(c);
							if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
								byte[] b = rs.getBytes(c);
								if (b == null)
									continue;
								if (binary) {
									row.append("BLOB_" + blobs++);
									images.add(b);
								} else {
									row.append("<UBI^BLOB>" + UrlCodec.encode(new String(b, "ISO-8859-1"), false) + "</UBI^BLOB>");
								}
							} else {
								String v = rs.getString(c);
								row.append(v == null ? "" : binary ? v : v.replace("#", "\b\b"));
							}
						}
						if (binary) {
							rec.write(1);
							block(rec, row.toString().getBytes("UTF-8"));
							for (int i = 0; i < images.size(); i++) {
								rec.write(2);
								block(rec, (byte[]) images.get(i));
							}
						} else {
							out.write(((r > 0 ? rowdim : "") + row).getBytes("UTF-8"));
						}
					}
					if (binary)
						rec.write(0);
					else
						out.write("\"#".getBytes());
					st.close();
				}
			} finally {
				con.close();
			}
		} catch (Exception e) {
			out.reset();
			out.write((binary ? "c" + e.getMessage() : "ERROR\t500\t" + e.getMessage()).getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	private static void block(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	/** The groups of the form-encoded body: a new group starts at each jrfFileName. */
	private static Vector params(HttpExchange exchange) throws IOException {
		Vector groups = new Vector();
		Hashtable group = null;
		String[] pairs = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1").split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq < 0)
				continue;
			String name = pairs[i].substring(0, eq);
			if (group == null || name.equals("jrfFileName"))
				groups.add(group = new Hashtable());
			group.put(name, URLDecoder.decode(pairs[i].substring(eq + 1)));
		}
		return groups;
	}

	/** A name value (dbid, type, sqlid, ...): UrlCodec-escaped up to code 4. */
	private String code(Hashtable p, String name) {
		String v = (String) p.get(name);
		return encoding <= 4 ? UrlCodec.decode(v) : v;
	}

	/** A file name or query value, encoded for the code as UbiViewer and DataFetcher do. */
	private String decode(String v) throws IOException {
		if (encoding == 0 || encoding == 3 || encoding == 5)
			v = new String(Base64.getMimeDecoder().decode(v));
		if (encoding <= 2) {
			InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(v)));
			v = new String(in.readAllBytes(), "UTF-8");
		} else if (encoding <= 4) {
			v = UrlCodec.decode(v);
		}
		return v;
	}

	private static void reply(HttpExchange exchange, boolean zlib, byte[] body) throws IOException {
		if (zlib) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(z);
			out.write(body);
			out.close();
			body = z.toByteArray();
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Starts the server: port formDir jdbcUrl [user password]. */
	public static void main(String[] args) throws Exception {
		ReportServer s = new ReportServer(new File(args[1]), args[2], args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
		System.out.println(s.start(Integer.parseInt(args[0])));
	}
}
