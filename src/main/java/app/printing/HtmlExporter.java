package app.printing;

public class HtmlExporter extends BaseExporter {
}
