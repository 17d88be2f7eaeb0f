/*
 * Exercises the global search screen after a splash screen has prepared the data, as on a fresh
 * install. Most tests start the screen, type into its SearchView and let the main looper run
 * through settle(). They then read row names from the laid-out RecyclerView with rows() and click
 * rows with open(), which returns the activity the click started. AppFlags.placesOnly is static;
 * setting it makes the screen list only places, and tearDown resets it so it does not carry into
 * later tests. The last test routes AsyncTask work to a paused executor and steps it by hand, so
 * that a category can be picked while a page is still loading.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppFlags;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchNewTest {

	private Application app;
	private ActivityController<GlobalSearchNew> controller;
	private GlobalSearchNew activity;
	/**
	 * Set only by the paged-loading test; tearDown shuts it down when present.
	 */
	private PausedExecutorService background;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh install: the splash prepares the data.
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		// Clears the activities the splash started, so open() later reads the one the row click
		// started.
		shadowOf(app).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		AppFlags.placesOnly = false;
		if (background != null) {
			background.shutdownNow();
		}
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(GlobalSearchNew.class, new Intent(app, GlobalSearchNew.class)).setup();
		activity = controller.get();
		settle();
	}

	/**
	 * Runs 30 rounds of 200 ms looper time plus a 30 ms real sleep; unlike FoodTestData.run it
	 * does not run TestHost jobs.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(30);
		}
	}

	/**
	 * With submit set to false only the query text changes, so the screen must react to text
	 * changes rather than to a submission.
	 */
	private void type(String text) throws Exception {
		((SearchView) activity.findViewById(R.id.searchView)).setQuery(text, false);
		settle();
	}

	private RecyclerView list() {
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// Without measure and layout the RecyclerView binds no view holders; a 480x4000 layout
		// makes the rows bind, so findViewHolderForAdapterPosition returns them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private List<String> rows() {
		RecyclerView list = list();
		List<String> names = new ArrayList<>();
		// A row outside the 4000 px layout has no view holder and would throw here, so rows()
		// relies on the result lists being short.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private Intent open(int position) throws Exception {
		// Takes the activity through pause and resume before each click, as when coming back from
		// the screen the previous open() started.
		controller.pause().resume();
		list().findViewHolderForAdapterPosition(position).itemView.performClick();
		settle();
		// Reads from the application's shadow rather than the activity's, so starts made through
		// any context are seen.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void searchFindsAcrossCategoriesFiltersAndShowsEmptyView() throws Exception {
		start();
		type("Salavat");
		// Only the first two rows are compared, after sorting, so the check holds whatever order
		// the two matches come in and whatever rows follow them.
		assertEquals(Arrays.asList("Salavat Yulaev", "Salavat Yulaev Monument"), rows().subList(0, 2).stream().sorted().collect(java.util.stream.Collectors.toList()));

		Spinner categories = activity.findViewById(R.id.categorySpinner);
		assertEquals("Famous People", categories.getItemAtPosition(2));
		// Position 2 is Famous People, as asserted above; picking it shows the subcategory row and
		// drops the monument from the results.
		categories.setSelection(2);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subCategoryLayout).getVisibility());
		assertEquals("Salavat Yulaev", rows().get(0));
		assertTrue(!rows().contains("Salavat Yulaev Monument"));

		// Few results: suggestions (the text anywhere in name or description) follow under a plain header row.
		categories.setSelection(0);
		// Back at position 0 the search covers all categories again; row 1 is the header, whose
		// category label is hidden.
		type("Bashkir");
		assertEquals(Arrays.asList("Bashkir Theatre", "Suggestions", "Nesterov Art Museum", "Salavat Yulaev"), rows());
		assertEquals(View.GONE, list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category).getVisibility());

		// With no match the empty view shows and the list is hidden.
		type("zzzz");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
	}

	@Test
	public void mapOnlyListsPlacesPageByPage() throws Exception {
		// Set before start(), since the listing is checked right after the screen is created.
		AppFlags.placesOnly = true;
		start();
		// The expected order is alphabetical within two runs; the last three are the rows the
		// paged test later finds under Parks.
		assertEquals(Arrays.asList("Bashkir Theatre", "Friendship Monument", "Lala Tulpan Mosque", "Nesterov Art Museum", "Salavat Yulaev Monument",
				"Ferris Wheel", "Gafuri Park", "Yakutov Park"), rows());
	}

	@Test
	public void resultOpensItsScreenByViewTypeOrPremiumWhenLocked() throws Exception {
		start();
		type("Bashkir Theatre");
		assertEquals("Bashkir Theatre", rows().get(0));
		// Without the premium flag, a place opens PremiumActivity instead of its detail screen.
		assertEquals(PremiumActivity.class.getName(), open(0).getComponent().getClassName());

		type("Rudolf");
		Intent person = open(0);
		assertEquals(ListViewDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(202, person.getIntExtra("term_id", 0));
		assertEquals("Celebrity_Cells", person.getStringExtra("table_name"));
		assertEquals("Famous People", person.getStringExtra("catName"));

		type("Chak");
		assertEquals(FoodDetailViewActivity.class.getName(), open(0).getComponent().getClassName());
		type("Old Town");
		assertEquals(RouteDetailViewActivity.class.getName(), open(0).getComponent().getClassName());

		// Storing is_premium_place in myPref unlocks places, so the same search now opens the map
		// detail screen with intent_from_search set.
		app.getSharedPreferences("myPref", 0).edit().putBoolean("is_premium_place", true).apply();
		type("Bashkir Theatre");
		Intent place = open(0);
		assertEquals(MapViewDetailActivityNew.class.getName(), place.getComponent().getClassName());
		assertTrue(place.getBooleanExtra("intent_from_search", false));
	}

	/** Lets the main looper run, then the queued background work, then its results. */
	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// runAll executes what the paused executor queued; the idle after it delivers results
		// posted back to the main thread.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCategoryPickedWhileAPageLoadsShowsOnlyItsOwnRows() throws Exception {
		AppFlags.placesOnly = true;
		// Background work runs only at step(), so a page can still be loading when the category changes.
		background = new PausedExecutorService();
		// From here AsyncTasks go to the paused executor and do nothing until step() runs them.
		ShadowPausedAsyncTask.overrideExecutor(background);
		controller = Robolectric.buildActivity(GlobalSearchNew.class, new Intent(app, GlobalSearchNew.class)).setup();
		activity = controller.get();
		// Pages of four rows, so the eight places take more than one page.
		Field pageSize = GlobalSearchNew.class.getDeclaredField("pageSize");
		pageSize.setAccessible(true);
		pageSize.setInt(activity, 4);
		step();
		assertEquals(4, rows().size());

		// The second page is asked for; Parks is picked before it arrives.
		Spinner categories = activity.findViewById(R.id.categorySpinner);
		// The last spinner entry is Parks; it is picked while the second page is still queued.
		assertEquals("Parks", categories.getItemAtPosition(categories.getCount() - 1));
		categories.setSelection(categories.getCount() - 1);
		step();
		// Only the three parks: rows from the page that was loading would make this list longer.
		assertEquals(Arrays.asList("Ferris Wheel", "Gafuri Park", "Yakutov Park"), rows());
	}
}
