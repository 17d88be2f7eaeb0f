/*
 * Drives the rating and review screen that a detail screen opens. It checks that a submit writes
 * the local review and both cloud documents. It also checks that delete removes them, that another
 * user's cloud review is listed, that a signed-out user can still submit, and that a review shows
 * only on its own entry. setUp passes the splash on a fresh install and signs a test user in. open
 * builds the screen from the same extras a detail screen sends, and settle gives background work a
 * fixed two seconds of looper time. storeOlgasReview writes another user's review for food 301
 * straight into the entity's cloud list.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.LoginActivityTest.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;
import com.squareup.picasso.PicassoProvider;

import j2.DataManager;
import m2.Review;
import models.CategoryItem2;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

	private Application app;
	private String uid;

	@Before
	public void setUp() throws Exception {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		// Drops jobs queued by an earlier test before the splash runs again.
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1"));
		uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
	}

	/** Opened as the food detail screen opens it. */
	private Activity open() {
		return open(301, "Bishbarmak", "Food", "food_view");
	}

	/** Opened as a detail screen opens it. */
	private Activity open(int termId, String termName, String table, String viewType) {
		Intent intent = new Intent(app, UserFeedbackActivity.class);
		intent.putExtra("term_id", termId);
		intent.putExtra("term_name", termName);
		// Every open passes the same image name, whatever entry is reviewed.
		intent.putExtra("imageName", "bishbarmak.png");
		intent.putExtra("table_name", table);
		intent.putExtra("detail_view_type", viewType);
		Activity activity = Robolectric.buildActivity(UserFeedbackActivity.class, intent).setup().get();
		// Idles the looper once, so the screen's first loads have run before the test reads its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void settle() throws Exception {
		// Unlike the editor test's loop, this one does not stop early: it always moves the looper
		// 100 ms forward 20 times, sleeping 20 ms each round.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Another user's review of the food entry, in the cloud. */
	private static void storeOlgasReview() throws Exception {
		Map<String, Object> other = new HashMap<>();
		// The user id "other" differs from the signed-in user's id, so this entry counts as
		// someone else's review.
		other.put("user_id", "other");
		other.put("user_name", "Olga");
		other.put("entity_rating", 5.0);
		other.put("entity_feedback", "Lovely");
		other.put("entity_rate_timeStamp", "2026-01-02 10:00:00");
		// Written under the entity's user list, which is where the screen reads other users'
		// reviews.
		done(FirebaseFirestore.getInstance().document("user_contribution/food/entity_collection/food_301/user_list/other").set(other));
	}

	@Test
	public void ratesAndReviewsLocallyAndInTheCloudAndListsOthers() throws Exception {
		storeOlgasReview();
		Activity activity = open();
		// Before any submit, the list holds only the other user's review.
		assertEquals(1, ((RecyclerView) activity.findViewById(R.id.user_review_recycler_view)).getAdapter().getItemCount());

		activity.findViewById(R.id.submit).performClick();
		// A submit with no rating and no text is rejected with the empty-fields toast.
		assertEquals(app.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());

		((RatingBar) activity.findViewById(R.id.rateBar)).setRating(4);
		((EditText) activity.findViewById(R.id.experienceEdit)).setText("Great soup");
		activity.findViewById(R.id.submit).performClick();
		settle();

		Review review = new DataManager(true).getUserReviews(uid, 301).get(0);
		// The local row keeps the rating as the string "4.0" and the view type from the intent.
		assertEquals("4.0", review.getRating());
		assertEquals("food_view", review.getViewType());
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		assertEquals("Great soup", done(db.document("user_contribution/food/user_collection/" + uid + "/review_collection/food_301").get()).get("entity_feedback"));
		// The entity-side cloud document stores the rating as a double.
		assertEquals(4.0, done(db.document("user_contribution/food/entity_collection/food_301/user_list/" + uid).get()).get("entity_rating"));
		assertEquals(app.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		// Leaving after a submit returns RESULT_OK with review_edited set.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("review_edited", false));
	}

	@Test
	public void deletesTheUsersReviewLocallyAndInTheCloud() throws Exception {
		// A rating alone is submitted to create the review that the second screen deletes.
		Activity first = open();
		((RatingBar) first.findViewById(R.id.rateBar)).setRating(3);
		first.findViewById(R.id.submit).performClick();
		settle();
		// A fresh screen is opened, so it loads the now stored review along with its delete
		// control.
		Activity activity = open();
		activity.findViewById(R.id.delete_review).performClick();
		settle();
		assertTrue(new DataManager(true).getUserReviews(uid, 301).isEmpty());
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		assertFalse(done(db.document("user_contribution/food/user_collection/" + uid + "/review_collection/food_301").get()).exists());
		assertFalse(done(db.document("user_contribution/food/entity_collection/food_301/user_list/" + uid).get()).exists());
		// The delete also marks the result as edited, so the caller reloads.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("review_edited", false));
	}

	@Test
	public void signedOutListsOtherUsersReviewsAndSubmitsOnTheDevice() throws Exception {
		storeOlgasReview();
		// Signing out after storing the cloud review shows that other users' reviews are listed
		// without an account.
		FirebaseAuth.getInstance().signOut();
		Activity activity = open();
		assertEquals(1, ((RecyclerView) activity.findViewById(R.id.user_review_recycler_view)).getAdapter().getItemCount());

		((RatingBar) activity.findViewById(R.id.rateBar)).setRating(4);
		activity.findViewById(R.id.submit).performClick();
		settle();
		// A signed-out submit with only a rating still reports success.
		assertEquals(app.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReviewShowsOnlyOnTheEntryItWasWrittenFor() throws Exception {
		// Looks up one place and one person entry by name filter and takes the first match of
		// each, so their real ids and names are used.
		CategoryItem2 mosque = DataManager.getInstance().getEntities("Places_To_Visit", null, "", "", "Lala Tulpan", 0).get(0);
		CategoryItem2 dancer = DataManager.getInstance().getEntities("Celebrity_Cells", null, "", "", "Nureyev", 0).get(0);
		Activity first = open(mosque.getId(), mosque.getName(), "Places_To_Visit", "map_view");
		((RatingBar) first.findViewById(R.id.rateBar)).setRating(5);
		first.findViewById(R.id.submit).performClick();
		settle();
		Activity activity = open(dancer.getId(), dancer.getName(), "Celebrity_Cells", "list_view");
		// The person entry has no review of its own, so its submit form is shown even though the
		// place entry was just rated.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_layout).getVisibility());
	}
}
