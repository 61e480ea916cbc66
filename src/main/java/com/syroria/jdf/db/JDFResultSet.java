/*
 * Obtains one JDBC result set when constructed and passes every read and close to it. The
 * constructor refuses a null result, so the later methods can use it without checks.
 */
package com.syroria.jdf.db;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The rows of a JDFStatement: the constructor executes the statement (a stored procedure through
 * its JDFCallableStatement). The charset names are ignored (see JDFStatement).
 */
public class JDFResultSet {
	private ResultSet rs;

	public JDFResultSet(JDFStatement statement, String dsCharset, String formCharset)
			throws SQLException {
		JDFCallableStatement callable = statement.getJDFCallableStatement();
		if (callable != null) {
			rs = callable.executeQuery();
		} else {
			PreparedStatement ps = statement.getStatement();
			// execute() returns false for an update count, which leaves rs null so the check below
			// rejects it.
			if (ps.execute())
				rs = ps.getResultSet();
		}
		if (rs == null)
			throw new SQLException("The statement returned no rows");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	/**
	 * Call next before reading a row. Column numbers start at 1, as in JDBC.
	 */
	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(int col) throws SQLException {
		return rs.getString(col);
	}

	public Blob getBlob(int col) throws SQLException {
		return rs.getBlob(col);
	}

	public Clob getClob(int col) throws SQLException {
		return rs.getClob(col);
	}

	public void close() throws SQLException {
		rs.close();
	}
}
