/*
 * Exercises the sign-in dialog that the home screen's drawer opens. startAsGuest goes from the
 * splash screen through the guest login to the home screen, and the tests then type into the
 * dialog and press its button. They cover validation errors, sign-in to an existing account with
 * the guest's reviews moved to it, and linking the guest to a new e-mail account that keeps the
 * same user id. They also check the migration job when two starts come before the jobs run, when
 * its task starts late, and when the migration fails. FirebaseAuth and Firestore are reset before
 * each test, and Picasso's provider is set up because the home screen loads images.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.LoginActivityTest.advance;
import static com.seltavik.cg.activity.LoginActivityTest.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.app.JobIntentService;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.seltavik.cg.ufa.R;
import com.squareup.picasso.PicassoProvider;

import j2.DataManager;
import m2.Review;
import r2.MigrateCallback;

/** The sign-in dialog of HomeDrawerActivity, which SignInClickListener serves. */
@RunWith(RobolectricTestRunner.class)
public class SignInClickListenerTest {

	private Application app;

	@Before
	public void setUp() {
		// Resetting both static instances keeps users and documents created by other tests from
		// changing these results.
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		app = RuntimeEnvironment.getApplication();
		// The host creates Picasso's provider (merged from its library manifest), which gives Picasso its context.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
	}

	/** From the launcher as a guest to the home screen; returns it. */
	private ActivityHomeNew startAsGuest() throws Exception {
		// Queued jobs from earlier tests are dropped first. settle returns the intent the splash
		// starts, which opens the login screen.
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent login = TestHost.settle(app, 100);
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		loginActivity.findViewById(R.id.guestLoginButton).performClick();
		// The guest button signs in anonymously, and advance returns the intent that opens the
		// home screen.
		Intent home = advance(app, 2);
		return Robolectric.buildActivity(ActivityHomeNew.class, home).setup().get();
	}

	/** The drawer's sign-in entry opens the dialog. */
	private Dialog openSignInDialog(ActivityHomeNew home) {
		// openSection returns true when the drawer handles the entry. Idling shows the dialog so
		// it can be fetched as the latest one.
		assertTrue(home.openSection(R.id.nav_sign_in));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the main looper's work and the enqueued jobs for the given seconds. */
	private void settle(int seconds) throws Exception {
		// Each second is ten steps of 100 ms of looper time. Every step runs the enqueued jobs and
		// sleeps 20 ms of real time so that background threads can finish, which means settle(4)
		// makes 40 steps.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestHost.runJobs(app);
			Thread.sleep(20);
		}
	}

	/**
	 * After the press, 2.1 seconds of looper time pass so that the listener's delayed work runs
	 * before the dialog is inspected.
	 */
	private void click(Dialog dialog) {
		dialog.findViewById(R.id.signInButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static CharSequence error(Dialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getError();
	}

	/**
	 * Used where a test checks the database directly instead of the migration's callback.
	 */
	private static final MigrateCallback IGNORED = new MigrateCallback() {
		public void onSuccess() {
		}

		public void onFailure(Exception e) {
		}
	};

	/** A guest's review stored on the device. */
	private static void storeReview(String guest) {
		// Stores only the fields the migration needs: term 301, the Food table and the owner id
		// that the reviews are moved by.
		Review review = new Review();
		review.setTermId(301);
		review.setTableName("Food");
		review.setUserId(guest);
		new DataManager(true).insertReview(review);
	}

	@Test
	public void guestSignsInToExistingAccountAndTakesItsReviewsAlong() throws Exception {
		// The existing account is created and its id kept, then signed out, so the guest login
		// that follows makes a separate anonymous user.
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret1"));
		String bob = FirebaseAuth.getInstance().getCurrentUser().getUid();
		FirebaseAuth.getInstance().signOut();
		ActivityHomeNew home = startAsGuest();
		String guest = FirebaseAuth.getInstance().getCurrentUser().getUid();
		Review review = new Review();
		review.setTermId(301);
		review.setTableName("Food");
		review.setTermName("Borscht");
		review.setUserId(guest);
		review.setRating("4.0");
		review.setReviewText("Good");
		// The guest's review is stored locally and as a cloud document under the guest's path, so
		// both copies can be checked after the sign-in.
		new DataManager(true).insertReview(review);
		assertEquals(1, new DataManager(true).getUserReviews(guest).size());
		Map<String, Object> cloud = new HashMap<>();
		cloud.put("entity_id", 301);
		cloud.put("entity_rating", 4.0);
		done(FirebaseFirestore.getInstance().document("user_contribution/food/user_collection/" + guest + "/review_collection/food_301").set(cloud));

		Dialog dialog = openSignInDialog(home);
		// An address without a top-level domain is rejected on the e-mail field before any
		// password is asked for.
		type(dialog, R.id.signInEmail, "bob@example");
		click(dialog);
		assertEquals(app.getString(R.string.sign_in_email_error_msg), error(dialog, R.id.signInEmail));
		type(dialog, R.id.signInEmail, "bob@example.com");
		click(dialog);
		// An address that already has an account shows the password field and keeps the name field
		// hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.signInPasswordLayout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.signInNameLayout).getVisibility());
		type(dialog, R.id.signInPassword, "wrong12");
		click(dialog);
		// A wrong password is reported on the password field and the guest stays signed in.
		assertEquals(app.getString(R.string.sign_in_password_incorrect), error(dialog, R.id.signInPassword));
		type(dialog, R.id.signInPassword, "secret1");
		click(dialog);
		settle(4);

		// After the jobs have run, the current user is the existing account. Its local review
		// moved from the guest's id, the cloud review moved between the user collections, and the
		// entity's user list now names the account.
		assertEquals(bob, FirebaseAuth.getInstance().getCurrentUser().getUid());
		assertEquals(1, new DataManager(true).getUserReviews(bob).size());
		assertEquals(0, new DataManager(true).getUserReviews(guest).size());
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		assertTrue(done(db.document("user_contribution/food/user_collection/" + bob + "/review_collection/food_301").get()).exists());
		assertFalse(done(db.document("user_contribution/food/user_collection/" + guest + "/review_collection/food_301").get()).exists());
		assertEquals(bob, done(db.document("user_contribution/food/entity_collection/food_301/user_list/" + bob).get()).get("user_id"));
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("is_firebase_login", false));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void guestLinksToNewEmailAccountKeepingTheUserId() throws Exception {
		ActivityHomeNew home = startAsGuest();
		String guest = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// A Google account added to the AccountManager appears in the dialog's e-mail list.
		shadowOf(AccountManager.get(app)).addAccount(new Account("new@example.com", "com.google"));
		Dialog dialog = openSignInDialog(home);
		// The e-mail is picked from the device's accounts.
		ListView emails = dialog.findViewById(R.id.emailList);
		emails.performItemClick(emails.getAdapter().getView(0, null, emails), 0, 0);
		assertEquals("new@example.com", ((EditText) dialog.findViewById(R.id.signInEmail)).getText().toString());
		click(dialog);
		// An address with no account shows the name field, so the dialog asks for the details of a
		// new account.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.signInNameLayout).getVisibility());
		type(dialog, R.id.signInPassword, "secret1");
		click(dialog);
		// A missing name is reported first. After that a five-character password is rejected and a
		// seven-character one accepted.
		assertEquals(app.getString(R.string.sign_in_name_error_msg), error(dialog, R.id.signInName));
		type(dialog, R.id.signInName, "Ann");
		type(dialog, R.id.signInPassword, "short");
		click(dialog);
		assertEquals(app.getString(R.string.sign_in_password_error_msg), error(dialog, R.id.signInPassword));
		type(dialog, R.id.signInPassword, "secret1");
		click(dialog);
		settle(4);

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// The user id is unchanged, which shows the guest account was linked to the e-mail rather
		// than replaced. The user is no longer anonymous, and both the profile document and a
		// device entry record the link.
		assertEquals(guest, user.getUid());
		assertFalse(user.isAnonymous());
		assertEquals("Ann", user.getDisplayName());
		assertEquals("new@example.com", done(FirebaseFirestore.getInstance().document("user_detail/" + guest + "/profile/login_info").get()).get("email"));
		assertNotNull(done(FirebaseFirestore.getInstance().collection("user_detail/" + guest + "/device_collection").get()).getDocuments().get(0).get("linked_at"));
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("is_firebase_login", false));
	}

	@Test
	public void twoMigrationsStartedBeforeTheirJobsRunEachMoveTheirOwnGuestsReviews() throws Exception {
		ActivityHomeNew home = startAsGuest();
		storeReview("guestA");
		storeReview("guestB");
		// Two starts back to back, each with its own guest id and target id, are made before any
		// job runs.
		MigrateAnonymousUserDataToPrimary.start(home, new Intent(), "guestA", "ann", true, IGNORED);
		MigrateAnonymousUserDataToPrimary.start(home, new Intent(), "guestB", "bob", true, IGNORED);
		settle(1);
		// A device's scheduler runs the job once for each start; the stand-in keeps one job per id.
		JobIntentService.enqueueWork(home, MigrateAnonymousUserDataToPrimary.class, 10089, new Intent());
		settle(1);

		// Each target ends up with exactly one review, so each migration moved only its own
		// guest's review.
		assertEquals(1, new DataManager(true).getUserReviews("ann").size());
		assertEquals(1, new DataManager(true).getUserReviews("bob").size());
	}

	@Test
	public void migrationJobIsNotDoneBeforeItsTaskHasRun() throws Exception {
		ActivityHomeNew home = startAsGuest();
		storeReview("guestA");
		// A busy pool starts the task a moment later.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException ignored) {
			}
			task.run();
		}).start());
		MigrateAnonymousUserDataToPrimary.start(home, new Intent(), "guestA", "ann", true, IGNORED);
		// No settling follows, so the review is already moved when runJobs returns only if the job
		// waited for its task.
		TestHost.runJobs(app);

		assertEquals(1, new DataManager(true).getUserReviews("ann").size());
	}

	@Test
	public void failedMigrationStillFinishesTheSignInAndSaysSo() throws Exception {
		ActivityHomeNew home = startAsGuest();
		Dialog dialog = openSignInDialog(home);
		// The listener is read from the button so the callbacks below share its progress view and
		// layout with the open dialog.
		SignInClickListener listener = (SignInClickListener) shadowOf((View) dialog.findViewById(R.id.signInButton)).getOnClickListener();
		// As EmailSignInCallback leaves the screen when it starts the migration.
		home.setupDrawer(false);
		home.launchedFromSplash = false;
		// Calling onFailure directly must show the could-not-move message and still set
		// is_firebase_login, unlock the drawer and close the dialog.
		new MigrationResultCallback(new EmailSignInCallback(listener, "old"), dialog, listener.dialogProgress, listener.layout).onFailure(new Exception("offline"));

		assertEquals("Your guest reviews and favourites could not be moved to this account", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("is_firebase_login", false));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, home.drawerLayout.getDrawerLockMode(GravityCompat.START));
		assertFalse(dialog.isShowing());
	}
}
