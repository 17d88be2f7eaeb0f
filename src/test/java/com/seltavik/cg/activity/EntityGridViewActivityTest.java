/*
 * Robolectric tests of the entity grid: listing, sorting, searching and opening places, favourites
 * saved through DataManager and opened from the grid or from the home's drawer, and the fast
 * scroller's handle and bubble. PlacesTestData prepares the data before each test. Its run helper
 * is called after every open and before the grid is read, and its layout and tap helpers lay out
 * and click grid tiles. open keeps the ActivityController in a field, so a test can pause and
 * resume the screen later.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.utils.FastScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import j2.DataManager;
import models.CategoryItem2;

@RunWith(RobolectricTestRunner.class)
public class EntityGridViewActivityTest {

	private Application app;
	/**
	 * Set by each open call, so pause and resume act on the screen opened last.
	 */
	private ActivityController<EntityGridViewActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlacesTestData.prepare();
	}

	/** Opened as SubCatGridViewActivity opens it, with the extras it passes on. */
	private EntityGridViewActivity open(Intent intent) throws Exception {
		// setClass sends any intent to this screen, including one the home started for another
		// target in the drawer test.
		controller = Robolectric.buildActivity(EntityGridViewActivity.class, intent.setClass(app, EntityGridViewActivity.class)).setup();
		PlacesTestData.run();
		return controller.get();
	}

	/** The Monuments subcategory of Places to Visit, as its subcategory tile opens it. */
	private EntityGridViewActivity openMonuments() throws Exception {
		return open(new Intent().putExtra("table_name", "Places_To_Visit")
				.putExtra("catName", "Places to Visit").putExtra("selected_subcat", "Monuments")
				.putExtra("detail_view_type", "map_view"));
	}

	private static String name(RecyclerView grid, int position) {
		// The holder exists only once the grid has been laid out, so callers lay it out first.
		return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.entity_name)).getText().toString();
	}

	@Test
	public void listsSortsSearchesAndOpensAPlace() throws Exception {
		EntityGridViewActivity activity = openMonuments();
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		// Popularity first, then the contribute tile; the new place has its badge.
		PlacesTestData.layout(grid);
		// Three monuments plus the contribute tile.
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals("Bashkir Theatre", name(grid, 0));
		assertEquals("Friendship Monument", name(grid, 2));
		assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.entity_count).getVisibility());

		PlacesTestData.tap(grid, 2);
		// Each tile's image is the image server's (none is stored on the device).
		assertEquals(-1, shadowOf(((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.entity_image)).getDrawable()).getCreatedFromResId());
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapViewDetailActivityNew.class.getName(), detail.getComponent().getClassName());
		// The id of the tapped place is passed on to the map detail screen.
		assertEquals(104, detail.getIntExtra("term_id", 0));
		// Opening the place clears its new flag, read back here through DataManager.
		assertFalse(DataManager.getInstance().getEntities("Places_To_Visit", null, "", "", "Friendship", 0).get(0).isNew());
		// Back from the detail screen, the contribute tile opens the contribution screen for this table.
		controller.pause().resume();
		PlacesTestData.tap(grid, 3);
		// The contribute tile starts its screen for a result.
		ShadowActivity.IntentForResult contribute = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ContributionActivity.class.getName(), contribute.intent.getComponent().getClassName());
		assertEquals("Places_To_Visit", contribute.intent.getStringExtra("table_name"));

		activity.findViewById(R.id.txtSortByAlphabets).performClick();
		PlacesTestData.layout(grid);
		// Sorting by name moves "Friendship Monument" from position 2 to position 1.
		assertEquals("Friendship Monument", name(grid, 1));

		((SearchView) activity.findViewById(R.id.searchView)).setQuery("salavat", false);
		// The query "salavat", in lower case, leaves two items.
		assertEquals(2, grid.getAdapter().getItemCount());

		// Back clears the search; leaving reports the count of new places seen.
		activity.onBackPressed();
		assertEquals(4, grid.getAdapter().getItemCount());
		activity.finish();
		// One place was new and was opened, so the result reports 1.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("new_entity_count", 0));
	}

	@Test
	public void favouritesDropTheOneRemovedOnTheDetailScreen() throws Exception {
		// The favourite is saved before the screen opens, so the favourites grid lists exactly
		// this entry.
		new DataManager(true).saveFavourite(102, "Lala Tulpan Mosque", "mosque.png", "Places_To_Visit", "Places to Visit", "map_view", 0);
		EntityGridViewActivity activity = open(new Intent().putExtra("fromfavorites", true)
				.putExtra("table_name", "Places_To_Visit").putExtra("detail_view_type", "map_view"));
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		assertEquals(1, grid.getAdapter().getItemCount());

		PlacesTestData.tap(grid, 0);
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		// The detail is started for a result with request code 721, so the grid hears about a
		// removal.
		assertEquals(721, detail.requestCode);
		assertEquals(102, detail.intent.getIntExtra("term_id", 0));
		shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("edubank_removed", true));
		// The removed favourite leaves the grid, and with none left the screen finishes.
		assertEquals(0, grid.getAdapter().getItemCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerFavouritesOpenTheChosenSectionsSavedEntries() throws Exception {
		new DataManager(true).saveFavourite(102, "Lala Tulpan Mosque", "mosque.png", "Places_To_Visit", "Places to Visit", "map_view", 0);
		new DataManager(true).saveFavourite(201, "Salavat Yulaev", "salavat.png", "Celebrity_Cells", "Famous People", "list_view", 0);
		// The home is built with no intent; only its drawer sections are used here.
		ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
		assertTrue(home.openSection(R.id.nav_favourites));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // Famous People
		EntityGridViewActivity activity = open(shadowOf(home).getNextStartedActivity());
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		assertEquals(1, grid.getAdapter().getItemCount());
		PlacesTestData.tap(grid, 0);
		// A favourite from a list_view section opens the list detail screen.
		assertEquals(ListViewDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		home.openSection(R.id.nav_favourites);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);   // Phrasebook
		Intent words = shadowOf(home).getNextStartedActivity();
		// Phrasebook favourites skip the grid and open the language detail screen directly, with
		// the favourites flag set.
		assertEquals(LanguagesDetailViewActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("ld_word", words.getStringExtra("table_name"));
		assertTrue(words.getBooleanExtra("fromfavorites", false));
	}

	@Test
	public void fastScrollerShowsTheLastVisibleItemAndHidesInPlace() throws Exception {
		EntityGridViewActivity activity = openMonuments();
		FastScroller scroller = activity.findViewById(R.id.fastscroller);
		// 20 rows of 100 px named A.. to T.., 10 of them on screen.
		ArrayList<CategoryItem2> items = new ArrayList<>();
		for (char letter = 'A'; letter <= 'T'; letter++) {
			items.add(new CategoryItem2(letter + " place", letter + ".png"));
		}
		// A separate list, not part of the screen's layout, so row heights and screen size are
		// known exactly.
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				TextView row = new TextView(activity);
				// Each row is 100 px high, so 20 rows total 2000 px.
				row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return new RecyclerView.ViewHolder(row) { };
			}
			@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
			@Override public int getItemCount() { return items.size(); }
		});
		scroller.setupWithAdapter(list, items);
		list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		// 1000 px of height shows 10 rows.
		list.layout(0, 0, 500, 1000);

		list.scrollBy(0, 600);   // rows G to P on screen
		TextView handle = scroller.findViewById(R.id.fastscroller_handle);
		// After scrolling 600 px, the first visible row is 600 / 100 = 6, G, and the last is 15,
		// P. The handle shows the first letter of the last visible item.
		assertEquals("P", handle.getText().toString());
		// Only 2000 - 1000 = 1000 px of scroll exist, so the list stops there, with rows 10 to 19,
		// K to T, on screen.
		list.scrollBy(0, 1000);   // the end: rows K to T, the bubble goes to the bottom
		View bubble = scroller.findViewById(R.id.fastscroller_bubble);
		assertTrue(bubble.getY() > 0.9f * (scroller.getHeight() - bubble.getHeight()));
		// The strip hides after each scroll and touch, and stays where it is.
		scroller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// 600 ms passes so the hide posted after the touch runs. Its scroll position stays 0
		// afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, scroller.getScrollY());
	}
}
