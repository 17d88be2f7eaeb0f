package utils;

/**
 * How the app was last started.
 */
public class LaunchState {

	/** The app restarted after a purchase was granted. */
	public static boolean launchedAfterPurchase;
}
