package com.seltavik.cg.application;

import android.app.Application;

/**
 * The app's Application: gives static access to the application context.
 */
public class GlobalApplication extends Application {

	private static GlobalApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GlobalApplication getInstance() {
		return instance;
	}

	/**
	 * The theme the user picked in the settings (SYSTEMDEFAULT is one of DARKMODE, LIGHTMODE,
	 * SYSTEMDEFAULT).
	 */
	public boolean isDarkTheme() {
		return "DARKMODE".equals(getSharedPreferences("myPref", MODE_PRIVATE)
				.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT"));
	}
}
