/*
 * Drives the review editor that the user's reviews screen opens on a right swipe. It checks that a
 * submit updates the local review store and two cloud documents: one under the user's collection
 * and one under the entity's user list. Each test passes the splash on a fresh install and signs a
 * test user in through signIn. It opens the editor with the walk's extras via openEditor and
 * closes it through submit, which polls until the activity finishes. The first test edits a review
 * already in the local database; the second shows that the editor writes a new one when none is
 * stored.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.LoginActivityTest.done;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;

import j2.DataManager;
import m2.Review;

@RunWith(RobolectricTestRunner.class)
public class UserActivityFeedbackEditTest {

	/** A fresh install past the splash, with Ann signed in; returns her user id. */
	private static String signIn() throws Exception {
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(RuntimeEnvironment.getApplication(), 100);
		// done waits on the sign-up task, so the current user and its id exist on the next line.
		done(FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1"));
		return FirebaseAuth.getInstance().getCurrentUser().getUid();
	}

	/** The editor of the walk's review, as the user's reviews screen opens it on a swipe to the right. */
	private static Activity openEditor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivityFeedbackEdit.class);
		// The editor finds the review by term id 401 and table name; the entity name extra is what
		// a new review is titled with.
		intent.putExtra("term_id", 401);
		intent.putExtra("table_name", "Walking_Routes");
		intent.putExtra("detail_view_type", "route_view");
		intent.putExtra("intent_entity_name", "Old town walk");
		return Robolectric.buildActivity(UserActivityFeedbackEdit.class, intent).setup().get();
	}

	/** Submits and waits until the editor closes. */
	private static void submit(Activity activity) throws Exception {
		activity.findViewById(R.id.submitButton).performClick();
		// Bounded to 20 rounds. Each round moves the main looper 100 ms forward, then sleeps 20 ms
		// of real time so work on other threads can post back. The loop stops as soon as the
		// editor is finishing.
		for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@Test
	public void editsTheStoredReviewLocallyAndInTheCloud() throws Exception {
		String uid = signIn();
		Review review = new Review();
		review.setTermId(401);
		review.setTableName("Walking_Routes");
		review.setTermName("Old town walk");
		review.setUserId(uid);
		review.setRating("3.0");
		// The text is stored with a doubled apostrophe, and the editor must show it with a single
		// one.
		review.setReviewText("It''s fine");
		new DataManager(true).insertReview(review);

		Activity activity = openEditor();
		EditText text = activity.findViewById(R.id.reviewEdit);
		assertEquals("It's fine", text.getText().toString());

		// A submit before the rating bar is touched is rejected with the empty-fields toast, and
		// the editor stays open.
		activity.findViewById(R.id.submitButton).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());

		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
		text.setText("Best walk");
		submit(activity);

		Review stored = new DataManager(true).getUserReviews(uid, 401).get(0);
		// The local rating is a string, so 5 stars reads back as "5.0".
		assertEquals("5.0", stored.getRating());
		assertEquals("Best walk", stored.getReviewText());
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// The feedback text goes to the user's review collection, under a document named from the
		// lowercased table and the term id.
		assertEquals("Best walk", done(db.document("user_contribution/route/user_collection/" + uid + "/review_collection/walking_routes_401").get()).get("entity_feedback"));
		// The rating is stored in the cloud as a double, so it is compared with 5.0, not 5.
		assertEquals(5.0, done(db.document("user_contribution/route/entity_collection/walking_routes_401/user_list/" + uid).get()).get("entity_rating"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The caller gets RESULT_OK with review_edited set, so it knows to reload.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("review_edited", false));
	}

	@Test
	public void writesANewReviewWhenNoneIsStored() throws Exception {
		String uid = signIn();

		Activity activity = openEditor();
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) activity.findViewById(R.id.reviewEdit)).setText("Good walk");
		submit(activity);

		Review stored = new DataManager(true).getUserReviews(uid, 401).get(0);
		// The new row takes its name from the intent's entity name extra, since no stored review
		// supplied one.
		assertEquals("Old town walk", stored.getTermName());
		assertEquals("4.0", stored.getRating());
		assertEquals("Good walk", done(FirebaseFirestore.getInstance().document("user_contribution/route/user_collection/" + uid + "/review_collection/walking_routes_401").get()).get("entity_feedback"));
	}
}
