package j2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.downloadProcess.DownloadService;

import config.AppConfig;
import helpers.UrlConstants;
import models.CategoryItem;
import model.HistoricalEvent;
import m2.Review;
import models.CategoryItem2;
import models.CrossPromoApp;
import models.RoutePoi;
import models.OutlookInfo;
import models.InAppPackage;
import models.LanguageWord;
import models.EntityItem;
import r2.PlaceCountListener;

/**
 * All data of the app: the guide's content in the production database
 * (country_guide/country_guide.db under the storage root) and the user's own data in user.db.
 */
public class DataManager {

	private static DataManager instance;
	private static SQLiteDatabase productionDb;
	private static SQLiteDatabase userDb;

	// The flags say which data the caller works on; every instance reaches both databases.
	public DataManager() {
	}

	public DataManager(boolean userData) {
	}

	public DataManager(boolean userData, boolean placesData) {
	}

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public static String productionDbPath() {
		return AppConfig.storageRootPath + "/country_guide/country_guide.db";
	}

	public static String userDbPath() {
		return AppConfig.appFilesPath + "user.db";
	}

	protected static synchronized SQLiteDatabase production() {
		if (productionDb == null || !productionDb.isOpen() || !productionDb.getPath().equals(productionDbPath())) {
			productionDb = SQLiteDatabase.openDatabase(productionDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return productionDb;
	}

	protected static synchronized SQLiteDatabase user() {
		if (userDb == null || !userDb.isOpen() || !userDb.getPath().equals(userDbPath())) {
			userDb = SQLiteDatabase.openOrCreateDatabase(userDbPath(), null);
		}
		return userDb;
	}

	private static boolean hasUserDb() {
		return AppConfig.appFilesPath != null && new File(userDbPath()).exists();
	}

	protected static ArrayList<String> strings(SQLiteDatabase db, String sql, String... args) {
		ArrayList<String> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		}
		return list;
	}

	protected static ArrayList<Map<String, Object>> rows(SQLiteDatabase db, String sql, String... args) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				Map<String, Object> row = new HashMap<>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER:
							row.put(c.getColumnName(i), c.getInt(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.put(c.getColumnName(i), c.getDouble(i));
							break;
						default:
							row.put(c.getColumnName(i), c.getString(i));
					}
				}
				list.add(row);
			}
		}
		return list;
	}

	// ---- Home: main categories, flyer, historical events, cross-promotion ----

	/** The guide's main categories, in display order, as cards of the given colour. */
	public ArrayList<CategoryItem> getMainCategories(int color) {
		ArrayList<CategoryItem> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT name, image, table_name, view_type FROM category ORDER BY display_order", null)) {
			while (c.moveToNext()) {
				list.add(new CategoryItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), color));
			}
		}
		return list;
	}

	/** The lines of the home screen's flyer. */
	public ArrayList<String> getFlyers() {
		return strings(production(), "SELECT text FROM flyer ORDER BY display_order");
	}

	/** The eras that group the historical events, in display order. */
	public ArrayList<String> getEventTitles() {
		return strings(production(), "SELECT era FROM historical_event GROUP BY era ORDER BY MIN(display_order)");
	}

	/** At most pageSize events of one era, in display order. */
	public ArrayList<HistoricalEvent> getEvents(String era, int pageSize) {
		ArrayList<HistoricalEvent> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT title, detail FROM historical_event WHERE era = ? ORDER BY display_order LIMIT ?",
				new String[]{era, String.valueOf(pageSize)})) {
			while (c.moveToNext()) {
				list.add(new HistoricalEvent(c.getString(0), c.getString(1)));
			}
		}
		return list;
	}

	/** The groups of the other apps, in display order. */
	public ArrayList<String> getCrossPromoTitles() {
		return strings(production(), "SELECT group_name FROM cross_promo_app GROUP BY group_name ORDER BY MIN(display_order)");
	}

	/** The other apps of one group, from the start-th on; their icons are in the server's category folder. */
	public ArrayList<CrossPromoApp> getCrossPromoApps(int start, String group) {
		ArrayList<CrossPromoApp> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT name, package_name, image FROM cross_promo_app WHERE group_name = ? ORDER BY display_order LIMIT -1 OFFSET ?",
				new String[]{group, String.valueOf(start)})) {
			while (c.moveToNext()) {
				list.add(new CrossPromoApp(c.getString(0), c.getString(1), UrlConstants.BASE_URL + "category/" + c.getString(2)));
			}
		}
		return list;
	}

	// ---- Install and update steps (splash) ----

	/** Adds the user tables that an older user.db lacks: runs user.sql (shipped in the assets), which made user.db. */
	public void upgradeUserDb() {
		SQLiteDatabase db = user();
		try (InputStream in = GlobalApplication.getInstance().getAssets().open("user.sql")) {
			Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";");
			while (statements.hasNext()) {
				String statement = statements.next();
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Brings an existing user.db to this version's tables. */
	public void migrateOnUpdate() {
		if (hasUserDb()) {
			upgradeUserDb();
		}
	}

	/** Drops the initial list, which syncInitialList writes again from the new content. */
	public void resetOnUpdate() {
		if (hasUserDb()) {
			user().delete("initial_list", null, null);
		}
	}

	/** Drops the database list, which syncDatabaseList writes again. */
	public void cleanOnUpdate() {
		if (hasUserDb()) {
			user().delete("database_list", null, null);
		}
	}

	/** Removes saved items that name no table. */
	public void repairOnUpdate() {
		if (hasUserDb()) {
			user().delete("favourite", "table_name IS NULL", null);
			user().delete("review", "table_name IS NULL", null);
		}
	}

	/** Marks the favourites for upload again, so the cloud copy follows the new content. */
	public void refreshOnUpdate() {
		if (hasUserDb()) {
			ContentValues values = new ContentValues();
			values.put("is_synced", 0);
			user().update("favourite", values, null, null);
		}
	}

	/** Language settings are rebuilt from the new content. */
	public void rebuildOnUpdate() {
		if (hasUserDb()) {
			user().delete("language_setting", null, null);
		}
	}

	/** Closes the production database before a new copy is extracted over it. */
	public void prepareProductionData() {
		synchronized (DataManager.class) {
			if (productionDb != null) {
				productionDb.close();
				productionDb = null;
			}
		}
	}

	/** Copies the languages into the user's language settings when it has none yet. */
	public void initSettings() {
		SQLiteDatabase db = user();
		if (strings(db, "SELECT COUNT(*) FROM language_setting").get(0).equals("0")) {
			try (Cursor c = production().rawQuery("SELECT id, code, value FROM language", null)) {
				while (c.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("id", c.getInt(0));
					values.put("code", c.getString(1));
					values.put("value", c.getString(2));
					db.insert("language_setting", null, values);
				}
			}
		}
	}

	/** A category renamed in the content keeps the user's favourites and reviews. */
	public void updatePlaceCategory(String oldTable, String newTable) {
		ContentValues values = new ContentValues();
		values.put("table_name", newTable);
		user().update("favourite", values, "table_name = ?", new String[]{oldTable});
		user().update("review", values, "table_name = ?", new String[]{oldTable});
	}

	public ArrayList<CategoryItem2> getAllLanguages() {
		return items(user(), "SELECT id, code, value, 0 FROM language_setting");
	}

	public void setLanguageValue(int id, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		production().update("language", values, "id = ?", new String[]{String.valueOf(id)});
	}

	public ArrayList<CategoryItem2> getLanguagePacks() {
		return items(production(), "SELECT id, code, value, version FROM language_pack");
	}

	private static ArrayList<CategoryItem2> items(SQLiteDatabase db, String sql) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				list.add(new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
			}
		}
		return list;
	}

	/**
	 * A pack needs a download when an older version of it was downloaded before.
	 */
	public boolean needsDownload(Context context, String code, String value, int version) {
		int downloaded = context.getSharedPreferences("myPref", Context.MODE_PRIVATE)
				.getInt("pack_version_" + code, version);
		return downloaded < version;
	}

	/** Starts the download of a language pack; DownloadService extracts it when done. */
	public void downloadPack(Context context, String code, String value) {
		int version = 1;
		for (CategoryItem2 pack : getLanguagePacks()) {
			if (pack.getCode().equals(code)) {
				version = pack.getVersion();
			}
		}
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("downloadingItemDbName", value);
		intent.putExtra("downloadingItemCode", code);
		intent.putExtra("downloadingItemVersion", version);
		intent.putExtra("isPackage", true);
		context.startService(intent);
	}

	public boolean isLanguageAvailable(String language) {
		return getAvailableLanguages().contains(language);
	}

	public ArrayList<String> getAvailableLanguages() {
		return strings(production(), "SELECT value FROM language WHERE value IS NOT NULL");
	}

	/** Keeps the base language chosen for the phrasebook. */
	public void applyBaseLanguage(String language) {
		if (language == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("key", "base_language");
		values.put("value", language);
		user().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getSelectedLanguage() {
		ArrayList<String> list = strings(user(), "SELECT value FROM settings WHERE key = ?", "base_language");
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<String> getInitialList() {
		return strings(production(), "SELECT name FROM initial_list");
	}

	public void saveInitialList(ArrayList<String> list) {
		saveNames("initial_list", list);
	}

	public List<String> getProductionDbList() {
		return strings(production(), "SELECT name FROM database_list");
	}

	public void syncDatabases(List<String> list) {
		saveNames("database_list", list);
	}

	private void saveNames(String table, List<String> names) {
		SQLiteDatabase db = user();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (String name : names) {
				ContentValues values = new ContentValues();
				values.put("name", name);
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- Sign-in, sign-out and sync ----

	/** Number of entries in all categories of the guide. */
	public int getPlaceCount() {
		int count = 0;
		for (String table : strings(production(), "SELECT table_name FROM category")) {
			count += Integer.parseInt(strings(production(), "SELECT COUNT(*) FROM " + table).get(0));
		}
		return count;
	}

	public void loadItemCount(PlaceCountListener listener) {
		int count;
		try {
			count = getPlaceCount();
		} catch (RuntimeException e) {
			e.printStackTrace();
			count = 0;
		}
		if (count > 0) {
			listener.onResult(count);
		} else {
			listener.onNoResult();
		}
	}

	/** Opens both databases anew, after their files were replaced. */
	public void refreshData() {
		prepareProductionData();
		synchronized (DataManager.class) {
			if (userDb != null) {
				userDb.close();
				userDb = null;
			}
		}
	}

	/** The user's favourites ("Edubank"), one map per row. */
	public ArrayList getEdubankRecords() {
		return rows(user(), "SELECT id, name, image, table_name, category, view_type FROM favourite");
	}

	/** The reviews that the user wrote. */
	public ArrayList getPrimaryReviews(String userId) {
		return rows(user(), "SELECT * FROM review WHERE user_id = ?", String.valueOf(userId));
	}

	/** The user's reviews that were not uploaded yet. */
	public ArrayList getSecondaryReviews(String userId) {
		return rows(user(), "SELECT * FROM review WHERE user_id = ? AND status = 0", String.valueOf(userId));
	}

	// ---- The user's reviews ----

	private static ArrayList<Review> reviews(String sql, String... args) {
		ArrayList<Review> list = new ArrayList<>();
		try (Cursor c = user().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				Review review = new Review();
				review.setTermId(c.getInt(c.getColumnIndexOrThrow("term_id")));
				review.setTableName(c.getString(c.getColumnIndexOrThrow("table_name")));
				review.setViewType(c.getString(c.getColumnIndexOrThrow("view_type")));
				review.setTermName(c.getString(c.getColumnIndexOrThrow("term_name")));
				review.setEntityInfo(c.getString(c.getColumnIndexOrThrow("entity_info")));
				review.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
				review.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
				review.setRating(c.getString(c.getColumnIndexOrThrow("rating")));
				review.setReviewText(c.getString(c.getColumnIndexOrThrow("review_text")));
				review.setReviewDate(c.getString(c.getColumnIndexOrThrow("review_date")));
				review.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
				review.setUnlocked(c.getInt(c.getColumnIndexOrThrow("unlocked")) == 1);
				list.add(review);
			}
		}
		return list;
	}

	/** The user's reviews of the entry with this id. */
	public ArrayList<Review> getUserReviews(String userId, int termId) {
		return reviews("SELECT * FROM review WHERE user_id = ? AND term_id = ?", String.valueOf(userId), String.valueOf(termId));
	}

	public ArrayList<Review> getUserReviews(String userId) {
		return reviews("SELECT * FROM review WHERE user_id = ?", String.valueOf(userId));
	}

	/** The user's reviews of places (the map_view categories). */
	public ArrayList<Review> getPlaceReviews(String userId) {
		return reviews("SELECT * FROM review WHERE user_id = ? AND view_type = 'map_view'", String.valueOf(userId));
	}

	private ContentValues reviewValues(Review review) {
		String viewType = review.getViewType();
		if (viewType == null && review.getTableName() != null) {
			// The entry's category tells which screen shows it.
			ArrayList<String> types = strings(production(), "SELECT view_type FROM category WHERE table_name = ?", review.getTableName());
			viewType = types.isEmpty() ? null : types.get(0);
		}
		ContentValues values = new ContentValues();
		values.put("term_id", review.getTermId());
		values.put("table_name", review.getTableName());
		values.put("view_type", viewType);
		values.put("term_name", review.getTermName());
		values.put("entity_info", review.getEntityInfo());
		values.put("user_id", review.getUserId());
		values.put("user_name", review.getUserName());
		values.put("rating", review.getRating());
		values.put("review_text", review.getReviewText());
		values.put("review_date", review.getReviewDate());
		values.put("status", review.getStatus());
		// The entry's own flag tells whether a user without premium may open it.
		values.put("unlocked", review.getTableName() != null && isUnlocked(review.getTermId(), review.getTableName()) ? 1 : 0);
		return values;
	}

	public void insertReview(Review review) {
		user().insert("review", null, reviewValues(review));
	}

	/** Replaces the user's stored review of the entry. */
	public void updateReview(Review review) {
		user().update("review", reviewValues(review), "user_id = ? AND term_id = ?", new String[]{String.valueOf(review.getUserId()), String.valueOf(review.getTermId())});
	}

	/** Stores the review, replacing the user's earlier review of the entry. */
	public void saveReview(Review review) {
		if (getUserReviews(review.getUserId(), review.getTermId()).isEmpty()) {
			insertReview(review);
		} else {
			updateReview(review);
		}
	}

	public void deleteReview(int termId, String userId) {
		user().delete("review", "user_id = ? AND term_id = ?", new String[]{String.valueOf(userId), String.valueOf(termId)});
	}

	/** The reviews written on this device by one account now belong to another (guest to e-mail account). */
	public void moveUserReviews(String oldUserId, String newUserId) {
		ContentValues values = new ContentValues();
		values.put("user_id", newUserId);
		user().update("review", values, "user_id = ?", new String[]{String.valueOf(oldUserId)});
	}

	public void clearUserData() {
		user().delete("favourite", null, null);
		user().delete("review", null, null);
	}

	// ---- Phrasebook and packs ----

	/**
	 * The phrasebook's word categories, named in that language where a name exists, else by their
	 * own name (so a table name such as "ld_word" gives the own names).
	 */
	public ArrayList<CategoryItem2> getCategories(String language) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT c.id, COALESCE(n.name, c.name), c.image FROM ld_category c"
				+ " LEFT JOIN ld_category_name n ON n.category_id = c.id AND lower(n.language) = lower(?) ORDER BY c.display_order",
				new String[]{String.valueOf(language)})) {
			while (c.moveToNext()) {
				list.add(new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), 1));
			}
		}
		return list;
	}

	/** The names of the phrasebook's word categories in that language. */
	public ArrayList<String> getCategoryNames(String language) {
		ArrayList<String> names = new ArrayList<>();
		for (CategoryItem2 category : getCategories(language)) {
			names.add(category.getName());
		}
		return names;
	}

	public String getLocalizedCategoryName(String language, String category) {
		ArrayList<String> list = strings(production(), "SELECT n.name FROM ld_category_name n JOIN ld_category c ON c.id = n.category_id"
				+ " WHERE lower(n.language) = lower(?) AND c.name = ?", String.valueOf(language), String.valueOf(category));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The screen texts of those keys in the chosen base language; keys without one are left out. */
	public HashMap getMessages(ArrayList keys) {
		HashMap<String, String> messages = new HashMap<>();
		String language = getSelectedLanguage();
		for (Object key : keys) {
			ArrayList<String> list = strings(production(), "SELECT value FROM ld_message WHERE key = ? AND lower(language) = lower(?)",
					String.valueOf(key), String.valueOf(language));
			if (!list.isEmpty()) {
				messages.put(String.valueOf(key), list.get(0));
			}
		}
		return messages;
	}

	/** When (millis, as text) a rewarded video last unlocked the table's entries, or null. */
	public String getVideoUnlockTime(String table) {
		ArrayList<String> list = strings(user(), "SELECT value FROM settings WHERE key = ?", "video_unlock_time_" + table);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The words of a category (by its own name) in the base language, of the listed categories. */
	public List getCategoryWords(String category, String language, ArrayList categoryIds) {
		return words(" WHERE c.name = ?", language, categoryIds, false, String.valueOf(category));
	}

	/** The Edubank's words in the base language, of the categories listed as " 3, 7 ". */
	public List getFavoriteWords(String language, String categoryIds) {
		ArrayList ids = new ArrayList();
		for (String id : categoryIds.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return words("", language, ids, true);
	}

	private List<LanguageWord> words(String where, String language, ArrayList categoryIds, boolean favouritesOnly, String... args) {
		ArrayList<String> favourites = strings(user(), "SELECT id FROM favourite WHERE table_name = ?", "ld_word");
		String[] params = new String[args.length + 1];
		params[0] = String.valueOf(language);
		System.arraycopy(args, 0, params, 1, args.length);
		List<LanguageWord> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT w.id, COALESCE(n.word, w.name), w.rendering, w.phonetic, w.audio, w.image, w.free, w.category_id"
				+ " FROM ld_word w JOIN ld_category c ON c.id = w.category_id"
				+ " LEFT JOIN ld_word_name n ON n.word_id = w.id AND lower(n.language) = lower(?)" + where + " ORDER BY w.id", params)) {
			while (c.moveToNext()) {
				boolean favourite = favourites.contains(String.valueOf(c.getInt(0)));
				if (categoryIds.contains(c.getInt(7)) && (favourite || !favouritesOnly)) {
					list.add(new LanguageWord(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
							c.getString(5), c.getInt(6) == 1, favourite));
				}
			}
		}
		return list;
	}

	/** Every downloadable pack; a free pack counts as bought. */
	public ArrayList<InAppPackage> getInAppPackages() {
		return packs("SELECT id, name, db_name, type, size_mb, description FROM in_app_package ORDER BY id");
	}

	/** The image packs (and the free ones) with whether each was downloaded already. */
	public ArrayList getImagePacks() {
		return packs("SELECT id, name, db_name, type, size_mb, description FROM in_app_package WHERE type IN ('image', 'free') ORDER BY id");
	}

	private ArrayList<InAppPackage> packs(String sql) {
		ArrayList<String> downloaded = strings(user(), "SELECT key FROM settings WHERE key LIKE 'pack_downloaded_%'");
		ArrayList<String> purchased = strings(user(), "SELECT key FROM settings WHERE key LIKE 'pack_purchased_%'");
		ArrayList<InAppPackage> list = new ArrayList<>();
		try (Cursor c = production().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				String dbName = c.getString(2);
				list.add(new InAppPackage(c.getInt(0), c.getString(1), "free".equals(c.getString(3)) || purchased.contains("pack_purchased_" + dbName),
						dbName, c.getString(3), c.getDouble(4), c.getString(5), downloaded.contains("pack_downloaded_" + dbName)));
			}
		}
		return list;
	}

	/** Records a pack as downloaded, once DownloadService has it. */
	public void markPackDownloaded(String dbName) {
		ContentValues values = new ContentValues();
		values.put("key", "pack_downloaded_" + dbName);
		values.put("value", "1");
		user().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Image packs can be downloaded when the storage is there to keep them. */
	public boolean isImageDownloadAllowed() {
		return AppConfig.storageStatus == 1;
	}

	// ---- Favourites ----

	public boolean isFavourite(int id, String table) {
		return !strings(user(), "SELECT id FROM favourite WHERE id = ? AND table_name = ?", String.valueOf(id), table).isEmpty();
	}

	public void saveFavourite(int id, String name, String image, String table, String category, String viewType, int synced) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("image", image);
		values.put("table_name", table);
		values.put("category", category);
		values.put("view_type", viewType);
		values.put("is_synced", synced);
		user().insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteFavourite(int id, String table) {
		user().delete("favourite", "id = ? AND table_name = ?", new String[]{String.valueOf(id), table});
	}

	/** Marks a favourite as stored in the cloud too. */
	public void markFavourite(int id, String table) {
		ContentValues values = new ContentValues();
		values.put("is_synced", 1);
		user().update("favourite", values, "id = ? AND table_name = ?", new String[]{String.valueOf(id), table});
	}

	/** The name of the category whose entries are in that table. */
	public String getCategory(String table) {
		ArrayList<String> list = strings(production(), "SELECT name FROM category WHERE table_name = ?", String.valueOf(table));
		return list.isEmpty() ? null : list.get(0);
	}

	// ---- The user's feedback kept in the cloud ----

	/** Sets the reviewer's name on the user's reviews of that entry. */
	public void updateFavouriteName(String termId, String name) {
		ContentValues values = new ContentValues();
		values.put("user_name", name);
		user().update("review", values, "term_id = ?", new String[]{termId});
	}

	/** Drops the reviews that came from (or went to) the cloud; the ones not uploaded yet stay. */
	public void clearUserFeedback() {
		user().delete("review", "status = 1", null);
	}

	/** Stores the user's reviews read from the cloud (maps of review columns) as uploaded ones. */
	public void saveUserFeedback(ArrayList list) {
		for (Object item : list) {
			Map<String, Object> row = (Map<String, Object>) item;
			ContentValues values = new ContentValues();
			for (String column : new String[]{"term_id", "table_name", "view_type", "term_name", "entity_info", "user_id",
					"user_name", "rating", "review_text", "review_date"}) {
				if (row.get(column) != null) {
					values.put(column, String.valueOf(row.get(column)));
				}
			}
			values.put("status", 1);
			user().insert("review", null, values);
		}
	}

	// ---- Contributions waiting for their upload ----

	public long savePendingContribution(String name, String collectionPath, long created, String data, String imagePath) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("collection_path", collectionPath);
		values.put("created", created);
		values.put("data", data);
		values.put("image_path", imagePath);
		return user().insert("pending_contribution", null, values);
	}

	public ArrayList<EntityItem> getPendingContributions() {
		ArrayList<EntityItem> list = new ArrayList<>();
		try (Cursor c = user().rawQuery("SELECT id, name FROM pending_contribution ORDER BY id", null)) {
			while (c.moveToNext()) {
				list.add(new EntityItem(c.getInt(0), c.getString(1)));
			}
		}
		return list;
	}

	/** The stored row of a pending contribution: collection_path, created, data, image_path; null when gone. */
	public Map<String, Object> getPendingContribution(int id) {
		try (Cursor c = user().rawQuery("SELECT collection_path, created, data, image_path FROM pending_contribution WHERE id = ?",
				new String[]{String.valueOf(id)})) {
			if (!c.moveToFirst()) {
				return null;
			}
			Map<String, Object> row = new HashMap<>();
			row.put("collection_path", c.getString(0));
			row.put("created", c.getLong(1));
			row.put("data", c.getString(2));
			row.put("image_path", c.getString(3));
			return row;
		}
	}

	public void deletePendingContribution(int id) {
		user().delete("pending_contribution", "id = ?", new String[]{String.valueOf(id)});
	}

	// ---- Places: sub-categories, cities, entries of a category, term details ----

	/** Entry columns that are the grids' own data, not fields of a term's detail. */
	private static final List<String> ENTRY_COLUMNS = java.util.Arrays.asList("id", "name", "image",
			"sub_category", "country", "click_data", "popularity", "is_new", "unlocked", "latitude", "longitude");

	/** ORDER BY of a sort type: 0 popularity, 1 name, 2 free entries first. */
	private static String orderBy(int sort) {
		switch (sort) {
			case 1:
				return " ORDER BY name COLLATE NOCASE";
			case 2:
				return " ORDER BY unlocked DESC, name COLLATE NOCASE";
			default:
				return " ORDER BY popularity DESC, name COLLATE NOCASE";
		}
	}

	/** The view type of the category whose entries are in that table. */
	private static String viewTypeOf(String table) {
		ArrayList<String> list = strings(production(), "SELECT view_type FROM category WHERE table_name = ? COLLATE NOCASE", String.valueOf(table));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The table of a category, by the category's name or its table's name. */
	private static String tableOf(String category) {
		ArrayList<String> list = strings(production(), "SELECT table_name FROM category WHERE name = ? COLLATE NOCASE OR table_name = ? COLLATE NOCASE",
				String.valueOf(category), String.valueOf(category));
		return list.isEmpty() ? category : list.get(0);
	}

	/** The tables of the entry categories (all but the phrasebook). */
	private static ArrayList<String> entryTables() {
		return strings(production(), "SELECT table_name FROM category WHERE view_type <> 'language_view' ORDER BY display_order");
	}

	/**
	 * The entries of one table, each with its table and view type, filtered by the given
	 * conditions and a name search (q), in the order of the sort type.
	 */
	private static ArrayList<CategoryItem2> entries(String table, StringBuilder where, ArrayList<String> args, String q, int sort) {
		if (q != null && q.trim().length() > 0) {
			where.append(" AND name LIKE ?");
			args.add("%" + q.trim() + "%");
		}
		String viewType = viewTypeOf(table);
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT id, name, image, unlocked, sub_category, is_new FROM " + table
				+ " WHERE 1 = 1" + where + orderBy(sort), args.toArray(new String[0]))) {
			while (c.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3));
				item.setTableName(table);
				item.setTableColumn(c.getString(4));
				item.setSubCategoryName(c.getString(4));
				item.setNew(c.getInt(5) == 1);
				item.setDetailViewType(viewType);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Entries of a table in the given sub-categories (all when null), with that click data and
	 * country when they are not empty.
	 */
	public ArrayList<CategoryItem2> getEntities(String table, ArrayList<String> subCategories, String clickData, String country, String q, int sort) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<>();
		if (subCategories != null) {
			where.append(" AND sub_category IN (");
			for (int i = 0; i < subCategories.size(); i++) {
				where.append(i == 0 ? "?" : ", ?");
				args.add(String.valueOf(subCategories.get(i)));
			}
			where.append(")");
		}
		if (clickData != null && clickData.length() > 0) {
			where.append(" AND click_data = ?");
			args.add(clickData);
		}
		if (country != null && country.length() > 0) {
			where.append(" AND country = ?");
			args.add(country);
		}
		return entries(table, where, args, q, sort);
	}

	/** Entries of a category's table in one country (the places of a city's country). */
	public ArrayList<CategoryItem2> getMapEntities(String category, String country, String table, String q, String unused, String detailViewType, int sort) {
		return getEntities(table, null, "", country, q, sort);
	}

	/** Entries of a category in one sub-category (city guide). */
	public ArrayList<CategoryItem2> getSubcategoryEntities(String category, String subCategory, String q, int sort) {
		return getEntities(tableOf(category), new ArrayList<>(java.util.Arrays.asList(subCategory)), "", "", q, sort);
	}

	/** Entries of every category in one sub-category with that click data (city guide). */
	public ArrayList<CategoryItem2> getEntitiesByFilter(String subCategory, String clickData, String q, int sort) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		for (String table : entryTables()) {
			list.addAll(getEntities(table, new ArrayList<>(java.util.Arrays.asList(subCategory)), clickData, "", q, sort));
		}
		return list;
	}

	/** Entries of every category in a city, in one sub-category when it is given (city guide). */
	public ArrayList<CategoryItem2> getCityEntities(String city, String subCategory, String q, int sort) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		for (String table : entryTables()) {
			list.addAll(getEntities(table, subCategory == null || subCategory.isEmpty() ? null
					: new ArrayList<>(java.util.Arrays.asList(subCategory)), "", city, q, sort));
		}
		return list;
	}

	/** Entries of every category in a city with that click data (city guide). */
	public ArrayList<CategoryItem2> getCityEntitiesByFilter(String city, String clickData, String q, int sort) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		for (String table : entryTables()) {
			list.addAll(getEntities(table, null, clickData, city, q, sort));
		}
		return list;
	}

	/** The entry was seen: it is no longer new. */
	public void markAsViewed(String table, int id) {
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		production().update(table, values, "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * One term with its fields: every column of its row that is not the grids' own data, by name,
	 * with the values at the same positions.
	 */
	public CategoryItem2 getTermDetail(int id, String table) {
		try (Cursor c = production().rawQuery("SELECT * FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
			if (!c.moveToFirst()) {
				return null;
			}
			CategoryItem2 item = new CategoryItem2(id, c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("image")), 1);
			item.setTableName(table);
			item.setDetailViewType(viewTypeOf(table));
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (!ENTRY_COLUMNS.contains(c.getColumnName(i)) && c.getString(i) != null) {
					item.getFieldNames().add(c.getColumnName(i));
					item.getFieldValues().add(c.getString(i));
				}
			}
			return item;
		}
	}

	/** A place's position: latitude and longitude, or null when the entry has none. */
	public double[] getPosition(int id, String table) {
		try (Cursor c = production().rawQuery("SELECT latitude, longitude FROM " + table + " WHERE id = ?", new String[]{String.valueOf(id)})) {
			return c.moveToFirst() && !c.isNull(0) ? new double[]{c.getDouble(0), c.getDouble(1)} : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The sub-categories of a table (with that click data when it is not empty); points are the
	 * count of new entries in each.
	 */
	public ArrayList<CategoryItem2> getSubCategories(String table, String clickData) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		String sql = "SELECT s.id, s.name, s.image, s.is_new, (SELECT COUNT(*) FROM " + table
				+ " e WHERE e.sub_category = s.name AND e.is_new = 1) FROM sub_category s WHERE s.table_name = ? COLLATE NOCASE";
		String[] args = clickData != null && clickData.length() > 0 ? new String[]{table, clickData} : new String[]{table};
		try (Cursor c = production().rawQuery(sql + (args.length > 1 ? " AND s.click_data = ?" : "") + " ORDER BY s.id", args)) {
			while (c.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), 1);
				item.setSubCategoryName(c.getString(1));
				item.setTableName(table);
				item.setNew(c.getInt(3) == 1);
				item.setPoints(c.getInt(4));
				list.add(item);
			}
		}
		return list;
	}

	/** Cities, each with its table; the city's name is its sub-category name. */
	private static ArrayList<CategoryItem2> cities(String where, String... args) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT id, name, image, table_name, country FROM city WHERE " + where + " ORDER BY name", args)) {
			while (c.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), 1);
				item.setSubCategoryName(c.getString(1));
				item.setTableName(c.getString(3));
				list.add(item);
			}
		}
		return list;
	}

	/** The cities of a country (all cities when no country is given) that hold that category. */
	public ArrayList<CategoryItem2> getCitiesByCountry(String category, String country) {
		return cities("table_name = ? COLLATE NOCASE AND (? = '' OR country = ?)", tableOf(category),
				country == null ? "" : country, country == null ? "" : country);
	}

	public ArrayList<CategoryItem2> getCitiesByClickData(String table, String clickData) {
		return cities("table_name = ? COLLATE NOCASE AND click_data = ?", String.valueOf(table), String.valueOf(clickData));
	}

	/** Cities of a category whose name holds q. */
	public ArrayList<CategoryItem2> searchCities(String category, String q) {
		return cities("table_name = ? COLLATE NOCASE AND name LIKE ?", tableOf(category), "%" + (q == null ? "" : q.trim()) + "%");
	}

	/** Countries of a category whose name holds q; each country is listed once, as a sub-category name. */
	public ArrayList<CategoryItem2> searchCountries(String category, String q) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		String table = tableOf(category);
		for (String country : strings(production(), "SELECT DISTINCT country FROM city WHERE table_name = ? COLLATE NOCASE AND country LIKE ? ORDER BY country",
				table, "%" + (q == null ? "" : q.trim()) + "%")) {
			CategoryItem2 item = new CategoryItem2(0, country, null, 1);
			item.setSubCategoryName(country);
			item.setTableName(table);
			list.add(item);
		}
		return list;
	}

	/** The user's favourites of a table (all of them when no table is given). */
	public ArrayList<CategoryItem2> getFavorites(String table) {
		return favourites("? = '' OR table_name = ?", table == null ? "" : table, table == null ? "" : table);
	}

	/** The user's favourites of a table in one category (city guide). */
	public ArrayList<CategoryItem2> getCityFavorites(String table, String category) {
		return favourites("table_name = ? AND category = ?", String.valueOf(table), String.valueOf(category));
	}

	private static ArrayList<CategoryItem2> favourites(String where, String... args) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		try (Cursor c = user().rawQuery("SELECT id, name, image, table_name, view_type FROM favourite WHERE " + where + " ORDER BY name", args)) {
			while (c.moveToNext()) {
				CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1), c.getString(2), 1);
				item.setTableName(c.getString(3));
				item.setDetailViewType(c.getString(4));
				list.add(item);
			}
		}
		return list;
	}

	// ---- Global search ----

	/** The categories that search looks through (the entry tables: map, list, food and route views), in display order. */
	public ArrayList<CategoryItem> getSubCategoryList() {
		ArrayList<CategoryItem> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT name, image, table_name, view_type FROM category WHERE view_type IN ('map_view', 'list_view', 'food_view', 'route_view') ORDER BY display_order", null)) {
			while (c.moveToNext()) {
				list.add(new CategoryItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), 0));
			}
		}
		return list;
	}

	/** "All" and the sub-categories of one category's table. */
	public ArrayList<String> getEntityNames(String table) {
		ArrayList<String> names = new ArrayList<>();
		names.add("All");
		if (table != null && !table.isEmpty()) {
			names.addAll(strings(production(), "SELECT DISTINCT sub_category FROM " + table + " WHERE sub_category IS NOT NULL ORDER BY sub_category"));
		}
		return names;
	}

	/**
	 * Entries of the categories (all, or the one whose display name is category) whose name starts with query;
	 * with suggestions, those whose name or description holds it anywhere. subCategory "All" takes every sub-category.
	 */
	public ArrayList<CategoryItem2> search(String query, String category, String subCategory, boolean suggestions, ArrayList categories) {
		return searchTables(query, category, subCategory, suggestions, categories, false);
	}

	/** As search, over the map categories only and any sub-category, at most limit entries. */
	public ArrayList<CategoryItem2> searchWithLimit(String query, String category, boolean suggestions, ArrayList categories, int limit) {
		return searchPaged(query, category, suggestions, categories, limit, 0);
	}

	/** As searchWithLimit, the limit entries from the offset-th on. */
	public ArrayList<CategoryItem2> searchPaged(String query, String category, boolean suggestions, ArrayList categories, int limit, int offset) {
		ArrayList<CategoryItem2> all = searchTables(query, category, "All", suggestions, categories, true);
		return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
	}

	private ArrayList<CategoryItem2> searchTables(String query, String category, String subCategory, boolean suggestions, ArrayList categories, boolean mapsOnly) {
		String q = query == null ? "" : query;
		ArrayList<CategoryItem2> results = new ArrayList<>();
		for (Object o : categories) {
			CategoryItem cat = (CategoryItem) o;
			if ((mapsOnly && !"map_view".equals(cat.getViewType()))
					|| !("All".equalsIgnoreCase(category) || AppUtils.formatText(cat.getName()).equalsIgnoreCase(category))) {
				continue;
			}
			String sql = "SELECT id, name, image, description, sub_category, unlocked, is_new FROM " + cat.getTableName()
					+ (suggestions ? " WHERE (name LIKE ? OR description LIKE ?)" : " WHERE name LIKE ?");
			ArrayList<String> args = new ArrayList<>();
			args.add(suggestions ? "%" + q + "%" : q + "%");
			if (suggestions) {
				args.add("%" + q + "%");
			}
			if (subCategory != null && !"All".equalsIgnoreCase(subCategory)) {
				sql += " AND sub_category = ?";
				args.add(subCategory);
			}
			try (Cursor c = production().rawQuery(sql + " ORDER BY name", args.toArray(new String[0]))) {
				while (c.moveToNext()) {
					CategoryItem2 item = new CategoryItem2(c.getInt(0), c.getString(1), 0, null, null, cat.getTableName(), c.getString(3), c.getInt(5), c.getInt(6));
					item.setImage(c.getString(2));
					item.setDetailViewType(cat.getViewType());
					item.setCatName(cat.getName());
					item.setCaption(cat.getName());
					item.setSubtitle(c.getString(4));
					results.add(item);
				}
			}
		}
		return results;
	}

	// ---- Outlook ----

	/** The outlook's tab titles, in display order. */
	public ArrayList<String> getOutlookItems() {
		return strings(production(), "SELECT title FROM outlook_tab ORDER BY display_order");
	}

	/** The rows of one outlook tab: titles, descriptions and background colours (ARGB). */
	public OutlookInfo getOutlookInfo(String title) {
		OutlookInfo info = new OutlookInfo();
		try (Cursor c = production().rawQuery("SELECT i.title, i.description, i.color FROM outlook_item i JOIN outlook_tab t ON t.id = i.tab_id WHERE t.title = ? ORDER BY i.id", new String[]{title})) {
			while (c.moveToNext()) {
				info.getTitles().add(c.getString(0));
				info.getDescriptions().add(c.getString(1));
				info.getColors().add(Color.parseColor(c.getString(2)));
			}
		}
		return info;
	}

	public void clearSyncData() {
		ContentValues values = new ContentValues();
		values.put("is_synced", 0);
		user().update("favourite", values, null, null);
	}

	// ---- Near-by map and walking routes ----

	/** The categories shown on the near-by map (map_view): name and table, which names the marker icon. */
	public ArrayList<CategoryItem> getPlaceCategories() {
		ArrayList<CategoryItem> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT name, table_name FROM category WHERE view_type = ? ORDER BY display_order",
				new String[]{"map_view"})) {
			while (c.moveToNext()) {
				list.add(new CategoryItem(c.getString(0), c.getString(1)));
			}
		}
		return list;
	}

	/**
	 * The places of those categories between the two latitudes and the two longitudes. Places at
	 * one position come as one place (the first by id) carrying the count of items there.
	 */
	public ArrayList<CategoryItem2> getPlacesInBounds(ArrayList<CategoryItem> categories, float lat1, float lat2, float lngRight, float lngLeft) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		for (CategoryItem category : categories) {
			String table = category.getImage();
			try (Cursor c = production().rawQuery("SELECT MIN(id), name, COUNT(*), latitude, longitude, description FROM " + table
					+ " WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ? GROUP BY latitude, longitude",
					new String[]{String.valueOf(Math.min(lat1, lat2)), String.valueOf(Math.max(lat1, lat2)),
							String.valueOf(Math.min(lngLeft, lngRight)), String.valueOf(Math.max(lngLeft, lngRight))})) {
				while (c.moveToNext()) {
					list.add(new CategoryItem2(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), table, c.getString(5), 0, 0));
				}
			}
		}
		return list;
	}

	/** Every item of those categories at the place's position. */
	public ArrayList<CategoryItem2> getPlacesAt(CategoryItem2 place, ArrayList<CategoryItem> categories) {
		ArrayList<CategoryItem2> list = new ArrayList<>();
		for (CategoryItem category : categories) {
			String table = category.getImage();
			try (Cursor c = production().rawQuery("SELECT id, name, latitude, longitude, description FROM " + table
					+ " WHERE ABS(latitude - ?) < 1e-7 AND ABS(longitude - ?) < 1e-7 ORDER BY name",
					new String[]{String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude())})) {
				while (c.moveToNext()) {
					list.add(new CategoryItem2(c.getInt(0), c.getString(1), 1, c.getString(2), c.getString(3), table, c.getString(4), 0, 0));
				}
			}
		}
		return list;
	}

	/** True when the entry is free to open (its unlocked flag is 1). */
	public boolean isUnlocked(int termId, String table) {
		ArrayList<String> list = strings(production(), "SELECT unlocked FROM " + table + " WHERE id = ?", String.valueOf(termId));
		return !list.isEmpty() && "1".equals(list.get(0));
	}

	/** The table of the first category of that view type. */
	public String getTableName(String viewType) {
		ArrayList<String> list = strings(production(), "SELECT table_name FROM category WHERE view_type = ? ORDER BY display_order LIMIT 1", viewType);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The points of a walking route, by the route's name, in walking order. */
	public List<RoutePoi> getRoutePois(String routeName) {
		List<RoutePoi> list = new ArrayList<>();
		try (Cursor c = production().rawQuery("SELECT name, short_description, long_description, latitude, longitude FROM route_poi"
				+ " WHERE route_name = ? ORDER BY display_order", new String[]{String.valueOf(routeName)})) {
			while (c.moveToNext()) {
				list.add(new RoutePoi(c.getString(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4), Boolean.TRUE));
			}
		}
		return list;
	}
}
