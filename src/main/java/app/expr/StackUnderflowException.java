package app.expr;

public class StackUnderflowException extends RuntimeException {
}
