/*
 * Drives the food detail screen under Robolectric. Each test opens it with the extras a grid entry
 * passes, then lets queued jobs and main-thread work finish through FoodTestData.run before it
 * checks the views or the activities the screen started. FoodTestData.prepare runs before every
 * test, so each test starts from the databases copied from the assets and from reset Firebase
 * state. One test checks the recipe tabs and that the favourite button adds and then removes both
 * the local favourite and its Firestore document. The other checks the share chooser and the
 * feedback screen.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.FoodTestData.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import j2.DataManager;

@RunWith(RobolectricTestRunner.class)
public class FoodDetailViewActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FoodTestData.prepare();
	}

	/** Opened as EntityGridViewActivity opens a food_view entry. */
	static FoodDetailViewActivity open(Application app) throws Exception {
		// The id 301 is what the checks below depend on: isFavourite is queried with 301 and table
		// Food, and the Firestore document id ends in food_301.
		Intent intent = new Intent(app, FoodDetailViewActivity.class).putExtra("term_id", 301).putExtra("term_name", "Bishbarmak")
				.putExtra("table_name", "Food").putExtra("selected_subcat", "main_dishes").putExtra("intent_is_unlocked_by_video", false);
		// setup() takes the activity through create, start and resume; run() follows because work
		// queued during setup would otherwise not have run before the assertions.
		FoodDetailViewActivity activity = Robolectric.buildActivity(FoodDetailViewActivity.class, intent).setup().get();
		run();
		return activity;
	}

	@Test
	public void recipeShowsItsTabsAndItsFavouriteIsAddedAndRemovedUnderOneKey() throws Exception {
		// The account is made before the screen opens, so the favourite click has a signed-in user
		// whose uid is part of the cloud path; getResult() is read at once, so this relies on the
		// task being complete when returned.
		String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1").getResult().getUser().getUid();
		FoodDetailViewActivity activity = open(app);
		assertEquals("Bishbarmak", ((TextView) activity.findViewById(R.id.txt_entityName)).getText().toString());
		// The serving count, the three ingredient rows and the method text come from the data
		// prepare() unpacked for entry 301.
		assertEquals("4", ((TextView) activity.findViewById(R.id.tv_serving)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals("Ingredients", pager.getAdapter().getPageTitle(0));
		assertEquals("Direction", pager.getAdapter().getPageTitle(1));
		assertEquals(3, ((ListView) activity.findViewById(R.id.ingredients_list)).getAdapter().getCount());
		assertTrue(((TextView) activity.findViewById(R.id.tv_method)).getText().toString().startsWith("Boil the meat"));

		// The path joins the user's uid with food_ and the term id; the same document must appear
		// after the first click and be gone after the second.
		DocumentReference favourite = FirebaseFirestore.getInstance()
				.document("user_contribution/food/user_collection/" + uid + "/favourite_collection/food_301");
		// run() after each click lets queued work finish before both the local and the cloud store
		// are checked.
		activity.findViewById(R.id.iv_fav_btn).performClick();
		run();
		// A new DataManager is queried each time, so the check does not go through the activity's
		// own instance.
		assertTrue(new DataManager(true).isFavourite(301, "Food"));
		assertTrue(favourite.get().getResult().exists());
		// A second click on the same button is a removal: the local record and the cloud document
		// must both be gone, under the same key used for the add.
		activity.findViewById(R.id.iv_fav_btn).performClick();
		run();
		assertFalse(new DataManager(true).isFavourite(301, "Food"));
		assertFalse(favourite.get().getResult().exists());
	}

	@Test
	public void shareSendsAScreenshotAndReviewOpensTheFeedbackScreen() throws Exception {
		// Unlike the first test, no e-mail account is made; an anonymous sign-in happens before
		// the screen opens.
		FirebaseAuth.getInstance().signInAnonymously();
		// Storage permissions are granted up front, so no permission request interrupts the share
		// before the screenshot is written.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FoodDetailViewActivity activity = open(app);
		activity.findViewById(R.id.iv_share).performClick();
		run();
		// The started activity is a chooser; the actual send intent is nested in its EXTRA_INTENT
		// extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Bishbarmak", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// A stream URI ending in .jpg shows that an image was attached, not only the subject text.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));

		// No run() follows this click, so the feedback screen must be started synchronously for
		// the next line to find it.
		activity.findViewById(R.id.edit_contribute).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals(301, feedback.getIntExtra("term_id", 0));
		// The screen passes its own kind, food_view, alongside the id 301.
		assertEquals("food_view", feedback.getStringExtra("detail_view_type"));
	}
}
