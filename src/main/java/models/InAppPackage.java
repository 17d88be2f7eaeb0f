package models;

/**
 * A paid image pack of the guide and whether the user bought it.
 */
public class InAppPackage {
	private int id;
	private String name;
	private boolean purchased;
	/** The pack's file name on the server without ".zip", its type (image, audio, free), size and text. */
	private String dbName;
	private String type;
	private double sizeMb;
	private String description;
	private boolean downloaded;
	private boolean selected;

	public InAppPackage(int id, String name, boolean purchased) {
		this.id = id;
		this.name = name;
		this.purchased = purchased;
	}

	public InAppPackage(int id, String name, boolean purchased, String dbName, String type, double sizeMb, String description, boolean downloaded) {
		this(id, name, purchased);
		this.dbName = dbName;
		this.type = type;
		this.sizeMb = sizeMb;
		this.description = description;
		this.downloaded = downloaded;
	}

	public String getDbName() {
		return dbName;
	}

	public String getType() {
		return type;
	}

	public double getSizeMb() {
		return sizeMb;
	}

	public String getDescription() {
		return description;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isPurchased() {
		return purchased;
	}
}
