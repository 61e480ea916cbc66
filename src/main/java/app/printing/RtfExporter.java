package app.printing;

public class RtfExporter extends BaseExporter {
}
