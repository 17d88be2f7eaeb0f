package com.seltavik.cg.activity;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import helpers.UrlConstants;
import localserver.CategoryImageService;
import localserver.LocalServer;

/** The places tests' set-up (the app's databases from its assets, the image server) and a tap on a grid tile. */
class PlacesTestData {

	static void prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host creates Picasso's provider (merged from its library manifest), which gives Picasso its context.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		FoodTestData.prepare();
		// The image server runs on this machine.
		UrlConstants.BASE_URL = LocalServer.start();
		CategoryImageService.install();
	}

	static void run() throws Exception {
		FoodTestData.run();
	}

	/** Lays the grid out as the screen would. */
	static void layout(RecyclerView grid) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 4000);
	}

	/** Taps the tile at that position and lets its animation end. */
	static void tap(RecyclerView grid, int position) throws Exception {
		layout(grid);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
		run();
	}
}
