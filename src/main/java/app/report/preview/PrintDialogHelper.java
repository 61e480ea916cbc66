package app.report.preview;

public class PrintDialogHelper {
}
