package utils;

/**
 * State of the running app that the screens share.
 */
public class AppState {

	/** The image-pack purchase prompt may still be shown in this run; cleared once it is shown. */
	public static boolean inAppDialogPending = true;
}
