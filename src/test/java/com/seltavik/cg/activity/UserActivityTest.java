/*
 * Opens the "My reviews" screen through the home drawer and checks its list, which must have
 * synced and be shown newest first. It checks where a tap leads with and without premium, and what
 * a right swipe (edit) and a confirmed left swipe (delete) do. setUp passes the splash, signs a
 * test user in, turns on the login and premium flags, and stores two local reviews. These are a
 * food review (301) and a newer walk review (401). open runs the screen's jobs until the sync with
 * the cloud is done. swipe reaches the list's ItemTouchHelper callback by reflection, so a swipe
 * can be made without touch events.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.LoginActivityTest.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;
import com.squareup.picasso.PicassoProvider;

import config.AppConfig;
import j2.DataManager;
import m2.Review;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	private Application app;
	private String uid;

	@Before
	public void setUp() throws Exception {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		// The synced flag is static; clearing it makes the screen upload local reviews the way it
		// does after a fresh start.
		AppConfig.firebaseSynced = false;   // as at the app's start
		app = RuntimeEnvironment.getApplication();
		// Registers the image library's content provider under the authority it expects, so the
		// list can load images.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1"));
		uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// Both flags are set so the list treats the user as signed in with premium; one test turns
		// premium back off.
		app.getSharedPreferences("myPref", 0).edit().putBoolean("is_firebase_login", true).putBoolean("is_premium_all", true).commit();
		// The walk review is dated later than the food review, so it must come first in the list.
		review(301, "Food", "Bishbarmak", "2026-01-01 09:00:00");
		review(401, "Walking_Routes", "Old town walk", "2026-03-01 09:00:00");
	}

	/**
	 * Stores a local review for the signed-in user with a fixed rating of "4.0" and text "Good".
	 * Only the entry and its date change from call to call.
	 */
	private void review(int termId, String table, String name, String date) {
		Review review = new Review();
		review.setTermId(termId);
		review.setTableName(table);
		review.setTermName(name);
		review.setUserId(uid);
		review.setRating("4.0");
		review.setReviewText("Good");
		review.setReviewDate(date);
		new DataManager(true).insertReview(review);
	}

	/** The drawer's "My reviews" entry opens the screen. */
	private UserActivity open() throws Exception {
		ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
		// Clears earlier starts, so the next started activity is the one the drawer entry opened.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(home.openSection(R.id.nav_reviews));
		Intent intent = shadowOf(app).getNextStartedActivity();
		UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		// Each of the 20 rounds moves the looper forward, runs queued TestHost jobs and sleeps
		// briefly, giving the sync time to finish before the list is read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestHost.runJobs(app);
			Thread.sleep(20);
		}
		return activity;
	}

	private static void swipe(RecyclerView list, int position, int direction) throws Exception {
		// Expects the touch helper to be the list's first item decoration. Its private mCallback
		// is read by reflection, and onSwiped is called on the holder at the given position.
		ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
		Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
	}

	@Test
	public void listsNewestFirstAfterSyncAndATapOpensTheEntry() throws Exception {
		UserActivity activity = open();
		RecyclerView list = activity.findViewById(R.id.reviewList);
		assertEquals(2, list.getAdapter().getItemCount());
		// The newest review, the walk, is at position 0, and its title is shown with each word
		// capitalised.
		assertEquals("Old Town Walk", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.review_title)).getText().toString());
		// The sync during open uploaded the older food review to the user's cloud collection.
		assertTrue(done(FirebaseFirestore.getInstance().document("user_contribution/food/user_collection/" + uid + "/review_collection/food_301").get()).exists());

		shadowOf(app).clearNextStartedActivities();
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A walk entry opens the route detail screen with its term id and table.
		assertEquals(RouteDetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(401, detail.getIntExtra("term_id", 0));
		assertEquals("Walking_Routes", detail.getStringExtra("table_name"));
	}

	@Test
	public void withoutPremiumAFreeEntryOpensAndALockedOneOffersPremium() throws Exception {
		app.getSharedPreferences("myPref", 0).edit().putBoolean("is_premium_all", false).commit();
		// Clears the local reviews stored by setUp, so only the two place reviews below are
		// listed; the newer mosque review sits at position 0.
		new DataManager(true).clearUserData();
		review(102, "Places_To_Visit", "Lala Tulpan Mosque", "2026-05-01 09:00:00");
		review(105, "Places_To_Visit", "Bashkir Theatre", "2026-04-01 09:00:00");
		UserActivity activity = open();
		RecyclerView list = activity.findViewById(R.id.reviewList);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MapViewDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		// Returning a cancelled result stands for coming back from the detail screen before the
		// second tap.
		shadowOf(activity).receiveResult(detail, android.app.Activity.RESULT_CANCELED, null);   // back from the detail
		shadowOf(app).clearNextStartedActivities();
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		// Without premium, the older entry, 105, opens the premium screen instead of its detail.
		assertEquals(PremiumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipesEditRightAndDeleteLeftAfterConfirmation() throws Exception {
		HashMap<String, Object> cloud = new HashMap<>();
		cloud.put("entity_id", 301);
		// Seeds the entity-side cloud document for the food review, so the test can check that the
		// delete removes it too.
		done(FirebaseFirestore.getInstance().document("user_contribution/food/entity_collection/food_301/user_list/" + uid).set(cloud));
		UserActivity activity = open();
		RecyclerView list = activity.findViewById(R.id.reviewList);

		swipe(list, 0, ItemTouchHelper.RIGHT);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserActivityFeedbackEdit.class.getName(), edit.getComponent().getClassName());
		// Position 0 is the walk, so the editor is told to return to the route view type.
		assertEquals("route_view", edit.getStringExtra("detail_view_type"));

		// Position 1 is the food review; a left swipe only asks for confirmation, and the positive
		// button does the delete.
		swipe(list, 1, ItemTouchHelper.LEFT);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete, one row is left in the list and in the local store, and both cloud
		// documents for food 301 are gone.
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(1, new DataManager(true).getUserReviews(uid).size());
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		assertFalse(done(db.document("user_contribution/food/user_collection/" + uid + "/review_collection/food_301").get()).exists());
		assertFalse(done(db.document("user_contribution/food/entity_collection/food_301/user_list/" + uid).get()).exists());
	}

	@Test
	public void aSyncedReviewIsReadBackByItsReviewScreen() throws Exception {
		open();   // syncs the reviews written on this device
		// After the sync, local data is cleared, so the review screen can only find the review in
		// the cloud.
		new DataManager(true).clearUserData();
		Intent intent = new Intent(app, UserFeedbackActivity.class).putExtra("term_id", 301).putExtra("term_name", "Bishbarmak")
				.putExtra("table_name", "Food").putExtra("detail_view_type", "food_view");
		UserFeedbackActivity review = Robolectric.buildActivity(UserFeedbackActivity.class, intent).setup().get();
		// Two seconds of looper time let the screen read the cloud and show the "already reviewed"
		// layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, review.findViewById(R.id.reviewed_layout).getVisibility());
		// The restored review keeps its entry, so My reviews titles and opens it.
		Review restored = new DataManager(true).getUserReviews(uid, 301).get(0);
		assertEquals("Bishbarmak", restored.getTermName());
		assertEquals("food_view", restored.getViewType());
	}
}
