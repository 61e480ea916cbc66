package app.printing;

public class ImageExporter extends BaseExporter {
}
