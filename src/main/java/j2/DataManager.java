package j2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seltavik.cg.downloadProcess.DownloadService;

import config.AppConfig;
import models.CategoryItem2;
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
		if (productionDb == null || !productionDb.isOpen()) {
			productionDb = SQLiteDatabase.openDatabase(productionDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return productionDb;
	}

	protected static synchronized SQLiteDatabase user() {
		if (userDb == null || !userDb.isOpen()) {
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

	// ---- Install and update steps (splash) ----

	/** Adds the user tables that an older user.db lacks. */
	public void upgradeUserDb() {
		SQLiteDatabase db = user();
		for (String table : USER_TABLES) {
			db.execSQL(table);
		}
	}

	private static final String[] USER_TABLES = {
			"CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)",
			"CREATE TABLE IF NOT EXISTS language_setting (id INTEGER PRIMARY KEY, code TEXT, value TEXT)",
			"CREATE TABLE IF NOT EXISTS initial_list (name TEXT)",
			"CREATE TABLE IF NOT EXISTS database_list (name TEXT)",
			"CREATE TABLE IF NOT EXISTS favourite (id INTEGER, name TEXT, image TEXT, table_name TEXT, category TEXT, view_type TEXT, is_synced INTEGER DEFAULT 0, PRIMARY KEY (id, table_name))",
			"CREATE TABLE IF NOT EXISTS review (term_id INTEGER, table_name TEXT, view_type TEXT, term_name TEXT, entity_info TEXT, user_id TEXT, user_name TEXT, rating TEXT, review_text TEXT, review_date TEXT, status INTEGER DEFAULT 0, unlocked INTEGER DEFAULT 0)"
	};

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

	public void clearUserData() {
		user().delete("favourite", null, null);
		user().delete("review", null, null);
	}

	public void clearSyncData() {
		ContentValues values = new ContentValues();
		values.put("is_synced", 0);
		user().update("favourite", values, null, null);
	}
}
