/*
 * Robolectric tests for the login flow, each starting the app at SplashScreen and building
 * LoginActivity from the intent the splash starts. FirebaseAuth and FirebaseFirestore are reset
 * before every test, and tasks on them are read through done, which requires them to have finished
 * already. advance moves the main looper forward in 100 ms steps and runs TestHost jobs until some
 * screen starts. The tests cover the guest choice in the skip dialog, an email sign-in that reads
 * keys and syncs user data, and an account listed in deleted_users.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application app;

	@Before
	public void setUp() {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		app = RuntimeEnvironment.getApplication();
	}

	/** The stand-ins answer at once: the task's result. */
	static <T> T done(Task<T> task) {
		// A task that has not finished fails at this assertion, before getResult is read.
		assertTrue(task.isComplete());
		return task.getResult();
	}

	/** Starts the app at its launcher and returns the login screen it opens. */
	private LoginActivity startLogin() throws Exception {
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// TestHost.settle returns the screen the splash starts; LoginActivity is then built from
		// that same intent, so it receives the splash's extras.
		Intent next = TestHost.settle(app, 100);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Lets the main looper's delayed work and the enqueued jobs run; returns the next started screen. */
	static Intent advance(Application app, int seconds) throws Exception {
		// Runs seconds * 10 rounds of 100 ms of looper time, so advance(app, 8) allows 80 rounds;
		// the 20 ms real sleep gives background threads time between rounds. The first started
		// screen is returned, and null means none started within the budget, which the
		// deleted-account test relies on.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestHost.runJobs(app);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private Intent signInWithEmail(LoginActivity login, String email) throws Exception {
		login.findViewById(com.seltavik.cg.ufa.R.id.emailLoginButton).performClick();
		// Idling runs the work the click posted, so the auth intent has been started before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent authIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		// Clearing the started-activity queue keeps advance from returning the auth intent instead
		// of the screen that follows the sign-in.
		shadowOf(app).clearNextStartedActivities();
		// The user is created directly, and RESULT_OK is then delivered as if the auth screen had
		// finished with that account.
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1"));
		shadowOf(login).receiveResult(authIntent, Activity.RESULT_OK, new Intent());
		return advance(app, 8);
	}

	@Test
	public void guestOptionOfSkipDialogSignsInAnonymouslyAndOpensHome() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(com.seltavik.cg.ufa.R.id.skipButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(com.seltavik.cg.ufa.R.id.login_guest_ll).performClick();
		Intent home = advance(app, 2);
		assertEquals(ActivityHomeNew.class.getName(), home.getComponent().getClassName());
		assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
		assertTrue(home.getBooleanExtra("isAppFirstLaunchOrUpdate", false));
	}

	@Test
	public void emailSignInReadsKeysStoresUserSyncsAndOpensHome() throws Exception {
		Map<String, Object> keys = new HashMap<>();
		keys.put("AppApiKey", "api-key");
		keys.put("AppServerKey", "server-key");
		keys.put("CrossAppApiKey", "cross-key");
		// The key document is written before the login screen starts, so it exists when the
		// sign-in reads it; its AppServerKey value is expected later in myPref as app_server_key.
		done(FirebaseFirestore.getInstance().document("test_user_contribution/android/project_configs/api_keys").set(keys));
		LoginActivity login = startLogin();
		Intent home = signInWithEmail(login, "ann@example.com");
		assertNotNull("home opens after the syncs", home);
		assertEquals(ActivityHomeNew.class.getName(), home.getComponent().getClassName());
		assertEquals("Reviews Synced", ((android.widget.TextView) login.findViewById(com.seltavik.cg.ufa.R.id.reviewsSyncText)).getText().toString());
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		assertEquals("ann@example.com", done(FirebaseFirestore.getInstance()
				.document("user_detail/" + uid + "/profile/login_info").get()).get("email"));
		assertTrue(done(FirebaseFirestore.getInstance().document("user_detail/" + uid + "/app_collection/425").get()).exists());
		assertEquals("server-key", app.getSharedPreferences("myPref", 0).getString("app_server_key", null));
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("firebase_edubank_synced", false));
		assertEquals("ann@example.com", app.getSharedPreferences("myPref", 0).getString("userEmailId", null));
	}

	/**
	 * The five premium flags that setPremium writes and assertNoPremium checks in myPref.
	 */
	static final String[] PREMIUM_FLAGS = {"is_premium_all", "is_premium_ad", "is_premium_place", "is_premium_language", "is_premium_recipe"};

	static void setPremium(Application app, boolean value) {
		for (String flag : PREMIUM_FLAGS) {
			app.getSharedPreferences("myPref", 0).edit().putBoolean(flag, value).commit();
		}
	}

	static void assertNoPremium(Application app) {
		for (String flag : PREMIUM_FLAGS) {
			// Reading with a default of true means a removed flag fails just as a true one does;
			// only a stored false passes.
			assertFalse(flag, app.getSharedPreferences("myPref", 0).getBoolean(flag, true));
		}
	}

	@Test
	public void deletedAccountDialogSignsOutAndRestartsAtLauncher() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(com.seltavik.cg.ufa.R.id.emailLoginButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent authIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(app).clearNextStartedActivities();
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword("gone@example.com", "secret1"));
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// The deleted_users entry for this uid is written before the result is delivered, and
		// premium is set to true so that its clearing can be seen afterwards.
		done(FirebaseFirestore.getInstance().collection("deleted_users").document(uid).set(new HashMap<>()));
		setPremium(app, true);
		shadowOf(login).receiveResult(authIntent, Activity.RESULT_OK, new Intent());
		// No screen starts within a second; the account dialog is shown instead.
		assertNull(advance(app, 1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("is_user_deleted_checked", false));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent restart = advance(app, 2);
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		// The default of true means this passes only if is_firebase_login was written as false.
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("is_firebase_login", true));
		assertNoPremium(app);
	}
}
