package com.syroria.jdf.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement over plain JDBC. A stored-procedure call ("{call ...}", "{? = call ...}"
 * or "call ...") is prepared as a CallableStatement, and getJDFCallableStatement() then gives its
 * preset parameters (see JDFCallableStatement). The two charset names (the database's and the
 * form's) are ignored: JDBC drivers convert text themselves.
 */
public class JDFStatement {
	private PreparedStatement statement;
	private JDFCallableStatement callable;

	public JDFStatement(Connection con, String sql) throws SQLException {
		this(con, sql, null, null);
	}

	public JDFStatement(Connection con, String sql, String dsCharset, String formCharset)
			throws SQLException {
		String s = sql == null ? "" : sql.trim();
		String lower = s.toLowerCase();
		if (lower.startsWith("{") || lower.startsWith("call ") || lower.startsWith("call\n")) {
			callable = new JDFCallableStatement(con, s);
			statement = callable.getStatement();
		} else {
			statement = con.prepareStatement(s);
		}
	}

	/** The stored-procedure view of this statement, or null for a plain statement. */
	public JDFCallableStatement getJDFCallableStatement() {
		return callable;
	}

	public void setObject(int pos, Object value) throws SQLException {
		statement.setObject(pos, value);
	}

	public boolean execute() throws SQLException {
		return statement.execute();
	}

	public void close() throws SQLException {
		statement.close();
	}

	PreparedStatement getStatement() {
		return statement;
	}
}
