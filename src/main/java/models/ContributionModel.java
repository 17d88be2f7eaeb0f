/*
 * Holds one contribution's fields as its setters fill them, and turns them into a map of
 * snake_case document keys through toMap. Only name and imagePath can be read back; every other
 * field is only read inside toMap. toMap leaves out each field that is still null, so a
 * contribution that never set, say, a category has no "category" key at all.
 */
package models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's contribution (a recipe, a word...), as stored in the cloud and, while it waits for
 * its upload, on the device.
 */
public class ContributionModel {
	private String name;
	private String contributorName;
	private String imageName;
	/**
	 * The local file path of the photo; toMap never writes it, and the map carries only
	 * image_name.
	 */
	private String imagePath;
	/**
	 * A primitive that defaults to 0, which toMap treats as unset.
	 */
	private int servings;
	private String cookingTime;
	private List<String> ingredients;
	private String preparationSteps;
	private String tableName;
	private String createdDate;
	private String appName;
	private String appId;
	private String category;
	private String primaryAppName;
	private String secondaryAppName;
	private String detail;
	private String location;
	/**
	 * Boxed so that it stays null, and out of the map, until setStatus is called.
	 */
	private Integer status;
	private String source;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContributorName(String contributorName) {
		this.contributorName = contributorName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setServings(int servings) {
		this.servings = servings;
	}

	public void setCookingTime(String cookingTime) {
		this.cookingTime = cookingTime;
	}

	public void setIngredients(List<String> ingredients) {
		this.ingredients = ingredients;
	}

	public void setPreparationSteps(String preparationSteps) {
		this.preparationSteps = preparationSteps;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPrimaryAppName(String primaryAppName) {
		this.primaryAppName = primaryAppName;
	}

	public void setSecondaryAppName(String secondaryAppName) {
		this.secondaryAppName = secondaryAppName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/** A place's position as "lat,lng". */
	public void setLocation(String location) {
		this.location = location;
	}

	/** 0 while the contribution waits for review. */
	public void setStatus(int status) {
		this.status = status;
	}

	/** The screen it came from, e.g. "nearby". */
	public void setSource(String source) {
		this.source = source;
	}

	/** The document fields; unset ones are left out. */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		put(map, "name", name);
		put(map, "contributor_name", contributorName);
		put(map, "image_name", imageName);
		// Zero servings becomes null so that the key is dropped: 4 gives "servings"=4, and 0 gives
		// no key.
		put(map, "servings", servings == 0 ? null : servings);
		put(map, "cooking_time", cookingTime);
		put(map, "ingredients", ingredients);
		put(map, "preparation_steps", preparationSteps);
		put(map, "table_name", tableName);
		put(map, "created_date", createdDate);
		put(map, "app_name", appName);
		put(map, "app_id", appId);
		put(map, "category", category);
		put(map, "primary_app_name", primaryAppName);
		put(map, "secondary_app_name", secondaryAppName);
		put(map, "detail", detail);
		put(map, "location", location);
		put(map, "status", status);
		put(map, "source", source);
		return map;
	}

	/**
	 * Skips null values, so the map holds only keys that have a value.
	 */
	private static void put(Map<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
