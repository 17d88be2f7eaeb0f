/*
 * Immutable record of an app entry that turns into a string-keyed map for storage.
 */
package models;

import java.util.HashMap;
import java.util.Map;

/**
 * An app of the publisher, as stored under a user's app_collection.
 */
public class AppInfo {
	private final String id;
	private final String name;
	private final String packageName;
	private final String extra;

	public AppInfo(String id, String name, String packageName, String extra) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.extra = extra;
	}

	/**
	 * Returns a new map on each call with four keys: app_id, app_name, package_name and extra.
	 * Null fields are put as null values, not left out.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("app_id", id);
		map.put("app_name", name);
		map.put("package_name", packageName);
		map.put("extra", extra);
		return map;
	}
}
