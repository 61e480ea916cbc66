package app.error;

/** A failure while making a report (e.g. a refused form request). */
public class ReportException extends Exception {
	public ReportException(String message) {
		super(message);
	}
}
