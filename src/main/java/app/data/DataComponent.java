package app.data;

public class DataComponent extends ReportComponent implements BandData {
}
