package app.util;

/**
 * Reads the reply envelope of the form and data servers (the text after zlib inflation).
 * <p>
 * The envelope is one status line, then the payload:
 * <pre>
 * OK\n&lt;data&gt;                       success; the data is everything after the first line break
 * ERROR\t&lt;code&gt;\t&lt;message&gt;[\n...]   failure; the message runs to the end of its line
 * </pre>
 * A text that starts with neither status line is taken as data without an envelope (no error).
 * The form server's data is the form text, "***delimiter***", then the commonitem.xml text; the
 * data server's data is the key#"rows" text that DataFetcher parses.
 */
public class ResponseParser {
	private static final String OK = "OK";
	private static final String ERROR = "ERROR";

	private boolean error;
	private String errorCode = "";
	private String errorMessage = "";
	private String data = "";

	public ResponseParser(String text) {
		if (text == null)
			return;
		int eol = text.indexOf('\n');
		String first = eol < 0 ? text : text.substring(0, eol);
		if (first.endsWith("\r"))
			first = first.substring(0, first.length() - 1);
		if (first.equals(OK)) {
			data = eol < 0 ? "" : text.substring(eol + 1);
		} else if (first.equals(ERROR) || first.startsWith(ERROR + "\t")) {
			error = true;
			String[] parts = first.split("\t", 3);
			if (parts.length > 1)
				errorCode = parts[1];
			if (parts.length > 2)
				errorMessage = parts[2];
		} else {
			data = text;
		}
	}

	public boolean hasError() {
		return error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The payload; "" after an error. */
	public String getData() {
		return data;
	}
}
