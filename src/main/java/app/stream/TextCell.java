package app.stream;

public class TextCell {
}
