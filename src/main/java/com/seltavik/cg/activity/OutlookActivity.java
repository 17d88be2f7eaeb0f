/*
 * Shows the outlook items held by DataManager as swipeable pages in a ViewPager, titled from the
 * "catName" extra. For users without the "is_premium_ad" flag in the "myPref" preferences, each
 * creation raises the stored "sp_app_fact_counter" count until it reaches pendingNavCount. The tab
 * strip appears only when there is more than one page, and onStart and onStop bracket an analytics
 * session named "Outlook Page".
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;

import app.adapters.OutlookPagerAdapter;

import j2.AppUtils;
import j2.DataManager;

import java.util.ArrayList;

public class OutlookActivity extends HomeDrawerActivity {

    private SharedPreferences prefs9;
    private SharedPreferences.Editor prefsEditor;
    private boolean isPremium = false;
    private ViewPager pager;
    private OutlookPagerAdapter pagerAdapter;
    private ArrayList outlookList;
    private ImageView factImage;
    private RelativeLayout factLayout;
    private Toolbar outlookToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlook_view);
        drawerToggleEnabled = false;
        outlookToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, outlookToolbar);
        outlookToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flyerEnabled = false;
        setupBannerAd();
        prefs9 = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs9.edit();
        // Defaults to false, so a missing flag counts as not premium.
        isPremium = prefs9.getBoolean("is_premium_ad",false);
        setToolbarTitle(getIntent().getStringExtra("catName"));
        outlookList = DataManager.getInstance().getOutlookItems();
        pager = null;
        pagerAdapter = new OutlookPagerAdapter(outlookList);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.title);
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        // The fact panel starts hidden.
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        // Count page visits while the fact interval has not been reached
        if(!isPremium) {
            // Adds one per visit while below the limit and then stops: with pendingNavCount 3 and
            // a stored 2, the count becomes 3 and later visits leave it there. apply() stores the
            // new value without blocking onCreate.
            if (prefs9.getInt("sp_app_fact_counter", 0) < pendingNavCount) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", prefs9.getInt("sp_app_fact_counter", 0) + 1).apply();
            }
        }

        // A null list or a single item hides the tab strip; two or more items show it.
        if (outlookList != null && outlookList.size() > 1) {
            pagerTabStrip.setVisibility(View.VISIBLE);
        } else {
            pagerTabStrip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logPageStart("Outlook Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(this).logPageEnd("Outlook Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
