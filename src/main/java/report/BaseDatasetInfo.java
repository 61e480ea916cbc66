package report;

/**
 * A "UDS" dataset unit: data that comes from a URL (source type "Servlet", "XPlatform(Ajax)"...)
 * or from the caller, with its own row and column delimiters and trim flag ("YES").
 */
public class BaseDatasetInfo extends DatasetInfo {
	private String sourceType;
	private String url;
	private String columnString;
	private String rowDelimiter;
	private String columnDelimiter;
	private String trim;
	private String parameter = "";

	public BaseDatasetInfo(String dbid, String dbCharset, String dataSource, String sourceType,
			String url, String columnString, String rowDelimiter, String columnDelimiter,
			String trim) {
		super(dbid, "UDS", dbCharset, dataSource);
		this.sourceType = sourceType;
		this.url = url;
		this.columnString = columnString;
		this.rowDelimiter = rowDelimiter;
		this.columnDelimiter = columnDelimiter;
		this.trim = trim;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getUrl() {
		return url;
	}

	public String getColumnString() {
		return columnString;
	}

	/** The row delimiter, or null for the viewer's default. */
	public String getRowDelimiter() {
		return rowDelimiter;
	}

	/** The column delimiter, or null for the viewer's default. */
	public String getColumnDelimiter() {
		return columnDelimiter;
	}

	/** "YES" trims the values; may be null. */
	public String getTrim() {
		return trim;
	}

	/** The request parameters sent to the source URL. */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
