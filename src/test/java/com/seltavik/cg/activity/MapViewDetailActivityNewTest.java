/*
 * One Robolectric test that opens MapViewDetailActivityNew from the favourites for a saved place.
 * It checks the place's name, map centre and image, then removes the favourite and reads the
 * result sent back on back press.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import j2.DataManager;

@RunWith(RobolectricTestRunner.class)
public class MapViewDetailActivityNewTest {

	@Before
	public void setUp() throws Exception {
		PlacesTestData.prepare();
	}

	@Test
	public void showsThePlaceOnTheMapAndReturnsTheFavouriteChange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Saving the favourite first means the one click on the favourite button removes it.
		new DataManager(true).saveFavourite(102, "Lala Tulpan Mosque", "mosque.png", "Places_To_Visit", "Places to Visit", "map_view", 0);
		// Opened as EntityGridViewActivity opens a map_view entry from the favourites.
		Intent intent = new Intent(app, MapViewDetailActivityNew.class).putExtra("fromfavorites", true)
				.putExtra("table_name", "Places_To_Visit").putExtra("detail_view_type", "map_view").putExtra("term_id", 102);
		MapViewDetailActivityNew activity = Robolectric.buildActivity(MapViewDetailActivityNew.class, intent).setup().get();
		PlacesTestData.run();
		assertEquals("Lala Tulpan Mosque", ((TextView) activity.findViewById(R.id.txt_entityName)).getText().toString());
		// The camera is expected on the place's coordinates once PlacesTestData.run has let
		// loading finish.
		assertEquals(new LatLng(54.812, 56.057), activity.googleMap.getCameraPosition().target);
		// The image comes from the image server when the device has none.
		assertEquals(-1, shadowOf(((ImageView) activity.findViewById(R.id.term_image)).getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.iv_fav_btn).performClick();
		// No PlacesTestData.run precedes this check, so the click itself must store the removal.
		assertFalse(new DataManager(true).isFavourite(102, "Places_To_Visit"));
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("edubank_removed", false));
		// The default of true makes this pass only when review_edited is written as false.
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("review_edited", true));
	}
}
