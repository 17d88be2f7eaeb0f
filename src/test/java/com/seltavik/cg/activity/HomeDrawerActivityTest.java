/*
 * Checks three ways out of the home screen: the phrasebook section and its language menu, the
 * guest option of the sign-in dialog, and the sections opened from the drawer. Each test starts
 * from ActivityHomeNewTest.freshInstall() and opens the home through ActivityHomeNewTest.openHome
 * with false as the second argument. tearDown resets FirebaseAuth, because the guest test leaves a
 * user signed in.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.seltavik.cg.ufa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.TestHost;

@RunWith(RobolectricTestRunner.class)
public class HomeDrawerActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ActivityHomeNewTest.freshInstall();
	}

	@After
	public void tearDown() {
		FirebaseAuth.resetForTests();
	}

	@Test
	public void phrasebookMenuSetsTheBaseLanguage() {
		ActivityHomeNew home = ActivityHomeNewTest.openHome(app, false).get();
		// Robolectric records the started intent without launching it, so the grid is built from
		// that intent here.
		home.openSection(R.id.nav_phrasebook);
		Intent open = shadowOf(home).getNextStartedActivity();
		LanguagesGridViewActivity phrasebook = Robolectric.buildActivity(LanguagesGridViewActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(phrasebook).clickMenuItem(R.id.action_language));
		// Item 1 of the language dialog must store Russian as base_lang_selected in myPref.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Russian", app.getSharedPreferences("myPref", 0).getString("base_lang_selected", null));
	}

	@Test
	public void signInDialogLetsAGuestInAndEntersThisAppInTheirAppList() throws Exception {
		ActivityHomeNew home = ActivityHomeNewTest.openHome(app, false).get();
		// Signs out first, so requireLogin finds no user and shows its dialog.
		FirebaseAuth.getInstance().signOut();
		home.requireLogin(null, true, null, null, true, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_login_guest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
		assertFalse(dialog.isShowing());
		// The jobs are run and the looper idled before Firestore is read, so the write queued
		// after the guest sign-in can finish.
		TestHost.runJobs(app);
		shadowOf(Looper.getMainLooper()).idle();
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// The document id 425 and the name Ufa identify this app in the signed-in user's
		// app_collection.
		assertEquals("Ufa", FirebaseFirestore.getInstance().document("user_detail/" + uid + "/app_collection/425").get().getResult().get("app_name"));
	}

	@Test
	public void drawerOpensItsSections() {
		ActivityHomeNew home = ActivityHomeNewTest.openHome(app, false).get();
		// openSection returns true for each handled item; each started intent is read right after
		// its call, because getNextStartedActivity hands them out in order and removes them.
		assertTrue(home.openSection(R.id.nav_news));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsActivityNew.class.getName(), news.getComponent().getClassName());
		assertEquals("News", news.getStringExtra("catName"));
		assertTrue(home.openSection(R.id.nav_search));
		assertEquals(GlobalSearchNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.openSection(R.id.nav_reviews));
		assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
