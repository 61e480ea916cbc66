package app.data;

public class ReportComponent extends ReportContainer {
}
