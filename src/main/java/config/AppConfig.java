package config;

/**
 * Run-time settings of the app: storage paths, language and sync state.
 */
public class AppConfig {

	/** 1 when the storage root could be prepared, 0 when it is unavailable. */
	public static int storageStatus;
	/** Folder under which the production database is extracted (country_guide/country_guide.db). */
	public static String storageRootPath;
	/** Folder of user.db and the extracted asset packs; ends with "/". */
	public static String appFilesPath;

	public static boolean languageUpdatePending;
	public static boolean versionUpdated;
	public static String selectedLanguage;

	/** Where the downloadable packs are served (a pack is its name + ".zip"). */
	public static String packBaseUrl = "http://www.sample-studio.example/packs/";

	public static boolean firebaseSynced;
	public static boolean edubankSynced;
	public static boolean isSyncingReviews;
}
