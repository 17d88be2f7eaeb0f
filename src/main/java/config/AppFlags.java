package config;

/**
 * Build-time switches of the product.
 */
public class AppFlags {

	/** True for the places-only edition of the guide. */
	public static Boolean placesOnly = false;
	/** Reviews are read from the primary (own) source rather than the secondary one. */
	public static boolean primaryReviewSource = true;
	/** Detail screens take their title from the table (flora, fauna) rather than the sub-category. */
	public static boolean useTableTitle;
}
