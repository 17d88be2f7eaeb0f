/*
 * Robolectric tests for ListViewDetailActivity, opened with the extras of a list_view term from
 * the Celebrity_Cells table. PlacesTestData.prepare runs before each test. PlacesTestData.run is
 * called after setup and after each click that loads or saves, so assertions read settled views
 * and stores. One test follows review, favourite, share and back press on one screen. The other
 * checks that a fresh remind-later choice keeps the rate dialog hidden after a review.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import j2.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ListViewDetailActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlacesTestData.prepare();
	}

	/** Opened as EntityGridViewActivity opens a list_view entry. */
	private ListViewDetailActivity open() throws Exception {
		// The term_id 201 is the same id the favourite checks later pass to
		// DataManager.isFavourite, so the extra and those checks must change together.
		Intent intent = new Intent(app, ListViewDetailActivity.class).putExtra("table_name", "Celebrity_Cells")
				.putExtra("catName", "Famous People").putExtra("selected_subcat", "Heroes")
				.putExtra("detail_view_type", "list_view").putExtra("term_id", 201);
		ListViewDetailActivity activity = Robolectric.buildActivity(ListViewDetailActivity.class, intent).setup().get();
		PlacesTestData.run();
		return activity;
	}

	@Test
	public void showsTheTermAndKeepsItsFavouriteShareAndReview() throws Exception {
		ListViewDetailActivity activity = open();
		assertEquals("Salavat Yulaev", ((TextView) activity.findViewById(R.id.txt_entityName)).getText().toString());
		assertEquals(3, ((ExpandableListView) activity.findViewById(R.id.termDetaillist)).getExpandableListAdapter().getGroupCount());
		// The fields get the room below the header whether or not a banner fills the foot.
		assertTrue(activity.findViewById(R.id.termDetaillist).getHeight() > 0);

		// A signed-out reviewer signs in as a guest in the dialog, then the review screen opens.
		activity.findViewById(R.id.write_review).performClick();
		// The review click finds no signed-in user, so a login dialog appears; its guest row signs
		// in, and the review screen starts for a result only after PlacesTestData.run.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
		PlacesTestData.run();
		ShadowActivity.IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UserFeedbackActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(720, review.requestCode);
		// The uid exists only after the guest sign-in above, and it names the Firestore path where
		// the favourite is expected.
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

		activity.findViewById(R.id.iv_fav_btn).performClick();
		PlacesTestData.run();
		// The favourite is checked in two places: the local DataManager store, and one document
		// under the user's favourite_collection in Firestore.
		assertTrue(new DataManager(true).isFavourite(201, "Celebrity_Cells"));
		assertEquals(1, FirebaseFirestore.getInstance().collection("user_contribution/Celebrity_Cells/user_collection/" + uid
				+ "/favourite_collection").get().getResult().getDocuments().size());

		activity.findViewById(R.id.share_layout).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share goes through a chooser, so the subject is read from the wrapped intent in
		// EXTRA_INTENT.
		assertEquals("Bashkir national hero and poet.", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// A second click removes the favourite; back then returns a result with edubank_removed
		// set, so the opener can learn of the removal.
		activity.findViewById(R.id.iv_fav_btn).performClick();
		PlacesTestData.run();
		assertFalse(new DataManager(true).isFavourite(201, "Celebrity_Cells"));
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("edubank_removed", false));
	}

	@Test
	public void rateDialogWaitsADayAfterTheLaunchForRemindLater() throws Exception {
		// With a user signed in first, the review click starts the review screen directly, with no
		// login dialog to answer.
		FirebaseAuth.getInstance().signInAnonymously();
		// commit writes these before the activity is built, so it reads a contribution count of 1,
		// remind-later set and a launch date of now.
		app.getSharedPreferences("myPref", 0).edit().putBoolean("is_contribution_happened", true)
				.putLong("appirater_contribute_entity_count", 1).putBoolean("appirater_show_after_remind_later", true)
				.putLong("appirater_launch_date", System.currentTimeMillis()).commit();
		ListViewDetailActivity activity = open();
		activity.findViewById(R.id.write_review).performClick();
		ShadowActivity.IntentForResult review = shadowOf(activity).getNextStartedActivityForResult();
		// Returning RESULT_OK from the review is where a rate dialog could appear; none may, since
		// less than a day has passed since the stored launch date.
		shadowOf(activity).receiveResult(review.intent, Activity.RESULT_OK, new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
