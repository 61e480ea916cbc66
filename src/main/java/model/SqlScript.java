package model;

/**
 * A script of a form ("sqlPre" runs before the data is fetched, "sqlPost" after).
 */
public class SqlScript {
	private String script;

	public SqlScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}
}
