package app.util;

public class ValueFormat {
}
