package app.printing;

public class ExcelExporter extends BaseExporter {
}
