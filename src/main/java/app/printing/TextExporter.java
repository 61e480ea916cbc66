package app.printing;

public class TextExporter extends BaseExporter {
}
