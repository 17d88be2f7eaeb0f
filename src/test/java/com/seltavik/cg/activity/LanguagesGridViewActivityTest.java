/*
 * Checks the phrasebook category grid: its cards, what tapping them opens, the interstitial
 * counter, the contribute tile and the span count in landscape. install() sets Bashkir as the base
 * language, registers Picasso's content provider and lets the splash prepare the data. It then
 * opens the grid with the extras the home card uses and drains the starts-for-result made before
 * it. tap() lays out the grid, clicks one card and runs 500 ms of looper time so the resulting
 * start is recorded.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.TestHost;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import com.squareup.picasso.PicassoProvider;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LanguagesGridViewActivityTest {
	private Application app;
	private SharedPreferences prefs;
	private LanguagesGridViewActivity grid;

	@Before
	public void install() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("myPref", 0);
		prefs.edit().putString("base_lang_selected", "Bashkir").apply();
		// Picasso's provider, which the host creates from the library's (unmerged) manifest entry
		Robolectric.setupContentProvider(PicassoProvider.class, "com.seltavik.cg.ufa.com.squareup.picasso");
		TestHost.forgetJobs();
		Robolectric.buildActivity(SplashScreen.class).setup();
		TestHost.settle(app, 100);
		grid = Robolectric.buildActivity(LanguagesGridViewActivity.class, fromHome()).setup().get();
		while (shadowOf(grid).getNextStartedActivityForResult() != null) {
			// the screens started before this one
		}
	}

	/** The home screen's phrasebook card opens the grid with these extras. */
	private Intent fromHome() {
		return new Intent(app, LanguagesGridViewActivity.class).putExtra("table_name", "ld_word")
				.putExtra("catName", "Phrasebook").putExtra("detail_view_type", "language_view");
	}

	private View tap(int position) {
		RecyclerView cards = grid.findViewById(R.id.my_recycler_view);
		// A 480x3000 layout gets the cards laid out so findViewByPosition can return them,
		// including position 3 used below.
		cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		cards.layout(0, 0, 480, 3000);
		View card = cards.getLayoutManager().findViewByPosition(position);
		card.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return card;
	}

	@Test
	public void categoriesInTheBaseLanguageOpenTheirWordsAndEveryFifthGoesThroughTheInterstitial() {
		View greetings = tap(0);
		assertEquals("Сәләмләшеү", ((TextView) greetings.findViewById(R.id.entity_name)).getText().toString());
		Intent words = shadowOf(grid).getNextStartedActivity();
		assertEquals(LanguagesDetailViewActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("greetings", words.getStringExtra("catName"));
		assertEquals("ld_word", words.getStringExtra("table_name"));
		// detailInterstitial counts opens: the first tap takes it from 0 to 1.
		assertEquals(1, prefs.getInt("detailInterstitial", 0));

		// At 5 the next tap goes through the interstitial and resets the counter to 0, while
		// numbers still opens as its catName.
		prefs.edit().putInt("detailInterstitial", 5).apply();
		tap(1);
		assertEquals("numbers", shadowOf(grid).getNextStartedActivity().getStringExtra("catName"));
		assertEquals(0, prefs.getInt("detailInterstitial", -1));
	}

	@Test
	public void theGridOpensBeforeABaseLanguageIsChosen() {
		// With no base language stored, the grid must still build with its four cards.
		prefs.edit().remove("base_lang_selected").apply();
		RecyclerView cards = Robolectric.buildActivity(LanguagesGridViewActivity.class, fromHome()).setup().get().findViewById(R.id.my_recycler_view);
		assertEquals(4, cards.getAdapter().getItemCount());
	}

	@Test
	public void theContributeTileOpensTheContribution() {
		RecyclerView cards = grid.findViewById(R.id.my_recycler_view);
		assertEquals(4, cards.getAdapter().getItemCount());
		// Position 3, the last of the four, is the contribute tile; it starts ContributionActivity
		// for result with code 7150 and passes the table name on.
		tap(3);
		ShadowActivity.IntentForResult contribution = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(ContributionActivity.class.getName(), contribution.intent.getComponent().getClassName());
		assertEquals(7150, contribution.requestCode);
		assertEquals("ld_word", contribution.intent.getStringExtra("table_name"));
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeScreenAtItsNaturalRotationGetsTheFullSpanCount() {
		// A device that is landscape by nature, held upright: rotation zero.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		RecyclerView cards = Robolectric.buildActivity(LanguagesGridViewActivity.class, fromHome()).setup().get().findViewById(R.id.my_recycler_view);
		// The expected count is the spanCount integer resource under the land qualifier, so the
		// grid must use that value even though the rotation is zero.
		assertEquals(app.getResources().getInteger(R.integer.spanCount), ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
	}
}
