package app.printing;

public class HmlExporter extends BaseExporter {
}
