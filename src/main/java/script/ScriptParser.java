package script;

import model.PrintContext;

/**
 * Runs a form's script (the sqlPre/sqlPost sections) against the form: CompilationUnit() parses
 * the text, execute() runs it. The script language is delivered by a later issue.
 */
public class ScriptParser {
	private PrintContext context;
	private String script;

	public ScriptParser(PrintContext context, String script) {
		this.context = context;
		this.script = script;
	}

	public void CompilationUnit() throws Exception {
		throw new UnsupportedOperationException("ScriptParser.CompilationUnit");
	}

	public void execute() throws Exception {
		throw new UnsupportedOperationException("ScriptParser.execute");
	}
}
