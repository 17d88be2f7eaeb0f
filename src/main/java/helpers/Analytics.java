package helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the app's usage events. Events are kept for this process and printed.
 */
public class Analytics {

	private static Analytics instance;
	private final List<String> events = new ArrayList<>();

	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public synchronized void logEvent(String event, String param, String value) {
		String entry = event + " " + param + "=" + value;
		events.add(entry);
		System.out.println("Analytics : " + entry);
	}

	public synchronized void logEvent(String event) {
		events.add(event);
		System.out.println("Analytics : " + event);
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<>(events);
	}
}
