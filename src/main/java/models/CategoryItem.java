package models;

/**
 * A category shown in the section lists: its name and image.
 */
public class CategoryItem {
	private String name;
	private String image;

	public CategoryItem(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	// A main category of the home screen: its table, view type and card colour.
	private String tableName;
	private String viewType;
	private int color;

	public CategoryItem(String name, String image, String tableName, String viewType, int color) {
		this(name, image);
		this.tableName = tableName;
		this.viewType = viewType;
		this.color = color;
	}

	public String getTableName() {
		return tableName;
	}

	public String getViewType() {
		return viewType;
	}

	public int getColor() {
		return color;
	}

	/** No category of this guide carries a flag or a second name. */
	public String getFlagImage() {
		return null;
	}

	public String getOtherName() {
		return null;
	}
}
