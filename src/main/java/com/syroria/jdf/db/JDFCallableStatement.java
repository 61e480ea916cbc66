package com.syroria.jdf.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.BitSet;

/**
 * A stored-procedure call. In the call text, "?cursor" marks an OUT parameter holding the result
 * cursor (registered as Types.REF_CURSOR) and "?out" an OUT text parameter (Types.VARCHAR);
 * both become plain '?'. These positions are preset: the caller skips them when it binds the
 * arguments (checkPreSetObject). The rows are the call's own result set, or else the cursor.
 */
public class JDFCallableStatement {
	private CallableStatement statement;
	private BitSet preset = new BitSet();
	private int cursorPos = -1;

	JDFCallableStatement(Connection con, String sql) throws SQLException {
		StringBuffer sb = new StringBuffer(sql.length());
		int pos = 0;
		BitSet varchar = new BitSet();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int end = sql.indexOf('\'', i + 1);
				end = end < 0 ? sql.length() : end + 1;
				sb.append(sql, i, end);
				i = end;
				continue;
			}
			if (c == '?') {
				pos++;
				String rest = sql.substring(i + 1).toLowerCase();
				if (rest.startsWith("cursor")) {
					preset.set(pos);
					if (cursorPos < 0)
						cursorPos = pos;
					i += 7;
				} else if (rest.startsWith("out")) {
					preset.set(pos);
					varchar.set(pos);
					i += 4;
				} else {
					i++;
				}
				sb.append('?');
				continue;
			}
			sb.append(c);
			i++;
		}
		statement = con.prepareCall(sb.toString());
		for (int p = preset.nextSetBit(0); p >= 0; p = preset.nextSetBit(p + 1))
			statement.registerOutParameter(p, varchar.get(p) ? Types.VARCHAR : Types.REF_CURSOR);
	}

	/** True when parameter pos (1-based) is a preset OUT parameter. */
	public boolean checkPreSetObject(int pos) {
		return preset.get(pos);
	}

	CallableStatement getStatement() {
		return statement;
	}

	/** Executes the call and returns its rows (its result set, or else the cursor), or null. */
	ResultSet executeQuery() throws SQLException {
		boolean hasRows = statement.execute();
		if (hasRows)
			return statement.getResultSet();
		if (cursorPos > 0)
			return (ResultSet) statement.getObject(cursorPos);
		return null;
	}
}
