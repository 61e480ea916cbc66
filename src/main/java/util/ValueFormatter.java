package util;

public class ValueFormatter {
}
