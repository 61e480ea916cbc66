package app.expr;

public class ExprScanner {
}
