package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import com.seltavik.cg.TestHost;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void freshInstallPreparesDataAndOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent next = TestHost.settle(app, 100);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isAppFirstLaunchOrUpdate", false));
		assertTrue(new File(AppConfig.appFilesPath + "user.db").exists());
		assertTrue(new File(AppConfig.storageRootPath + "/country_guide/country_guide.db").exists());
		assertTrue(new File(AppConfig.appFilesPath + "images").isDirectory());
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("fcm_token_generated_new", false));
	}
}
