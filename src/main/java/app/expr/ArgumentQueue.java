package app.expr;

/**
 * The argument holder of decode(): LIFO, so the arguments popped last-first from the data stack
 * come back in text order.
 */
public class ArgumentQueue extends java.util.Stack {
}
