package defs;

public interface ExprDefs {
}
