package models;

/**
 * A row of a settings list: a language or a language pack (id, code, value, version).
 */
public class CategoryItem2 {
	private int id;
	private String code;
	private String value;
	private int version;

	public CategoryItem2(int id, String code, String value, int version) {
		this.id = id;
		this.code = code;
		this.value = value;
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public int getVersion() {
		return version;
	}
}
