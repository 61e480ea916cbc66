package app.expr;

/**
 * Scans expression text. Text inside single quotes (string literals) is skipped.
 */
public class ExprScanner {
	/** Characters that end a name in an expression: operators, '(' and ','. */
	private static final String OPERATORS = "+-*/<>=!&|(,";

	/** Index of the first c outside quotes, or -1. */
	public static int indexOfChar(String expr, char c) {
		boolean quoted = false;
		for (int i = 0; i < expr.length(); i++) {
			char ch = expr.charAt(i);
			if (ch == '\'')
				quoted = !quoted;
			else if (!quoted && ch == c)
				return i;
		}
		return -1;
	}

	/** Index of the last c outside quotes, or -1. */
	public static int lastIndexOfChar(String expr, char c) {
		int found = -1;
		boolean quoted = false;
		for (int i = 0; i < expr.length(); i++) {
			char ch = expr.charAt(i);
			if (ch == '\'')
				quoted = !quoted;
			else if (!quoted && ch == c)
				found = i;
		}
		return found;
	}

	/** Index of the last operator outside quotes, or -1. */
	public static int findOperator(String expr) {
		int found = -1;
		boolean quoted = false;
		for (int i = 0; i < expr.length(); i++) {
			char ch = expr.charAt(i);
			if (ch == '\'')
				quoted = !quoted;
			else if (!quoted && OPERATORS.indexOf(ch) >= 0)
				found = i;
		}
		return found;
	}
}
