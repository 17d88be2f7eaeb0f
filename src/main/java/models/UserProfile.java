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

	public UserProfile(String uid, String name, String email, String photoUrl) {
		this.uid = uid;
		this.name = name;
		this.email = email;
		this.photoUrl = photoUrl;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("uid", uid);
		map.put("name", name);
		map.put("email", email);
		map.put("photo_url", photoUrl);
		return map;
	}
}
