/*
 * Runs the splash screen as on a fresh install so that the outlook data exists, then opens the
 * outlook screen for one category. It checks that there are two tabs, the second titled Society,
 * and that the title is visible. It lays out the first row of each page the pager has created and
 * collects the row titles, plus a marker for the expected background colour.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutlookActivityTest {

	@Test
	public void showsTabsAndItemsFromTheData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh install: the splash prepares the data.
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Lets the splash's work finish before the outlook screen reads the data. The intent it
		// returns is not needed here.
		TestHost.settle(app, 100);

		Intent intent = new Intent(app, OutlookActivity.class).putExtra("catName", "Geo & Socio Outlook");
		OutlookActivity activity = Robolectric.buildActivity(OutlookActivity.class, intent).setup().get();
		// Idling the main looper lets the pager create its pages before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Society", pager.getAdapter().getPageTitle(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());

		// Each page (the first two are made) lists its tab's rows, coloured from the data.
		Set<String> firstRows = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			RecyclerView rows = pager.getChildAt(i).findViewById(R.id.outlook_cardList);
			// Pager children that have no card list are skipped, so only the created tab pages are
			// read.
			if (rows == null) {
				continue;
			}
			// Layout creates the row views, and without it findViewHolderForAdapterPosition(0)
			// would return null.
			rows.measure(0, 0);
			rows.layout(0, 0, 480, 1600);
			View first = rows.findViewHolderForAdapterPosition(0).itemView;
			firstRows.add(((TextView) first.findViewById(R.id.title)).getText().toString());
			// The null check comes before the ColorDrawable cast. Because firstRows is a set, the
			// marker is stored once even if more than one page's first row has this colour.
			if (first.getBackground() != null && ((ColorDrawable) first.getBackground()).getColor() == Color.parseColor("#E3F2FD")) {
				firstRows.add("colour of Rivers");
			}
		}
		// Comparing sets ignores the order in which the pager holds its children.
		assertEquals(new HashSet<>(Arrays.asList("Rivers", "colour of Rivers", "Population")), firstRows);
	}
}
