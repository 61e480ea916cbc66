package app.printing;

public class PptxExporter extends BaseExporter {
}
