package app.util;

public class PaperSize {
}
