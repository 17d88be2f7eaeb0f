/*
 * Shows one place, looked up by the term id and table name passed in the launch extras: its name,
 * a description taken from the matching entry of parallel field name and value lists, its image, a
 * map marker and a favourite icon. Toggling the favourite writes to the device store at once and,
 * when a user is signed in, to a Firestore document as well. The favourite and review flags build
 * up in fields during the visit, and onBackPressed returns them as the result. The map fragment is
 * created in code and filled later, when getMapAsync hands over the map.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.ufa.R;

import config.AppConfig;
import databinding.ActivityMapDetailViewBinding;
import j2.AppUtils;
import j2.DataManager;
import models.CategoryItem2;
import models.UserProfile;

/**
 * A place's detail: its name, image and description, its position on the map, the favourite
 * toggle and the review button. The caller gets back whether the place left the favourites
 * ("edubank_removed") and whether a review was written ("review_edited").
 */
public class MapViewDetailActivityNew extends HomeDrawerActivity {

	private ActivityMapDetailViewBinding binding;
	private Bundle intentExtras;
	private CategoryItem2 termData;
	private int termId;
	private String tableName;
	private String termName;
	/**
	 * Holds only the outcome of the last toggle, so removing and then adding the place again sets
	 * it back to false.
	 */
	private boolean edubankRemoved = false;
	/**
	 * Sent into the review screen and replaced by that screen's result, so its value carries
	 * across several review trips.
	 */
	private boolean reviewEdited = false;
	GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_map_detail_view);
		drawerToggleEnabled = false;
		setupToolbar(true, binding.customToolbar);
		binding.customToolbar.setNavigationOnClickListener(view -> onBackPressed());
		setupBannerAd();

		// getExtras() gives null when the launcher sent no extras, so this screen needs at least
		// term_id and table_name passed in.
		intentExtras = getIntent().getExtras();
		termId = intentExtras.getInt("term_id");
		tableName = intentExtras.getString("table_name");
		termData = DataManager.getInstance().getTermDetail(termId, tableName);
		// The term_name extra wins; termData.getName() is only the fallback, but it is evaluated
		// either way, so termData must not be null.
		termName = intentExtras.getString("term_name", termData.getName());
		String title = intentExtras.getString("selected_subcat");
		setToolbarTitle(AppUtils.formatTitle(title != null ? title : DataManager.getInstance().getCategory(tableName)));

		binding.txtEntityName.setText(termName);
		// If several fields are named description, the last one wins; if there is none, the text
		// view keeps its layout default.
		for (int i = 0; i < termData.getFieldNames().size(); i++) {
			if ("description".equalsIgnoreCase((String) termData.getFieldNames().get(i))) {
				binding.txtDescription.setText((String) termData.getFieldValues().get(i));
			}
		}
		String path = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + termData.getImageName();
		loadCategoryImage(this, binding.termImage, termData.getImageName(), path, true);

		showFavourite(new DataManager(true).isFavourite(termId, tableName));
		binding.ivFavBtn.setOnClickListener(view -> toggleFavourite(view));
		binding.writeReview.setOnClickListener(view -> writeReview());

		SupportMapFragment mapFragment = new SupportMapFragment();
		// commitNow runs the replace at once, so the fragment is already in the container when
		// getMapAsync is called.
		getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow();
		mapFragment.getMapAsync(map -> showPlace(map));
	}

	/** Marks the place on the map and centres the map on it. */
	private void showPlace(GoogleMap map) {
		googleMap = map;
		double[] position = DataManager.getInstance().getPosition(termId, tableName);
		// Without a stored position the map stays at its default camera and shows no marker.
		if (position == null) {
			return;
		}
		LatLng place = new LatLng(position[0], position[1]);
		map.addMarker(new MarkerOptions().position(place).title(termName));
		// Zoom level 15 frames the place at street scale.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
	}

	private void showFavourite(boolean isFavourite) {
		binding.ivFavBtn.setImageResource(isFavourite ? R.drawable.edubank_red : R.drawable.edubank_grsy);
	}

	/**
	 * Adds the place to the favourites or removes it, on the device and, for a signed-in user, in
	 * the cloud (user_contribution/places/user_collection/{uid}/favourite_collection).
	 */
	private void toggleFavourite(View view) {
		DataManager dataManager = new DataManager(true);
		String uid = getSignedInUserId();
		// The cloud document id, e.g. table "Parks" with term 12 gives "parks_12".
		String fav = tableName.toLowerCase() + "_" + termId;
		// The device state read before any change decides the direction; true means this tap
		// removes the place.
		boolean remove = dataManager.isFavourite(termId, tableName);
		if (remove) {
			dataManager.deleteFavourite(termId, tableName);
			edubankRemoved = true;
		} else {
			dataManager.saveFavourite(termId, termData.getName(), termData.getImageName(), tableName,
					DataManager.getInstance().getCategory(tableName), "map_view", 0);
			edubankRemoved = false;
		}
		// With no signed-in user, only the device copy changes.
		if (uid != null) {
			com.google.firebase.firestore.DocumentReference doc = FirebaseFirestore.getInstance().collection("user_contribution")
					.document(AppUtils.getCategory("map_view")).collection("user_collection").document(uid)
					.collection("favourite_collection").document(fav);
			if (remove) {
				// The delete is not awaited; the device record was already removed above.
				doc.delete();
			} else {
				// markFavourite runs only after the cloud write succeeds, and the activity-scoped
				// listener is dropped if the activity stops first.
				doc.set(new UserProfile(termId, termData.getName().toLowerCase(), tableName.toLowerCase(), termData.getImageName(), "425", "Ufa").toMap())
						.addOnSuccessListener(this, done -> new DataManager(true).markFavourite(termId, tableName));
			}
		}
		// The icon follows the device change, whether or not the cloud write later succeeds.
		showFavourite(!remove);
		Snackbar.make(view, remove ? R.string.successfully_removed_from_favourites : R.string.successfully_added_to_favourites,
				Snackbar.LENGTH_LONG).setAnchorView(binding.adSeparator).show();
	}

	/** A signed-in user writes a review; others are asked to sign in first. */
	private void writeReview() {
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			// The sign-in prompt appears only when a network connection is available; either way
			// the method returns without opening the review screen.
			if (AppUtils.isNetworkAvailable(this, true, getString(R.string.internet_connection_to_login))) {
				requireLogin(null, true, null, null, false, false);
			}
			return;
		}
		Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
		feedbackIntent.putExtra("term_id", termId).putExtra("term_name", termName)
				.putExtra("imageName", termData.getImageName()).putExtra("table_name", tableName)
				.putExtra("detail_view_type", "map_view")
				.putExtra("review_edited", reviewEdited);
		// Request code 720 is the one onActivityResult checks.
		startActivityForResult(feedbackIntent, 720);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled review or a result without data leaves reviewEdited unchanged.
		if (requestCode == 720 && resultCode == RESULT_OK && data != null) {
			reviewEdited = data.getBooleanExtra("review_edited", false);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; every back press, including the toolbar's navigation button, ends
		// the screen with RESULT_OK and both flags.
		Intent result = new Intent();
		result.putExtra("review_edited", reviewEdited);
		result.putExtra("edubank_removed", edubankRemoved);
		setResult(RESULT_OK, result);
		finish();
	}
}
