package core;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ArgumentTable;

/**
 * Puts report arguments into SQL. An argument is marked #name# in the form's SQL (DataFetcher.getSql
 * turns '#' into two backspace characters, so that form is a marker too); a marker whose name is
 * not an argument stays as it is. A marker between single quotes ('#name#') is a text value.
 * parse() makes a JDBC statement: every marker (with its quotes) becomes '?', and the names are
 * kept in order; bind() writes the values as literal text (quotes inside a quoted value doubled).
 */
public class SqlBuilder {
	private static final Pattern MARKER = Pattern.compile(
			"'(#|\\x08\\x08)([A-Za-z_][A-Za-z0-9_.]*)\\1'|(#|\\x08\\x08)([A-Za-z_][A-Za-z0-9_.]*)\\3");

	private String sql = "";
	private Vector parameters = new Vector();

	/** Replaces the markers with '?' and records their argument names. */
	public void parse(String text, ArgumentTable args) {
		parameters = new Vector();
		if (text == null) {
			sql = "";
			return;
		}
		StringBuffer sb = new StringBuffer();
		Matcher m = MARKER.matcher(text);
		while (m.find()) {
			String name = m.group(2) != null ? m.group(2) : m.group(4);
			if (args == null || args.indexOf(name) < 0) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
			} else {
				parameters.addElement(name);
				m.appendReplacement(sb, "?");
			}
		}
		m.appendTail(sb);
		sql = sb.toString();
	}

	/** The SQL made by parse(), with '?' for each argument. */
	public String getSql() {
		return sql;
	}

	public int getParameterCount() {
		return parameters.size();
	}

	/** The argument names of the '?' in order. */
	public Vector getParameters() {
		return parameters;
	}

	/** The value to bind for argument name (as text; the JDBC driver converts it). */
	public Object getValue(String name, String value) {
		return value;
	}

	/** Returns text with each argument marker replaced by the argument's value. */
	public String bind(String text, ArgumentTable args) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer();
		Matcher m = MARKER.matcher(text);
		while (m.find()) {
			boolean quoted = m.group(2) != null;
			String name = quoted ? m.group(2) : m.group(4);
			String rep;
			if (args == null || args.indexOf(name) < 0) {
				rep = m.group();
			} else {
				String value = args.getValue(name);
				if (value == null)
					value = "";
				rep = quoted ? "'" + value.replace("'", "''") + "'" : value;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
