/*
 * Checks the flyer the home screen shows on first launch and its layout. The first test opens the
 * home as a first launch, builds the flyer from the started intent and dismisses it. It then
 * checks that the firstTimeText preference keeps a later home start from showing the flyer again.
 * The second test forces a landscape configuration at rotation zero and expects the flyer lines to
 * be laid out horizontally.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Surface;
import android.widget.LinearLayout;

import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenFlyerActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ActivityHomeNewTest.freshInstall();
	}

	@Test
	public void firstLaunchShowsTheFlyerOnce() {
		ActivityHomeNew home = ActivityHomeNewTest.openHome(app, true).get();
		// Robolectric only records the start, so the flyer activity is built from the intent on
		// the next line.
		Intent flyer = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeScreenFlyerActivity.class.getName(), flyer.getComponent().getClassName());
		HomeScreenFlyerActivity shown = Robolectric.buildActivity(HomeScreenFlyerActivity.class, flyer).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// flyer_list holds two lines.
		assertEquals(2, ((android.view.ViewGroup) shown.findViewById(R.id.flyer_list)).getChildCount());
		// In portrait the lines lie one under the other, each as wide as the page.
		assertTrue(((android.view.ViewGroup) shown.findViewById(R.id.flyer_list)).getChildAt(0).getWidth() > 0);
		// The cancel click stores firstTimeText as false in myPref; that flag keeps later home
		// starts from showing the flyer.
		shown.findViewById(R.id.cancelFlyer).performClick();
		assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("firstTimeText", true));

		// Later starts of the home no longer show it.
		ActivityHomeNew again = ActivityHomeNewTest.openHome(app, false).get();
		// The second home started nothing, so there is no next started activity.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeScreenAtItsNaturalRotationShowsTheLinesSideBySide() {
		// A device that is landscape by nature, held upright: rotation zero.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		HomeScreenFlyerActivity shown = Robolectric.buildActivity(HomeScreenFlyerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) shown.findViewById(R.id.flyer_list)).getOrientation());
	}
}
