package model;

import java.util.Vector;

/**
 * The description of one dataset (one SQL set of a form): its id, the columns (ColumnInfo), the
 * SQL text and the dataset unit (dbid) it belongs to, plus the data given by the caller
 * (setDataSource).
 */
public class MetaColumnSet {
	private String sqlId;
	private String objectType;
	private String objectName;
	private String filter;
	private String sort;
	private String defaultName;
	private String loadTime;
	private Vector keys;
	private Vector columns;
	private boolean editing;
	private boolean postDeleteAll;
	private String dbid = "";
	private String sql = "";
	private String dataSource = "";

	public MetaColumnSet(String sqlId, String objectType, String objectName, String filter,
			String sort, String defaultName, String loadTime, Vector keys, Vector columns,
			boolean editing, boolean postDeleteAll) {
		this.sqlId = sqlId;
		this.objectType = objectType;
		this.objectName = objectName;
		this.filter = filter;
		this.sort = sort;
		this.defaultName = defaultName;
		this.loadTime = loadTime;
		this.keys = keys;
		this.columns = columns;
		this.editing = editing;
		this.postDeleteAll = postDeleteAll;
	}

	public String getSqlId() {
		return sqlId;
	}

	/** The columns, as ColumnInfo. */
	public Vector getColumns() {
		return columns;
	}

	/** 0-based index of the named column, -1 when there is none. */
	public int getColumnIndex(String name) {
		if (columns == null || name == null)
			return -1;
		for (int i = 0; i < columns.size(); i++) {
			if (name.equals(((ColumnInfo) columns.elementAt(i)).getName()))
				return i;
		}
		return -1;
	}

	/** The dataset unit (DatasetInfo key) of this set. */
	public String getDbid() {
		return dbid;
	}

	public void setDbid(String dbid) {
		this.dbid = dbid;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/** The data text given for this set (rows to be split), "" when none. */
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
}
