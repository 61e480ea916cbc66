package app.printing;

public class DocxExporter extends BaseExporter {
}
