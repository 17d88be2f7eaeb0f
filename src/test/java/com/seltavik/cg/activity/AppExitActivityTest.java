/*
 * Checks that back on the home asks for confirmation through AppExitActivity, started for a
 * result, and that only the Yes answer finishes the home.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExitActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ActivityHomeNewTest.freshInstall();
	}

	@Test
	public void backAsksAndYesLeavesTheApp() {
		ActivityHomeNew home = ActivityHomeNewTest.openHome(app, false).get();
		home.onBackPressed();
		// The exit screen is started for a result, so it is found among the for-result starts.
		Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(AppExitActivity.class.getName(), ask.getComponent().getClassName());

		AppExitActivity exit = Robolectric.buildActivity(AppExitActivity.class, ask).setup().get();
		exit.findViewById(R.id.exitLater).performClick();
		// Results are not passed between activities built this way, so the exit screen's result
		// code and intent are handed back to the home by hand.
		shadowOf(home).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		assertFalse(home.isFinishing());

		// A second exit screen is built from the same request intent to give the Yes answer.
		exit = Robolectric.buildActivity(AppExitActivity.class, ask).setup().get();
		exit.findViewById(R.id.exitYes).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
		shadowOf(home).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		assertTrue(home.isFinishing());
	}
}
