package config;

/**
 * Flags of the build.
 */
public class BuildFlags {

	/** True in a debug build. */
	public static boolean debug = false;
}
