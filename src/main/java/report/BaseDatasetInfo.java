package report;

public class BaseDatasetInfo extends DatasetInfo {
}
