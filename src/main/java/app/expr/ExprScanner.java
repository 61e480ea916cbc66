package app.expr;

/**
 * Scans expression text. Text inside single quotes (string literals) is skipped.
 */
public class ExprScanner {
	/** Characters that end a name in an expression: operators, '(' and ','. */
	private static final String OPERATORS = "+-*/<>=!&|(,";

	/** Index of the first c outside quotes, or -1. */
	public static int indexOfChar(String expr, char c) {
		return find(expr, String.valueOf(c), false);
	}

	/** Index of the last c outside quotes, or -1. */
	public static int lastIndexOfChar(String expr, char c) {
		return find(expr, String.valueOf(c), true);
	}

	/** Index of the last operator outside quotes, or -1. */
	public static int findOperator(String expr) {
		return find(expr, OPERATORS, true);
	}

	/** Index of the first (or last) character of chars outside quotes, or -1. */
	private static int find(String expr, String chars, boolean last) {
		int found = -1;
		boolean quoted = false;
		for (int i = 0; i < expr.length(); i++) {
			char ch = expr.charAt(i);
			if (ch == '\'')
				quoted = !quoted;
			else if (!quoted && chars.indexOf(ch) >= 0) {
				found = i;
				if (!last)
					break;
			}
		}
		return found;
	}
}
