package app.state;

public class ReportState {
}
