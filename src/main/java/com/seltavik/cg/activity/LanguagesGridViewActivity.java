/*
 * Shows the categories of the "ld_word" table as a grid and opens a detail or contribution screen
 * for the tapped tile. onCreate reads preferences, labels and purchase state, picks the column
 * count from the orientation and calls configureGrid, which sizes the columns and calls
 * setupAdapter to load the category list and a localized list matched by position. A tap plays a
 * short scale animation; when it ends, the target screen opens either directly or through
 * openCategoryAt, which shows an interstitial first. A counter stored in shared preferences under
 * "detailInterstitial" links these paths: each direct open from a tap raises it, and a closed
 * interstitial resets it to zero.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.utils.FastScroller;

import app.adapters.CategoryCardAdapter;
import app.adapters.EntityAdapter;

import app.ui.ImagePackDownloadDialog;

import listeners.DialogDismissListener;

import config.AppConfig;

import j2.AppUtils;
import j2.DataManager;

import java.util.ArrayList;
import java.util.HashMap;

import models.CategoryItem2;
import models.InAppPackage;

import utils.AppState;

import r2.InterstitialCallback;

/**
 * Relies on HomeDrawerActivity for the toolbar, drawer, banner and interstitial helpers, and for
 * the flyerEnabled, showLanguageMenu and drawerToggleEnabled fields it sets.
 */
public class LanguagesGridViewActivity extends HomeDrawerActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private EntityAdapter.ItemClickListener itemClickListener;
    /**
     * Tiles shown by the grid; index by index they line up with localizedCategories, which is read
     * only for the display name passed to the detail screen.
     */
    private ArrayList<CategoryItem2> categories;
    private int screenWidth;
    private int screenHeight;
    private int screenWidthPx;
    private FastScroller fastScroller;

    /**
     * Column count, set from R.integer.spanCount before every configureGrid call; it must be
     * positive because it divides the screen width.
     */
    private int spanCount;
    private int columnWidth;
    /**
     * Blocks further taps from the first accepted tap until the animation ends or the activity
     * resumes.
     */
    private boolean clickInProgress = false;
    private Toolbar toolbar;
    private boolean isPremium = false;
    private HashMap messages = new HashMap();
    private String laterLabel, yesLabel, removeAdsLabel;
    /**
     * In-memory copy of the "detailInterstitial" preference; it is reread before each decision, so
     * the stored value is the one that counts.
     */
    private int interstitialCount;
    private ArrayList messageKeys = new ArrayList();
    private Typeface typeface = null;
    private Bundle intentExtras;
    private SharedPreferences preferences;
    private int lastClickedIndex = 0;
    private ArrayList<CategoryItem2> localizedCategories;

    /**
     * Only configureGrid calls this, after recyclerView, preferences, columnWidth and spanCount
     * are set; each call reloads the categories, rebuilds the tap listener and installs a new
     * adapter in place of any earlier one.
     */
    private void setupAdapter() {
        categories = DataManager.getInstance().getCategories("ld_word");
        // With no language saved the key passed here is null, unlike the "english" default used
        // for the adapter below.
        localizedCategories=DataManager.getInstance().getCategories(preferences.getString("base_lang_selected", null));

        itemClickListener = new EntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (!clickInProgress) {
                    lastClickedIndex = position;
                    clickInProgress = true;
                    // The counter is read at tap time, and the choice made when the animation ends
                    // uses this snapshot.
                    interstitialCount = preferences.getInt("detailInterstitial", 0);
                    // The tile shrinks to 90% and springs back over the 400 ms set below;
                    // navigation waits for the end of this animation.
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.9f, 1f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.9f, 1f);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.playTogether(scaleDownX, scaleDownY);
                    scaleDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            clickInProgress = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            clickInProgress = false;
                            // Every fifth opened category goes through the interstitial ad path
                            if (AppUtils.isNetworkAvailable(LanguagesGridViewActivity.this, false, null) && !isPremium && interstitialCount >= 5) {
                                // Example: after five direct opens the counter is 5, so on a free
                                // account with network this tap goes through openCategoryAt, which
                                // shows the ad and resets the counter before opening.
                                openCategoryAt(position);
                                clickInProgress = false;
                            } else {
                                // Offline, premium, or below 5, the screen opens at once; offline
                                // at 5 the counter just climbs to 6 and the ad waits for a later
                                // online tap.
                                Intent intent;
                                // Matching by name rather than position picks out the appended
                                // contribution tile.
                                if(categories.get(position).getName().equalsIgnoreCase("contribute")){

                                    intent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                                    intent.putExtra("table_name", "ld_word");
                                    intent.putExtra("detail_view_type", "ld_word");

                                    // The contribution screen is started for a result with request
                                    // code 7150.
                                    startActivityForResult(intent, 7150);

                                }
                                else {

                                    intent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                                    intent.putExtra("catName", categories.get(position).getName());
                                    // A failed localized lookup, such as a localized list shorter
                                    // than categories, is logged and the detail screen still opens
                                    // without this extra.
                                    try {
                                        intent.putExtra("localizedCatName", localizedCategories.get(position).getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("table_name", "ld_word");

                                    startActivity(intent);

                                }
                                // Rereads the stored counter and writes it back one higher; apply
                                // saves asynchronously.
                                interstitialCount = preferences.getInt("detailInterstitial", 0);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("detailInterstitial", ++interstitialCount);
                                editor.apply();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    scaleDown.setDuration(400);
                    scaleDown.setInterpolator(new AccelerateInterpolator(1.0f));
                    scaleDown.start();


                }
            }
        };
        // The fast scroller receives categories before the contribution tile is appended.
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setupWithAdapter(recyclerView, categories);

        // The contribution tile is always the last item of the grid
        categories.add(new CategoryItem2("contribute", "contribution.png"));

        final String activeLang = preferences.getString("base_lang_selected", "english");
        // Column width and span count go to the adapter so it can size each card.
        adapter = new CategoryCardAdapter(categories, activeLang,this, itemClickListener, columnWidth, spanCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Preloads the ad at start-up only once the counter has reached 5, so it is ready for the tap
     * that shows it.
     */
    private void checkInterstitialAd() {

        //Check for the Interstitial ad
        interstitialCount = preferences.getInt("detailInterstitial", 0);
        if (interstitialCount >= 5)
            loadInterstitialAd();

    }

    private void configureGrid() {

        final Point result = new Point();
        // getSize reports pixels, and applyDimension with COMPLEX_UNIT_PX returns the same value.
        // Example: width 1080 with 7 columns gives 154, and integer division drops the remainder
        // of 2.
        this.getWindowManager().getDefaultDisplay().getSize(result);
        screenWidth = result.x;
        screenHeight = result.y;
        screenWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        columnWidth = screenWidthPx / spanCount;

        // A new layout manager is built on each call so that a changed span count takes effect.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        setupAdapter();

    }

    /**
     * Shows the purchase dialog with the launching intent's extras only when in-app purchases are
     * enabled and extras exist.
     */
    private void showInAppDialog() {

        if (!AppConfig.inAppDisabled && intentExtras != null) {
            // Flyers stay off while the dialog is up; dismissCallback turns them back on.
            flyerEnabled = false;
            intentExtras.putBoolean("isCallFromSetting", false);
            ImagePackDownloadDialog idpDialog = new ImagePackDownloadDialog();
            idpDialog.setArguments(intentExtras);
            idpDialog.show(getFragmentManager(), "showInappDialog");
            idpDialog.setListener(dismissCallback);
            // Clearing the shared pending flag keeps the dialog from showing again on the next
            // launch of this screen.
            AppState.inAppDialogPending = false;
        }
    }

    DialogDismissListener dismissCallback = new DialogDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            flyerEnabled = true;
        }
    };

    /**
     * Called from a tap's animation end with the tile's position; it chooses between showing the
     * ad first and opening the screen directly, using the stored counter.
     */
    private void openCategoryAt(final int position) {

        interstitialCount = preferences.getInt("detailInterstitial", 0);

        if (!isPremium) {
            if (interstitialCount >= 5) {
                // The counter is reset to zero before launching, so the next ad comes only after
                // further opens raise it back to 5.
                InterstitialCallback callback = new InterstitialCallback() {
                    @Override
                    public void onInterstitialClosed(boolean closed) {
                        interstitialCount = 0;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("detailInterstitial", interstitialCount);
                        editor.apply();

                        Intent intent;

                            if(categories.get(position).getName().equalsIgnoreCase("contribute")){

                                intent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                                intent.putExtra("table_name", "ld_word");
                                intent.putExtra("detail_view_type", "ld_word");

                                startActivityForResult(intent, 7150);

                            }
                            else {
                                intent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                                intent.putExtra("catName", categories.get(position).getName());
                                intent.putExtra("localizedCatName", localizedCategories.get(position).getName());
                                intent.putExtra("table_name", "ld_word");
                                startActivity(intent);
                            }


                    }
                };
                // The target screen opens only from the callback, after the interstitial closes.
                showInterstitial(callback);
            } else {
                // Below the threshold the counter is raised by one and the screen opens at once.
                Intent intent;
                clickInProgress = false;
                interstitialCount = preferences.getInt("detailInterstitial", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("detailInterstitial", ++interstitialCount);
                editor.apply();

                if(categories.get(position).getName().equalsIgnoreCase("contribute")){

                    intent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                    intent.putExtra("table_name", "ld_word");
                    intent.putExtra("detail_view_type", "ld_word");

                    startActivityForResult(intent, 7150);

                }
                else {
                    intent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                    intent.putExtra("catName", categories.get(position).getName());
                    intent.putExtra("localizedCatName", localizedCategories.get(position).getName());
                    intent.putExtra("table_name", "ld_word");
                    startActivity(intent);

                }
            }
        } else {
            // Premium users open the screen directly, and the counter is left untouched.
            Intent intent;
            if(categories.get(position).getName().equalsIgnoreCase("contribute")){

                intent = new Intent(LanguagesGridViewActivity.this, ContributionActivity.class);
                intent.putExtra("table_name", "ld_word");
                intent.putExtra("detail_view_type", "ld_word");

                startActivityForResult(intent, 7150);

            }
            else {
                intent = new Intent(LanguagesGridViewActivity.this, LanguagesDetailViewActivity.class);
                intent.putExtra("catName", categories.get(position).getName());
                intent.putExtra("localizedCatName", localizedCategories.get(position).getName());
                intent.putExtra("table_name", "ld_word");
                startActivity(intent);
            }
        }
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated; the
     * grid is rebuilt with the new span count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Example: a resource value of 4 gives 3 columns in portrait and 4 in landscape.
        spanCount = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT?(getResources().getInteger(R.integer.spanCount)-1):getResources().getInteger(R.integer.spanCount);
        configureGrid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_grid_view);
        // These inherited flags are set before the toolbar and drawer are set up.
        showLanguageMenu = true;
        drawerToggleEnabled = true;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true,toolbar);
        super.setupDrawer(true);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Every preference key used in this class lives in the "myPref" store.
        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        String base_lang = preferences.getString("base_lang_selected", "english");

        // Only these languages get a bundled font; for all others typeface stays null.
        if (base_lang.equalsIgnoreCase("punjabi")) {

            typeface = Typeface.createFromAsset(HomeDrawerActivity.currentActivity.getAssets(), "fonts/bulara_5.ttf");
        } else if (base_lang.equalsIgnoreCase("gujarati") || base_lang.equalsIgnoreCase("telugu") ||
                base_lang.equalsIgnoreCase("malayalam") || base_lang.equalsIgnoreCase("tamil")) {

            typeface = Typeface.createFromAsset(HomeDrawerActivity.currentActivity.getAssets(), "fonts/shruti.ttf");
        }

        intentExtras = getIntent().getExtras();
        // Premium users never preload an interstitial and never see one from this screen.
        isPremium = preferences.getBoolean("is_premium_ad", false);
        if (!preferences.getBoolean("is_premium_ad", false)) {
            checkInterstitialAd();
        }
        recyclerView.setHasFixedSize(true);
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_yes_lang");
        messageKeys.add("msg_ridofads_lang");
        // Each label uses the text loaded for its key when present and falls back to a string
        // resource otherwise.
        messages = new DataManager(true).getMessages(messageKeys);
        if (messages.containsValue(messages.get("msg_later_lang")) && messages.get("msg_later_lang") != null) {
            laterLabel = (String) messages.get("msg_later_lang");
        } else {
            laterLabel = getResources().getString(R.string.later);
        }
        if (messages.containsValue(messages.get("msg_yes_lang")) && messages.get("msg_yes_lang") != null) {
            yesLabel = (String) messages.get("msg_yes_lang");
        } else {
            yesLabel = getResources().getString(R.string.yes);
        }
        if (messages.containsValue(messages.get("msg_ridofads_lang")) && messages.get("msg_ridofads_lang") != null) {
            removeAdsLabel = (String) messages.get("msg_ridofads_lang");
        } else {
            removeAdsLabel = getResources().getString(R.string.inapp_dialog_msg_on_interstitial);
        }
        setupBannerAd();
        setToolbarTitle("Lingo Sense");

        ArrayList<InAppPackage> inAppPackageList = DataManager.getInstance().getInAppPackages();

        int count = 0;
        // Counts packages not yet bought; the purchase dialog appears only if one is pending and
        // more than one package is still unbought.
        for (int i = 0; i < inAppPackageList.size(); i++) {
            if (!inAppPackageList.get(i).isPurchased()) {
                count++;
            }
            System.out.println("subcat : inapppackagelist : " + count);
        }
        if (AppState.inAppDialogPending) {
            if (count > 1) {
                showInAppDialog();

            }

        }

        // Landscape, whatever the device's natural orientation, gets the full span count.
        // Portrait gets one column fewer, matching onConfigurationChanged.
        spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?(getResources().getInteger(R.integer.spanCount)-1):getResources().getInteger(R.integer.spanCount);
        // This runs last because configureGrid needs recyclerView, preferences and spanCount, all
        // set above.
        configureGrid();



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables taps when returning from the detail or contribution screen.
        clickInProgress = false;
        setupDrawer(true);
        // The one-shot flag is cleared first, then the grid reloads so category names follow the
        // newly chosen language.
        if (preferences.getBoolean("base_language_changed", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("base_language_changed", false);
            editor.apply();
            configureGrid();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session and page timing; a failure here is logged and does not stop
        // the activity.
        try {
            AppUtils.getInstance(LanguagesGridViewActivity.this).startSession(getApplicationContext());
            AppUtils.getInstance(LanguagesGridViewActivity.this).logPageStart("Language Categories Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Ends the page timing under the same label used in onStart, then closes the session,
            // before super.onStop runs.
            AppUtils.getInstance(LanguagesGridViewActivity.this).logPageEnd("Language Categories Page");
            AppUtils.getInstance(LanguagesGridViewActivity.this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
