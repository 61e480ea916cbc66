package report;

public class DatasetInfo {
}
