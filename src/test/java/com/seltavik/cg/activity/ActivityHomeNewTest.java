package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeNewTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The host creates Picasso's provider (merged from its library manifest), which gives Picasso its context.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		// A fresh install: the splash prepares the data and hands its extras on.
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
	}

	@After
	public void tearDown() {
		FirebaseAuth.resetForTests();
	}

	private ActivityController<ActivityHomeNew> openHome(boolean firstLaunch) {
		Intent intent = new Intent(app, ActivityHomeNew.class).putExtra("isAppFirstLaunchOrUpdate", firstLaunch);
		ActivityController<ActivityHomeNew> home = Robolectric.buildActivity(ActivityHomeNew.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static View item(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 480, 3000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void showsTheMainCategoriesAsCards() {
		ActivityHomeNew home = openHome(false).get();
		RecyclerView cards = home.findViewById(R.id.categoryList);
		assertEquals(5, cards.getAdapter().getItemCount());
		assertEquals("Walking Routes", ((TextView) item(cards, 3).findViewById(R.id.entity_name)).getText().toString());
		item(cards, 4).performClick();
		Intent phrasebook = shadowOf(home).getNextStartedActivity();
		assertEquals(LanguagesGridViewActivity.class.getName(), phrasebook.getComponent().getClassName());
		assertEquals("ld_word", phrasebook.getStringExtra("table_name"));
		assertEquals("Phrasebook", phrasebook.getStringExtra("catName"));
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
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.seltavik.pb.bashkir", store.getDataString());
	}

	@Test
	public void backAsksAndYesLeavesTheApp() {
		ActivityHomeNew home = openHome(false).get();
		home.onBackPressed();
		Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(AppExitActivity.class.getName(), ask.getComponent().getClassName());

		AppExitActivity exit = Robolectric.buildActivity(AppExitActivity.class, ask).setup().get();
		exit.findViewById(R.id.exitLater).performClick();
		shadowOf(home).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		assertFalse(home.isFinishing());

		exit = Robolectric.buildActivity(AppExitActivity.class, ask).setup().get();
		exit.findViewById(R.id.exitYes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
		shadowOf(home).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		assertTrue(home.isFinishing());
	}

	@Test
	public void firstLaunchShowsTheFlyerOnce() {
		ActivityHomeNew home = openHome(true).get();
		Intent flyer = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeScreenFlyerActivity.class.getName(), flyer.getComponent().getClassName());
		HomeScreenFlyerActivity shown = Robolectric.buildActivity(HomeScreenFlyerActivity.class, flyer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((android.view.ViewGroup) shown.findViewById(R.id.flyer_list)).getChildCount());
		shown.findViewById(R.id.cancelFlyer).performClick();
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("firstTimeText", true));

		// Later starts of the home no longer show it.
		ActivityHomeNew again = openHome(false).get();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void notificationTermOpensItsDetail() {
		Intent intent = new Intent(app, ActivityHomeNew.class).putExtra("intent_from_termofday", true)
				.putExtra("term_id", 1).putExtra("table_name", "Celebrity_Cells");
		ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class, intent).setup().get();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ListViewDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("term_id", 0));
		assertEquals("Celebrity_Cells", detail.getStringExtra("table_name"));
	}

	@Test
	public void phrasebookMenuSetsTheBaseLanguage() {
		ActivityHomeNew home = openHome(false).get();
		home.openSection(R.id.nav_phrasebook);
		Intent open = shadowOf(home).getNextStartedActivity();
		LanguagesGridViewActivity phrasebook = Robolectric.buildActivity(LanguagesGridViewActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(phrasebook).clickMenuItem(R.id.action_language));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Russian", app.getSharedPreferences("myPref", 0).getString("base_lang_selected", null));
	}

	@Test
	public void signInDialogLetsAGuestIn() {
		ActivityHomeNew home = openHome(false).get();
		FirebaseAuth.getInstance().signOut();
		home.requireLogin(null, true, null, null, true, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_login_guest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void drawerOpensItsSections() {
		ActivityHomeNew home = openHome(false).get();
		assertTrue(home.openSection(R.id.nav_news));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsActivityNew.class.getName(), news.getComponent().getClassName());
		assertEquals("News", news.getStringExtra("catName"));
		assertTrue(home.openSection(R.id.nav_search));
		assertEquals(GlobalSearchNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.openSection(R.id.nav_favourites));
		Intent favourites = shadowOf(home).getNextStartedActivity();
		assertEquals(EntityGridViewActivity.class.getName(), favourites.getComponent().getClassName());
		assertTrue(favourites.getBooleanExtra("fromfavorites", false));
	}
}
