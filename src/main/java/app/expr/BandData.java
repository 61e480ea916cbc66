package app.expr;

public class BandData extends java.util.Stack {
}
