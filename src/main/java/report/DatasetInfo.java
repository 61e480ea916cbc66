package report;

/**
 * A dataset unit of a form: its id (dbid), its type ("UDS" for a BaseDatasetInfo, otherwise a
 * database), the database charset or connector, and the data source name (or data text) given
 * by the caller.
 */
public class DatasetInfo {
	private String dbid;
	private String type;
	private String dbCharset;
	private String dataSource;

	public DatasetInfo(String dbid, String type, String dbCharset, String dataSource) {
		this.dbid = dbid;
		this.type = type;
		this.dbCharset = dbCharset;
		this.dataSource = dataSource;
	}

	public String getDbid() {
		return dbid;
	}

	public String getType() {
		return type;
	}

	public String getDbCharset() {
		return dbCharset;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
}
