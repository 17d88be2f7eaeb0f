package models;

/**
 * Another app of the publisher, shown in the cross-promotion list: its name, store package and
 * icon address.
 */
public class CrossPromoApp {
	private String name;
	private String packageName;
	private String imageUrl;

	public CrossPromoApp(String name, String packageName, String imageUrl) {
		this.name = name;
		this.packageName = packageName;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
