package app.svg;

public class SvgStreamWriter {
}
