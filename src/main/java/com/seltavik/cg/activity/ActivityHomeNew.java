package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

import app.adapters.EntityAdapter;
import app.adapters.EntityCardAdapter;
import app.adapters.GridEventPagerAdapter;
import app.adapters.LinearEventPagerAdapter;
import databinding.ActivityHomeNewBinding;
import j2.DataManager;
import models.CategoryItem;

/**
 * The home screen: the guide's main categories as cards, each opening its section by its view
 * type, then the historical events and the publisher's other apps. Back asks before leaving the app.
 */
public class ActivityHomeNew extends HomeDrawerActivity {

	/** Request code of the exit question (AppExitActivity). */
	static final int REQUEST_APP_EXIT = 1011;
	/** Events shown per era. */
	private static final int EVENT_PAGE_SIZE = 10;

	private ActivityHomeNewBinding binding;
	private ArrayList<CategoryItem> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_home_new);
		drawerToggleEnabled = true;
		setupToolbar(false, binding.customToolbar);
		setToolbarTitle(getString(R.string.app_name));
		setupDrawer(true);
		setupBannerAd();

		// A first launch or an update shows the flyer once (onResume of the base).
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("isAppFirstLaunchOrUpdate", false)) {
			prefsEditor.putBoolean("firstTimeText", true).apply();
		}
		// A notification's term comes through the splash in its extras: the term's detail opens over
		// the home.
		if (extras != null && (extras.getBoolean("intentFromGcm") || extras.getBoolean("intent_from_termofday"))
				&& extras.containsKey("term_id")) {
			startActivity(new Intent(this, ListViewDetailActivity.class).putExtras(extras));
		}

		showCategories();
		binding.eventPager.setAdapter(new LinearEventPagerAdapter(DataManager.getInstance().getEventTitles(), EVENT_PAGE_SIZE));
		int cardSize = (int) (120 * getResources().getDisplayMetrics().density);
		binding.crossPromoPager.setAdapter(new GridEventPagerAdapter(this, DataManager.getInstance().getCrossPromoTitles(),
				getResources().getInteger(R.integer.spanCount), cardSize));
	}

	private void showCategories() {
		categories = DataManager.getInstance().getMainCategories(ContextCompat.getColor(this, R.color.white));
		int columns = getResources().getInteger(R.integer.spanCount);
		binding.categoryList.setLayoutManager(new GridLayoutManager(this, columns));
		int cardHeight = getResources().getDisplayMetrics().widthPixels / columns;
		binding.categoryList.setAdapter(new EntityCardAdapter(this, categories, new EntityAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openCategory(categories.get(position));
			}
		}, cardHeight, false, 4));
	}

	/**
	 * Opens a category's screen by its view type, with the extras that screen reads. A view type
	 * whose screen is not in the app yet does nothing.
	 */
	void openCategory(CategoryItem category) {
		Intent intent;
		switch (category.getViewType()) {
			case "map_view":
			case "list_view":
			case "food_view":
			case "route_view":
				intent = new Intent(this, SubCatGridViewActivity.class);
				break;
			case "language_view":
				intent = new Intent(this, LanguagesGridViewActivity.class);
				break;
			default:
				return;
		}
		intent.putExtra("table_name", category.getTableName());
		intent.putExtra("catName", category.getName());
		intent.putExtra("detail_view_type", category.getViewType());
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
			super.onBackPressed();
			return;
		}
		startActivityForResult(new Intent(this, AppExitActivity.class), REQUEST_APP_EXIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_APP_EXIT && data != null && data.getBooleanExtra("is_to_app_exit", false)) {
			finishAffinity();
		}
	}
}
