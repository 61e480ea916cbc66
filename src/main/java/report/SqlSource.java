package report;

/**
 * A SQL statement of a dataset unit that returns no rows (a "prehandle" statement, run before the
 * unit's queries).
 */
public class SqlSource {
	private String sql;

	public SqlSource(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}
}
