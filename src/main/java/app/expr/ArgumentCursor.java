package app.expr;

public class ArgumentCursor {
}
