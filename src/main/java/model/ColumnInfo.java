package model;

/**
 * One column of a dataset (MetaColumnSet): id, name, type ("string", "BLOB"...), text and an
 * extra attribute.
 */
public class ColumnInfo {
	private String id;
	private String name;
	private String type;
	private String text;
	private String extra;

	public ColumnInfo(String id, String name, String type, String text, String extra) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.text = text;
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
