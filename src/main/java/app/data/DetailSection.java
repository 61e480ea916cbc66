package app.data;

public class DetailSection extends ReportComponent implements BandData {
}
