/*
 * Opens the sub-category grid the way the home screen's category card does, then checks the listed
 * items and their badges, the intent a tap starts, and the "subcatInterstitial" counter in
 * "myPref". That counter must be back at 0 after an ad is shown on entry or on leaving.
 * PlacesTestData seeds the rows before each test and runs the screen's pending load.
 * AppConfig.countryListMode is a static that one test turns on, so it is reset after every test.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SubCatGridViewActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Seeds the place rows the grid reads before any test builds the activity.
		PlacesTestData.prepare();
	}

	@After
	public void tearDown() {
		// countryListMode is static and outlives the activity; resetting it keeps the back-press
		// test's setting from leaking into later tests.
		AppConfig.countryListMode = false;
	}

	/** Opened as the home screen's category card opens it. */
	private SubCatGridViewActivity open() throws Exception {
		Intent intent = new Intent(app, SubCatGridViewActivity.class)
				.putExtra("table_name", "Places_To_Visit").putExtra("catName", "Places to Visit");
		SubCatGridViewActivity activity = Robolectric.buildActivity(SubCatGridViewActivity.class, intent).setup().get();
		// Runs the screen's pending loading, so the grid adapter is filled before the test reads
		// it.
		PlacesTestData.run();
		return activity;
	}

	@Test
	public void listsSubCategoriesAndOpensTheTappedOne() throws Exception {
		SubCatGridViewActivity activity = open();
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		assertEquals(3, grid.getAdapter().getItemCount());
		// The full list shows the badges: the new sub-category is marked "New".
		PlacesTestData.layout(grid);
		// Position 1 holds the sub-category the seed data makes new, so its count label must read
		// "New".
		assertEquals("New", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.entity_count)).getText().toString());

		PlacesTestData.tap(grid, 0);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EntityGridViewActivity.class.getName(), next.intent.getComponent().getClassName());
		// The entity grid is started for a result with request code 620; the chosen sub-category
		// and both category extras are passed through.
		assertEquals(620, next.requestCode);
		assertEquals("Monuments", next.intent.getStringExtra("selected_subcat"));
		assertEquals("Places_To_Visit", next.intent.getStringExtra("table_name"));
		assertEquals("Places to Visit", next.intent.getStringExtra("catName"));
	}

	@Test
	public void entryInterstitialLeavesTheScreenOpen() throws Exception {
		// With the counter preset to 4, opening the screen shows the entry ad. The counter must
		// drop to 0 and the screen must stay open.
		app.getSharedPreferences("myPref", 0).edit().putInt("subcatInterstitial", 4).commit();
		SubCatGridViewActivity activity = open();
		assertFalse(activity.isFinishing());
		assertEquals(0, app.getSharedPreferences("myPref", 0).getInt("subcatInterstitial", -1));
	}

	@Test
	public void backInterstitialResetsTheCountAndLeaves() throws Exception {
		// Country-list mode is needed for the back-press path this test counts.
		AppConfig.countryListMode = true;
		SubCatGridViewActivity activity = open();
		SearchView search = activity.findViewById(R.id.searchView);
		// Each back press while a search is shown clears it and counts towards the ad.
		for (int i = 0; i < 5; i++) {
			search.setQuery("Ufa", false);
			activity.onBackPressed();
		}
		// The sixth press, with no query left to clear, leaves the screen; the ad shown on the way
		// out resets the counter to 0.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(0, app.getSharedPreferences("myPref", 0).getInt("subcatInterstitial", -1));
	}
}
