/*
 * Shows a title-less pager of flyer fragments and, whenever finish runs, records in the "myPref"
 * preferences that the flyer has been seen. onCreate opens the preferences, wires the cancel
 * button, reads the orientation and fetches the flyers before building the pager, so every
 * fragment the adapter makes gets the current landscape flag. Both the cancel button and the back
 * key end in finish, which writes the flag before the activity closes.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

import j2.DataManager;
import app.ui.FlyerFragment;

public class HomeScreenFlyerActivity extends FragmentActivity {

    private ImageView cancelButton;

    private ViewPager viewPager;

    /**
     * Fixed at 1, so getCount keeps the pager to a single page.
     */
    private int pageCount = 1;

    private int currentPage;

    private SharedPreferences.Editor prefsEditor;

    private SharedPreferences prefs;

    private boolean isLandscape;

    private boolean pendingFlag = false;

    /**
     * Static, so the list outlives any one instance; each onCreate replaces it with a fresh fetch.
     */
    public static ArrayList flyers;

    private void initPager() {
        // Needs setContentView to have run, or the pager view is not found.
        viewPager = (ViewPager) findViewById(R.id.pager);
        HomeScreenFlyerPagerAdapter adapter = new HomeScreenFlyerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Read right after the adapter is set, so this is the pager's starting item.
        currentPage = viewPager.getCurrentItem();
    }

    @Override
    public void finish() {
        // prefs is assigned in onCreate, so finish relies on onCreate having run; apply writes the
        // flag in the background.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("firstTimeText", false);
        prefsEditor.apply();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back then also goes through the overridden finish, so the flag is written on this path
        // too.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_flyer);
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        cancelButton = (ImageView) findViewById(R.id.cancelFlyer);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Taken once from the screen's orientation, whatever the device's natural one. Rotating
        // again rebuilds the activity and re-reads it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            isLandscape = true;
        else isLandscape = false;
        // Fetched before initPager, so the list is in place when pages are built.
        flyers = DataManager.getInstance().getFlyers();

        initPager();

    }

    private class HomeScreenFlyerPagerAdapter extends FragmentPagerAdapter {

        public HomeScreenFlyerPagerAdapter(FragmentManager supportFragmentManager) {

            super(supportFragmentManager);
        }

        /**
         * position is ignored: each page is a new FlyerFragment whose only argument is the
         * landscape flag taken in onCreate.
         */
        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            Fragment fragment = new FlyerFragment();
            bundle.putBoolean("bundle_is_landscape", isLandscape);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {

            return pageCount;
        }

    }

}
