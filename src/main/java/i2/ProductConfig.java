package i2;

/**
 * What this product ships: its languages and the data packs in its assets.
 */
public class ProductConfig {

	/** False: the phrasebook offers several base languages. */
	public static boolean singleLanguage = false;
	/** Zipped production databases in the assets; each holds country_guide/country_guide.db. */
	public static String[] productionDbFiles = {"country_guide.zip"};
	/** Zipped asset packs, each extracted to a folder named after it ("images.zip" gives images/). */
	public static String[] assetZipFiles = {"images.zip"};
}
