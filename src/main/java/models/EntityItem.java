package models;

/**
 * A row of a list: its id and name (a contribution waiting for its upload).
 */
public class EntityItem {
	private final int id;
	private final String name;

	public EntityItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
