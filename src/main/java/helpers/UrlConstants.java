package helpers;

/**
 * The server the category images come from (its "category/" folder); a setting, so runs and tests
 * can point it at a local server.
 */
public class UrlConstants {
	/** The server root, ending in "/". */
	public static String BASE_URL = "http://www.sample-studio.example/";
}
