package theme;

/**
 * Colour values as text.
 */
public class ColorUtils {

	/** "#AARRGGBB", as Color.parseColor reads it. */
	public static String toHexString(int color) {
		return String.format("#%08X", color);
	}
}
