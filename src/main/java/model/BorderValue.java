package model;

import java.util.Vector;

import app.expr.ArgumentCursor;

/**
 * A node of a parsed expression tree (built by ExprParser.parse). kind says what the node is
 * (function, literal, reference, operator...), value holds its text, and the arguments are kept
 * in text order.
 */
public class BorderValue {
	public int kind;
	public String value;
	public int precedence;
	public boolean closed;
	public boolean resolved;
	public int argCount;
	private Vector args = new Vector();

	public BorderValue(int kind) {
		this.kind = kind;
	}

	/**
	 * The parser hands the arguments over last-first (the right operand before the left one), so
	 * each one is put in front of the others.
	 */
	public void addArg(BorderValue arg) {
		args.insertElementAt(arg, 0);
	}

	/** True once the node holds two arguments (a complete binary operator). */
	public boolean isFull() {
		return args.size() >= 2;
	}

	/** A new cursor over the arguments, in text order. */
	public ArgumentCursor arguments() {
		return new ArgumentCursor(args);
	}

	/** The next argument; throws java.util.NoSuchElementException when there is none left. */
	public BorderValue nextArg(ArgumentCursor cursor) {
		return (BorderValue) cursor.next();
	}
}
