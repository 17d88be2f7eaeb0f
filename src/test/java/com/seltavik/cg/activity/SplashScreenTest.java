/*
 * Runs the launch screen under Robolectric and checks what it starts and what it leaves behind in
 * five cases: a fresh install, a tablet-sized screen, cloud purchase documents, an upgrade over a
 * user database that lacks a table, and an account marked deleted in the cloud. Each test builds
 * SplashScreen, lets TestHost.settle drive the pending work, and then reads the intent that was
 * started. It also checks the "myPref" shared preferences, the database files under the AppConfig
 * paths, and the Firebase state. The @Before hook runs before every test, so none starts signed in
 * or with jobs queued by another.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.seltavik.cg.TestHost;

import cloud.CloudPurchaseHelper;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Drops jobs queued by an earlier test and clears the signed-in user, so each test starts from
	 * a signed-out state with no work left over.
	 */
	@Before
	public void signedOut() throws Exception {
		TestHost.forgetJobs();
		FirebaseAuth.resetForTests();
	}

	@Test
	public void freshInstallPreparesDataAndOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The intent the splash starts once its work settles is the result under test; on a fresh
		// install it must lead to the login screen.
		Intent next = TestHost.settle(app, 100);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is told this is a first launch or update, so it can treat the start
		// that way.
		assertTrue(next.getBooleanExtra("isAppFirstLaunchOrUpdate", false));
		// A first start must create the user database, the guide database under the storage root,
		// and an images directory. It must also record that a new push token was made.
		assertTrue(new File(AppConfig.appFilesPath + "user.db").exists());
		assertTrue(new File(AppConfig.storageRootPath + "/country_guide/country_guide.db").exists());
		assertTrue(new File(AppConfig.appFilesPath + "images").isDirectory());
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("fcm_token_generated_new", false));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void aTabletKeepsItsOrientationAndItsSizeIsStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestHost.settle(app, 100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, splash.getRequestedOrientation());
		// The stored screen height equals the 1280 given by the qualifier.
		assertEquals(1280, app.getSharedPreferences("myPref", 0).getInt("screenHeight", 0));
	}

	@Test
	public void onlyThisAppsCloudPurchaseGrantsPremiumAtStart() throws Exception {
		// Both resets run again here, so the only cloud state is the user created below and the
		// purchase documents this test writes.
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		Application app = RuntimeEnvironment.getApplication();
		FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
		// The purchase path is built from the signed-in user's id, so it must be read after the
		// account is created.
		String purchases = CloudPurchaseHelper.purchasePath(CloudPurchaseHelper.getUserId());
		FirebaseFirestore.getInstance().collection(purchases).document("travel_Kazan_com.seltavik.cg.premium.adfree").set(new java.util.HashMap<>());
		Robolectric.buildActivity(SplashScreen.class).setup();
		// With a user signed in, the start goes to the home screen instead of login. A purchase
		// document with the first name alone must still leave is_premium_all false.
		assertEquals(ActivityHomeNew.class.getName(), TestHost.settle(app, 100).getComponent().getClassName());
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("is_premium_all", false));

		// The second document's name differs only in its middle part. Once it exists, a new start
		// must turn premium on.
		FirebaseFirestore.getInstance().collection(purchases).document("travel_Ufa_com.seltavik.cg.premium.adfree").set(new java.util.HashMap<>());
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("is_premium_all", false));
	}

	@Test
	public void updateAddsTheUserTablesAnOlderUserDbLacks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		// The first start has created user.db; dropping one table makes it look like a database
		// from an older release.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(AppConfig.appFilesPath + "user.db", null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DROP TABLE pending_contribution");
		old.close();
		// Setting the stored version to 0 makes the next start take the update path, not the
		// plain-start path.
		app.getSharedPreferences("myPref", 0).edit().putInt("MyAppVersion", 0).commit();

		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		SQLiteDatabase updated = SQLiteDatabase.openDatabase(AppConfig.appFilesPath + "user.db", null, SQLiteDatabase.OPEN_READONLY);
		// The table exists again only if the update path added the tables this older database
		// lacks; a count of 1 in sqlite_master proves it.
		assertEquals(1, DatabaseUtils.longForQuery(updated,
				"SELECT count(*) FROM sqlite_master WHERE name = 'pending_contribution'", null));
		updated.close();
	}

	@Test
	public void accountDeletedInTheCloudSignsOutAndRestartsAtLauncher() throws Exception {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The splash runs once before the user exists, so the later start is not a first launch.
		TestHost.settle(app, 100);
		FirebaseAuth.getInstance().createUserWithEmailAndPassword("gone@example.com", "secret1");
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// A document keyed by the user's id in deleted_users marks the account as deleted in the
		// cloud.
		FirebaseFirestore.getInstance().collection("deleted_users").document(uid).set(new java.util.HashMap<>());
		// The login flag and premium are set here so the test can see the sign-out clear them.
		app.getSharedPreferences("myPref", 0).edit().putBoolean("is_firebase_login", true).commit();
		LoginActivityTest.setPremium(app, true);

		// The restart after a purchase checks the account.
		Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class).putExtra("isAppLaunchAfterInapp", true)).setup();
		// No activity starts while the splash waits on the deletion dialog, so settle returns
		// null.
		assertNull(TestHost.settle(app, 40));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The restart only shows up after the main looper has moved 1100 ms forward past the
		// button click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("is_firebase_login", true));
		// The sign-out takes every premium flag with it; the next user is not told of the deletion.
		LoginActivityTest.assertNoPremium(app);
		// The deletion-checked flag is cleared along with the sign-out.
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("is_user_deleted_checked", true));
	}
}
