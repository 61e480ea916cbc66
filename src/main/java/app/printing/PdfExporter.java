package app.printing;

public class PdfExporter extends BaseExporter {
}
