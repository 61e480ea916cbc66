package app.data;

public class ReportRuntime {
}
