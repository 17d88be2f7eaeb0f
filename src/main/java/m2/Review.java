package m2;

import android.net.Uri;

/**
 * A review of a guide entry: the user's own (stored in user.db's review table) or another user's
 * (read from the entry's user_list in the cloud, with the reviewer's name and photo).
 */
public class Review {
	private int termId;
	private String tableName;
	private String viewType;
	private String termName;
	private String entityInfo;
	private String userId;
	private String userName;
	private Uri userImage;
	private String rating;
	private String reviewText;
	private String reviewDate;
	private int status;
	private boolean unlocked;

	public Review() {
	}

	/** Another user's review of the entry. */
	public Review(String userName, Uri userImage, String rating, String reviewText, String reviewDate) {
		this.userName = userName;
		this.userImage = userImage;
		this.rating = rating;
		this.reviewText = reviewText;
		this.reviewDate = reviewDate;
	}

	public int getTermId() {
		return termId;
	}

	public void setTermId(int termId) {
		this.termId = termId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	/** The entry's image name. */
	public String getEntityInfo() {
		return entityInfo;
	}

	public void setEntityInfo(String entityInfo) {
		this.entityInfo = entityInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Uri getUserImage() {
		return userImage;
	}

	/** The rating as text, e.g. "4.0". */
	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	/** The text as stored: a single quote is doubled. */
	public String getReviewText() {
		return reviewText;
	}

	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	/** 1 once the review is in the cloud. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Opened without premium (unlocked by a video). */
	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public void clear() {
		termId = 0;
		tableName = null;
		viewType = null;
		termName = null;
		entityInfo = null;
		userId = null;
		userName = null;
		userImage = null;
		rating = null;
		reviewText = null;
		reviewDate = null;
		status = 0;
		unlocked = false;
	}
}
