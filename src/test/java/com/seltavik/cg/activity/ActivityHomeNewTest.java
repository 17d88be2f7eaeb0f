/*
 * Robolectric tests of the home screen, built from the data the splash writes on a simulated fresh
 * install. Each setUp calls freshInstall, which first drops jobs an earlier test left pending,
 * registers Picasso's provider, runs the splash and then settles the main looper and pending jobs.
 * openHome builds the home with the first-launch extra and idles the looper once more. item lays a
 * list out at a fixed size, so its view holders exist before a test reads or clicks them.
 * freshInstall and openHome are static, so AppExitActivityTest reuses them.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.EntityCardAdapter;
import models.CategoryItem;
import t2.NotificationScheduler;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeNewTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = freshInstall();
	}

	/** A fresh install, as the app starts: the splash prepares the data. */
	static Application freshInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host creates Picasso's provider (merged from its library manifest), which gives Picasso its context.
		TestHost.forgetJobs();
		// The authority is the package name plus the suffix the library's manifest entry adds, so
		// the registered provider is the one the app would resolve.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		// A fresh install: the splash prepares the data and hands its extras on.
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Each settle round idles the looper, runs pending jobs and sleeps 50 ms. A round ends the
		// wait early once an activity is started, so at most about 5 s pass here; the returned
		// intent is not needed.
		TestHost.settle(app, 100);
		return app;
	}

	@After
	public void tearDown() {
		// Runs after every test, including the one that signs in anonymously, so that sign-in is
		// cleared before the next test.
		FirebaseAuth.resetForTests();
	}

	private ActivityController<ActivityHomeNew> openHome(boolean firstLaunch) {
		return openHome(app, firstLaunch);
	}

	/** The home as the splash or the login screen opens it. */
	static ActivityController<ActivityHomeNew> openHome(Application app, boolean firstLaunch) {
		// Every test in this class passes false here.
		Intent intent = new Intent(app, ActivityHomeNew.class).putExtra("isAppFirstLaunchOrUpdate", firstLaunch);
		ActivityController<ActivityHomeNew> home = Robolectric.buildActivity(ActivityHomeNew.class, intent).setup();
		// Work the home posted to the main thread during setup runs before the caller inspects its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static View item(RecyclerView list, int position) {
		// A list that was never measured and laid out has no view holders, and
		// findViewHolderForAdapterPosition then returns null. The width is exactly 480 px and the
		// height unbounded, then the list is placed in 480 by 3000 px, so only items inside those
		// 3000 px get a holder.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 480, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void showsTheMainCategoriesAsCards() {
		ActivityHomeNew home = openHome(false).get();
		RecyclerView cards = home.findViewById(R.id.categoryList);
		assertEquals(6, cards.getAdapter().getItemCount());
		assertEquals("Walking Routes", ((TextView) item(cards, 3).findViewById(R.id.entity_name)).getText().toString());
		// getNextStartedActivity consumes the intent it returns, so each click is checked on its
		// own intent.
		item(cards, 4).performClick();
		Intent phrasebook = shadowOf(home).getNextStartedActivity();
		assertEquals(LanguagesGridViewActivity.class.getName(), phrasebook.getComponent().getClassName());
		assertEquals("ld_word", phrasebook.getStringExtra("table_name"));
		assertEquals("Phrasebook", phrasebook.getStringExtra("catName"));
		// The first card opens a subcategory grid, not a list of languages.
		item(cards, 0).performClick();
		Intent places = shadowOf(home).getNextStartedActivity();
		assertEquals(SubCatGridViewActivity.class.getName(), places.getComponent().getClassName());
		assertEquals("Places_To_Visit", places.getStringExtra("table_name"));
		assertEquals("map_view", places.getStringExtra("detail_view_type"));
	}

	@Test
	public void showsTheHistoricalEventsByEra() {
		ActivityHomeNew home = openHome(false).get();
		ViewPager events = home.findViewById(R.id.eventPager);
		assertEquals(2, events.getAdapter().getCount());
		assertEquals("Modern", events.getAdapter().getPageTitle(1));
		// The pager puts each new page first: the list found is the second era's.
		RecyclerView modern = events.findViewById(R.id.event_cardList);
		assertEquals(2, modern.getAdapter().getItemCount());
		// Position 1 is the later of the two events in this era.
		View card = item(modern, 1);
		assertEquals("2015", ((TextView) card.findViewById(R.id.event_title)).getText().toString());
		assertEquals("The city hosts the BRICS and SCO summits.", ((TextView) card.findViewById(R.id.event_detailtext)).getText().toString());
	}

	@Test
	public void tappingAnotherAppOpensItsStorePage() {
		ActivityHomeNew home = openHome(false).get();
		ViewPager apps = home.findViewById(R.id.crossPromoPager);
		assertEquals("Guides", apps.getAdapter().getPageTitle(0));
		// The list found is the second group's ("Phrasebooks").
		item((RecyclerView) apps.findViewById(R.id.event_cardList), 0).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		// The store page is opened as a plain VIEW intent on the market URI.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.seltavik.pb.bashkir", store.getDataString());
	}

	@Test
	public void termOfTheDayNotificationShowsATermAndItsTapEndsOnItsDetail() throws Exception {
		FirebaseAuth.getInstance().signInAnonymously();
		// The receiver is fired directly with an empty intent, the way an alarm would deliver it,
		// and it posts the notification read on the next line.
		new NotificationScheduler.Receiver().onReceive(app, new Intent());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The splash is started with the intent the notification's tap would send.
		Robolectric.buildActivity(SplashScreen.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		// The intent settle returns is the one the splash started, and the home is built from it.
		ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class, TestHost.settle(app, 100)).setup().get();
		// On this path the home starts the detail screen by itself.
		ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(shown.extras.getString(Notification.EXTRA_TEXT), ((TextView) detail.findViewById(R.id.txt_entityName)).getText().toString());
	}

	@Test
	public void categoriesWithoutANameFallInTheFirstSection() {
		ArrayList<CategoryItem> items = new ArrayList<>(Arrays.asList(new CategoryItem("Bazaars", "bazaars.png"),
				new CategoryItem("", "empty.png"), new CategoryItem(null, "none.png"), new CategoryItem("Cafes", "cafes.png")));
		EntityCardAdapter cards = new EntityCardAdapter(app, items, null, 200, false, 4);
		// Positions 1 and 2 hold an empty and a null name, and both map to section 0, the section
		// of "Bazaars". "Cafes" at position 3 is in section 1.
		assertEquals(0, cards.getSectionForPosition(1));
		assertEquals(0, cards.getSectionForPosition(2));
		assertEquals(1, cards.getSectionForPosition(3));
	}

}
