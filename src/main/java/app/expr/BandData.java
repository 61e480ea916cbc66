package app.expr;

/**
 * ExprParser's evaluation stack (LIFO). pop() and peek() on an empty stack throw
 * StackUnderflowException, which the parser catches.
 */
public class BandData extends java.util.Stack {
	public synchronized Object pop() {
		if (isEmpty())
			throw new StackUnderflowException();
		return super.pop();
	}

	public synchronized Object peek() {
		if (isEmpty())
			throw new StackUnderflowException();
		return super.peek();
	}
}
