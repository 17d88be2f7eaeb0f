/*
 * Keeps one shared instance that prints events to standard output, formatted as "Analytics : event
 * param=value".
 */
package helpers;

import android.content.Context;

/**
 * Records the app's usage events: they are printed.
 */
public class Analytics {

	private static Analytics instance;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls get the same
	 * object; context is not used.
	 */
	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public synchronized void logEvent(String event, String param, String value) {
		// A null argument prints as "null"; for example, ("screen_view", "screen", null) prints
		// "Analytics : screen_view screen=null".
		System.out.println("Analytics : " + event + " " + param + "=" + value);
	}

	public synchronized void logEvent(String event) {
		System.out.println("Analytics : " + event);
	}
}
