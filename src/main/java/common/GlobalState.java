package common;

/**
 * Process-wide state that is lost when the process dies.
 */
public class GlobalState {

	/** 1 once the app's paths are set up in this process, 0 otherwise. */
	public static int initState;
	public static boolean edubankSynced;
}
