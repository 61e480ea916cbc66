package app.error;

public class ReportException extends Exception {
}
