package app.data;

public class ChartBuilder extends ReportContainer {
}
