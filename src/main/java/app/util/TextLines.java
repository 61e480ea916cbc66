package app.util;

public class TextLines {
}
