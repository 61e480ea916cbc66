package app.printing;

public class HwpExporter extends BaseExporter {
}
