package app.expr;

public class ArgumentQueue extends java.util.Stack {
}
