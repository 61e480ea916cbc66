package report;

public class SqlSource {
}
