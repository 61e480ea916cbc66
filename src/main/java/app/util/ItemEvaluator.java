package app.util;

public class ItemEvaluator {
}
