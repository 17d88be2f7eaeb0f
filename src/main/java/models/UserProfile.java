package models;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in user's profile, as stored under user_detail/{uid}/profile.
 */
public class UserProfile {
	private String uid;
	private String name;
	private String email;
	private String photoUrl;
	private Map<String, Object> favourite;
	private Map<String, Object> review;

	public UserProfile(String uid, String name, String email, String photoUrl) {
		this.uid = uid;
		this.name = name;
		this.email = email;
		this.photoUrl = photoUrl;
	}

	/** A favourite of the user, as stored in its favourite_collection: the entry and the app. */
	public UserProfile(int termId, String name, String table, String image, String appId, String city) {
		favourite = new HashMap<>();
		favourite.put("id", termId);
		favourite.put("name", name);
		favourite.put("table_name", table);
		favourite.put("image", image);
		favourite.put("app_id", appId);
		favourite.put("city", city);
	}

	/** The user's review of an entry, as stored in the user's review_collection. */
	public UserProfile(int termId, String entityName, String tableName, String entityInfo, double rating, String reviewText,
					   String reviewDate, String appId, String appName, String imageUrl) {
		review = new HashMap<>();
		review.put("entity_id", termId);
		review.put("entity_name", entityName);
		review.put("table_name", tableName);
		review.put("entity_info", entityInfo);
		review.put("entity_rating", rating);
		review.put("entity_feedback", reviewText);
		review.put("entity_rate_timeStamp", reviewDate);
		review.put("app_id", appId);
		review.put("app_name", appName);
		review.put("user_image_url", imageUrl);
	}

	/** The same review as an entry of the reviewed entity's user_list, under the reviewer. */
	public UserProfile(double rating, String reviewText, String reviewDate, String appId, String appName, String userId,
					   String userName, String imageUrl) {
		review = new HashMap<>();
		review.put("entity_rating", rating);
		review.put("entity_feedback", reviewText);
		review.put("entity_rate_timeStamp", reviewDate);
		review.put("app_id", appId);
		review.put("app_name", appName);
		review.put("user_id", userId);
		review.put("user_name", userName);
		review.put("user_image_url", imageUrl);
	}

	public Map<String, Object> toReviewMap() {
		return new HashMap<>(review);
	}

	public Map<String, Object> toUserListMap() {
		return new HashMap<>(review);
	}

	public Map<String, Object> toMap() {
		if (favourite != null) {
			return new HashMap<>(favourite);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("uid", uid);
		map.put("name", name);
		map.put("email", email);
		map.put("photo_url", photoUrl);
		return map;
	}
}
