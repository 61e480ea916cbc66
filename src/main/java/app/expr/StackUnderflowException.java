package app.expr;

/** Thrown by BandData.pop()/peek() on an empty stack. */
public class StackUnderflowException extends RuntimeException {
	public StackUnderflowException() {
		super("stack underflow");
	}
}
