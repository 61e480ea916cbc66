package script;

import java.util.Vector;

import app.expr.ExprParser;
import app.expr.ExprScanner;
import app.expr.ReportTextHelper;
import model.ArgumentTable;
import model.BorderValue;
import model.PrintContext;

/**
 * Runs a form's script (the sqlPre/sqlPost sections) against the form: CompilationUnit() parses
 * the text, execute() runs it. A script is a list of assignments to arguments, each ended by ';'
 * (or by the end of the text): <code>name = expression;</code>. The expression is evaluated on the
 * layout root (so <code>:[A]name</code> reads another argument); an argument that the form lacks
 * is added. <code>/* ... *&#47;</code> comments are skipped, and ';' inside '...' belongs to the
 * text.
 */
public class ScriptParser {
	private PrintContext context;
	private String script;
	/** name, parsed expression, name, ... */
	private Vector statements = new Vector();

	public ScriptParser(PrintContext context, String script) {
		this.context = context;
		this.script = script;
	}

	public void CompilationUnit() throws Exception {
		String rest = script.replaceAll("(?s)/\\*.*?\\*/", " ");
		while (rest.length() > 0) {
			int end = ExprScanner.indexOfChar(rest, ';');
			String statement = (end < 0 ? rest : rest.substring(0, end)).trim();
			rest = end < 0 ? "" : rest.substring(end + 1);
			if (statement.length() == 0)
				continue;
			int eq = statement.indexOf('=');
			if (eq <= 0)
				throw new Exception("ScriptParser: not an assignment: " + statement);
			statements.addElement(statement.substring(0, eq).trim());
			statements.addElement(ExprParser.parse(statement.substring(eq + 1).trim()));
		}
	}

	public void execute() throws Exception {
		ArgumentTable args = context.getArguments();
		for (int i = 0; i < statements.size(); i += 2) {
			String name = (String) statements.elementAt(i);
			String value = ReportTextHelper.getReportValue(context, context.getRenderer(),
					(BorderValue) statements.elementAt(i + 1));
			int index = args.indexOf(name);
			if (index < 0) {
				args.getNames().addElement(name);
				args.getValues().addElement(value);
			} else {
				while (args.getValues().size() <= index)
					args.getValues().addElement("");
				args.getValues().setElementAt(value, index);
			}
		}
	}
}
