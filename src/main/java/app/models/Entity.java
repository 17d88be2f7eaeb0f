package app.models;

/**
 * An entry shown on a card: its name and its image file name. Rows of the guide's lists
 * (models.CategoryItem2) are entities too.
 */
public class Entity {
	private String name;
	private String image;

	public Entity(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/** The kind of entry; a subclass that has one says it (a place: its table). */
	public String getType() {
		return null;
	}
}
