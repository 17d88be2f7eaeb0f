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
	/** Base folder of the local media (images/, audios/); the same as appFilesPath. */
	public static String basePath;
	/** Folder of the downloaded images (category/ holds the category and app icons); the same as appFilesPath. */
	public static String storagePath;
	/** Whether this app is the publisher's primary app (contributions name it as primary or secondary). */
	public static boolean isPrimaryApp = true;
	/** The Lite edition (no contributions' app names, no category picker on the near-by map). */
	public static boolean isLite = false;
	/** The paid Pro edition. */
	public static boolean isPro = false;
	/** The share button asks for the storage permissions once per run. */
	public static boolean permissionPromptAllowed = true;

	public static boolean languageUpdatePending;
	public static boolean versionUpdated;
	public static String selectedLanguage;

	/** Where the downloadable packs are served (a pack is its name + ".zip"). */
	public static String packBaseUrl = "http://www.sample-studio.example/packs/";
	/** The Directions web service the route screens ask for a route ("json?..." follows). */
	public static String directionsBaseUrl = "https://maps.googleapis.com/maps/api/directions/";
	/** The news screen's RSS feed. */
	public static String newsFeedUrl = "https://feeds.bbci.co.uk/news/world/europe/rss.xml";

	public static boolean firebaseSynced;
	public static boolean edubankSynced;
	public static boolean isSyncingReviews;

	/** Editions of the guide: a city guide (entries by city), a nature guide (flora, fauna). */
	public static boolean isCityGuide;
	public static boolean isNatureGuide;
	/** Phone layouts: cards are CardViews sized from the given height, with their images from the server or storage. */
	public static boolean PHONE_MODE_LAYOUT = true;
	/** The sub-category screen lists the cities or countries of a category, with a search box. */
	public static boolean countryListMode;
	/** No image-pack purchase prompt. */
	public static boolean inAppDisabled;
	/** Image packs cannot be downloaded in this edition (the pack dialog only lists them). */
	public static boolean downloadDisabled;
	/** Sub-category cards use the category or country card layout. */
	public static Boolean categoryMode = false;
	/** The table a places-only edition keeps its reviews under. */
	public static String defaultTableName = "Places_To_Visit";
	/** Test builds keep every review under the "places" section. */
	public static boolean debugMode;
}
