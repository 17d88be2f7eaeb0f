/*
 * Shows a grid of subcategory, country or city items taken from DataManager, and opens
 * EntityGridViewActivity for the tapped item. onCreate reads preferences and the launching
 * intent's extras, picks the column count from orientation, and calls setupGridLayout.
 * setupGridLayout sizes the cells, builds the adapter through populateAdapter and installs the
 * search listener, and onConfigurationChanged repeats that path. The extras Bundle is shared
 * state: it selects the data query, is changed on each tap and is passed on to the next screen.
 * Back presses and screen entries share a counter, kept in the "subcatInterstitial" preference,
 * that decides when an interstitial ad is shown.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EntityAdapter;
import app.adapters.EntityCardAdapter2;

import r2.InterstitialCallback;

import com.seltavik.cg.ufa.R;

import config.AppConfig;

import app.ui.ImagePackDownloadDialog;

import java.util.ArrayList;

import listeners.DialogDismissListener;

import models.CategoryItem2;
import models.InAppPackage;

import utils.AppState;
import j2.AppUtils;
import j2.DataManager;

public class SubCatGridViewActivity extends HomeDrawerActivity {

    /**
     * The launching intent's Bundle, read in onCreate. Later code writes keys into this same
     * object and passes it on as the next screen's extras and as the in-app dialog's arguments.
     */
    private Bundle extras;
    private RecyclerView.LayoutManager layoutManager;
    private EntityAdapter.ItemClickListener clickListener;
    private EntityCardAdapter2 adapter;
    private SearchView searchView;
    /**
     * Raw list whose elements are cast to CategoryItem2 when tapped. It is replaced by each query
     * in populateAdapter or the search listener.
     */
    private ArrayList subCatList;
    private boolean isPremium = false;
    /**
     * itemWidth is the cell width handed to the adapter. selectedPosition remembers the tapped
     * cell so onActivityResult can update it.
     */
    private int displayHeight, displayWidth, screenWidth, itemWidth, selectedPosition;
    private boolean showAllItems = false;
    /**
     * interstitialCount mirrors the "subcatInterstitial" preference: it is loaded on entry, raised
     * by each back press and reset to 0 after an interstitial closes.
     */
    private int spanCount, interstitialCount;
    private String tableName;
    /**
     * isNavigating blocks further taps once one is accepted, until onResume, a query change or the
     * back interstitial clears it. isAnimating is true while the tap animation runs.
     */
    private boolean isNavigating = false, fromCities = false, isAnimating = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Non-empty text here makes back clear the search instead of leaving the screen.
     */
    private String searchQuery = "";
    /**
     * Handed to the in-app dialog in showInappDialog, undoing the flyerEnabled = false set there.
     */
    DialogDismissListener dialogDismissListener = new DialogDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            flyerEnabled = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs must be ready before the next line and before showSubCatInterstitial, since both
        // read it.
        if (prefs == null) {
            prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
        isPremium = prefs.getBoolean("is_premium_ad", false);
        setContentView(R.layout.activity_subcat_view);
        // Runs before the list is built; it needs only prefs and isPremium, which are set just
        // above.
        showSubCatInterstitial();
        extras = getIntent().getExtras();

        // Kept apart from extras because a tap on a city overwrites "table_name" in the shared
        // Bundle.
        tableName = extras.getString("table_name");


        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        super.setupDrawer(true);
        setupBannerAd();

        String toolbarTitle = "";
        // A launch marked as coming from clickability is titled with its click data; any other
        // launch uses the category name.
        if (extras.getBoolean("intent_from_clickability", false))
            toolbarTitle = extras.getString("intent_click_data");
        else
            toolbarTitle = extras.getString("catName");

        setToolbarTitle(toolbarTitle);


        fromCities = extras.getBoolean("fromCities");


        // Counts the packages not yet bought. The dialog appears only when AppState still marks it
        // pending and at least two remain; for example, three packages with one bought gives 2 and
        // shows it.
        if (!AppConfig.countryListMode) {
            ArrayList<InAppPackage> inAppPackages = DataManager.getInstance().getInAppPackages();
            int inappurchasablepackage = 0;
            for (int i = 0; i < inAppPackages.size(); i++) {

                boolean bought = inAppPackages.get(i).isPurchased();
                if (bought == false) {
                    inappurchasablepackage++;
                }
                System.out.println("subcat : inapppackagelist : " + inappurchasablepackage);
            }
            if (AppState.inAppDialogPending == true && inappurchasablepackage > 1) {
                showInappDialog();
            }
        }

        // Search is offered only in country-list mode. Elsewhere the view is hidden, so typing
        // never reaches its query listener.
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        if (AppConfig.countryListMode) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.clearFocus();
            if (fromCities) {
                searchView.setQueryHint("Search city of " + extras.getString("catName"));
            } else {
                searchView.setQueryHint("Search by Country");
            }
        } else {
            searchView.setVisibility(View.GONE);
        }


        // Hides the keyboard if a view already holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = this.getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        recyclerView.setHasFixedSize(true);

        // Tapping the collapsed search view expands it.
        searchView.setOnClickListener(clicked -> expandSearch(clicked));


        // Landscape, whatever the device's natural orientation, uses the spanCount resource as it
        // is, and portrait uses one column less. onConfigurationChanged applies the same rule.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCount);
        } else
            spanCount = getResources().getInteger(R.integer.spanCount) - 1;

        // Sizes the cells, builds the adapter and attaches the search listener, so it must follow
        // the spanCount choice.
        setupGridLayout();

    }

    private void populateAdapter(boolean isSearch) {
        // Reset on every call so that only the branch loading all subcategories turns it on;
        // onActivityResult relies on this flag.
        showAllItems = false;
        if (AppConfig.countryListMode) {
            // Search results are already in subCatList
            if (!isSearch) {
                // If a query fails, the list keeps whatever it held before and the adapter is
                // still rebuilt from it.
                try {
                    if (fromCities) {
                        subCatList = DataManager.getInstance().searchCities(extras.getString("catName"), "");
                    } else {
                        subCatList = DataManager.getInstance().searchCountries(extras.getString("catName"), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // There are four sources. With click data, cities or subcategories are selected by
            // that data; otherwise cities come by country, or every subcategory of the table is
            // loaded with an empty filter.
            if (extras.getBoolean("intent_from_clickability")) {
                if (extras.getBoolean("fromCities")) {
                    subCatList = DataManager.getInstance().getCitiesByClickData(extras.getString("table_name"), extras.getString("intent_click_data"));
                } else {
                    subCatList = DataManager.getInstance().getSubCategories(extras.getString("table_name"), extras.getString("intent_click_data"));
                }
            } else {
                if (extras.getBoolean("fromCities")) {
                    subCatList = DataManager.getInstance().getCitiesByCountry(extras.getString("catName"), extras.getString("intentCountryName"));
                } else {
                    showAllItems = true;
                    subCatList = DataManager.getInstance().getSubCategories(extras.getString("table_name"), "");
                }
            }


        }

        clickListener = new EntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // One accepted tap locks out the rest until the lock is cleared. isNavigating is
                // set before the isAnimating check, so a tap during an animation keeps the lock
                // on.
                if (isNavigating)
                    return;
                searchView.clearFocus();
                isNavigating = true;
                if (isAnimating)
                    return;

                selectedPosition = position;
                Intent intent = new Intent(SubCatGridViewActivity.this, EntityGridViewActivity.class);
                // The shared Bundle is rewritten on every tap. table_name is first reset to the
                // launch value and then replaced by the item's own table for cities, so a previous
                // city's table never carries over.
                extras.putString("selected_subcat", ((CategoryItem2) subCatList.get(position)).getSubCategoryName());
                extras.putString("table_name", tableName);
                if (extras.getBoolean("fromCities"))
                    extras.putString("table_name", ((CategoryItem2) subCatList.get(position)).getTableName());
                if (extras.getBoolean("intent_from_clickability")) {
                    extras.putString("detail_view_type", "map_view");
                }
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Raises the cell image from 0.3 to full opacity over 300 ms; the next screen is
                // started only when this animation ends.
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view.findViewById(R.id.entity_image), "alpha", 0.3f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(fadeOut);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Request code 620 is the one onActivityResult checks.
                        startActivityForResult(intent, 620);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
                animatorSet.start();

            }
        };

        // A new adapter replaces the old one on every call, using the current itemWidth,
        // fromCities and showAllItems.
        adapter = new EntityCardAdapter2(subCatList, this, clickListener, itemWidth, fromCities, showAllItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The count stored by onBackPressed is checked on entry. At 4 or more, an interstitial is
     * shown, and closing it resets the count to 0; the screen stays open.
     */
    private void showSubCatInterstitial() {

        // Without network, or for premium users, the stored count is not loaded, so
        // interstitialCount starts from 0 for this screen.
        if (!AppUtils.isNetworkAvailable(this, false, null) || isPremium)
            return;


        interstitialCount = prefs.getInt("subcatInterstitial", 0);

        // Example: a stored count of 3 shows nothing here; the next back press stores 4, and the
        // following entry shows the ad.
        if (interstitialCount >= 4 && !isPremium) {
            loadInterstitialAd();
            showInterstitialAndFinish();
        }

    }

    private void expandSearch(View v) {
        searchView.setIconified(false);
    }

    private void setupGridLayout() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        // Converting pixels to pixels leaves the value unchanged, so screenWidth equals
        // displayWidth.
        screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, displayWidth, getResources().getDisplayMetrics());
        // Example: a display 1080 px wide with 3 columns gives cells 360 px wide. spanCount must
        // be above 0 here.
        itemWidth = screenWidth / spanCount;


        // Rebuilt on each call so that a new spanCount takes effect.
        layoutManager = new GridLayoutManager(SubCatGridViewActivity.this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // Loads the unfiltered list, which drops any current search results.
        populateAdapter(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing releases the tap lock, so a tap that was swallowed during an animation
                // can be tried again.
                isNavigating = false;
                searchQuery = newText;

                searchView.setIconified(false);
                // Blank or whitespace-only text restores the full list. Otherwise new DataManager
                // instances run the search, and populateAdapter(true) keeps their result.
                if (newText.trim().length() > 0) {
                    if (fromCities) {
                        subCatList = new DataManager().searchCities(extras.getString("catName"), newText);
                    } else {
                        subCatList = new DataManager().searchCountries(extras.getString("catName"), newText);
                    }
                    populateAdapter(true);

                } else {
                    populateAdapter(false);

                }
                // Reached in both branches, so an empty full list also shows the toast.
                if (subCatList.size() == 0) {
                    AppUtils.showToast(SubCatGridViewActivity.this,
                            "No result found!", Toast.LENGTH_SHORT);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });


    }

    private void showInterstitialAndFinish() {

        if (isPremium || !AppUtils.isNetworkAvailable(this, false, null))
            return;

        try {

            showInterstitial(new InterstitialCallback() {
                @Override
                public void onInterstitialClosed(boolean isShown) {
                    prefsEditor.putInt("subcatInterstitial", 0).apply();
                    interstitialCount = 0;
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void showInappDialog() {
        // When in-app purchases are disabled, nothing is shown and the pending flag stays set.
        if (AppConfig.inAppDisabled == true) {
            return;
        }
        if (extras != null) {
            // The flyer stays off while the dialog is shown. dialogDismissListener turns it
            // back on when the dialog is dismissed.
            flyerEnabled = false;
            // Written into the shared Bundle that becomes the dialog's arguments.
            extras.putBoolean("isCallFromSetting", false);
            ImagePackDownloadDialog iaDownloadDialog = new ImagePackDownloadDialog();

            iaDownloadDialog.setArguments(extras);
            android.app.FragmentManager fm = getFragmentManager();
            iaDownloadDialog.show(fm, "showInappDialog");
            iaDownloadDialog.setListener(dialogDismissListener);
            // Cleared so that later screens don't show the dialog again unless something sets the
            // flag back.
            AppState.inAppDialogPending = false;
        }

    }

    private void showBackInterstitial() {

        // Each early exit leaves the screen at once without resetting the count.
        if (!AppUtils.isNetworkAvailable(this, false, null)) {
            super.onBackPressed();
            return;
        }

        // Only a non-premium user with a count of 5 or more goes on to the ad.
        if (isPremium || interstitialCount < 5 || prefs.getBoolean("is_premium_ad", false)) {
            super.onBackPressed();
            return;
        }

        try {

            // Leaving waits for the callback: after the ad closes, the count is zeroed and the
            // screen goes back. The return below skips the fallback exit.
            showInterstitial(new InterstitialCallback() {
                @Override
                public void onInterstitialClosed(boolean isShown) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("subcatInterstitial", 0);
                    editor.apply();
                    interstitialCount = 0;
                    isNavigating = false;
                    SubCatGridViewActivity.super.onBackPressed();
                }
            });
            return;

        } catch (Exception e) {
            e.printStackTrace();
            isNavigating = false;

        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only screens that loaded all subcategories handle this result. A positive
        // new_entity_count from the entity screen is passed to the adapter for the cell that was
        // tapped.
        if (showAllItems && requestCode == 620) {
            if (resultCode == RESULT_OK && data != null) {
                int newEntityCount = data.getIntExtra("new_entity_count", 0);
                if (newEntityCount > 0) {
                    adapter.collectPoints(selectedPosition, newEntityCount);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {


        // Raised before the search check, so clearing a search also counts, though only the
        // leaving branch stores the new value.
        interstitialCount = interstitialCount + 1;
        System.out.println("SubCat Interstitial : count : " + interstitialCount);

        // With a query present, back clears it and restores the full list instead of leaving.
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            searchView.setQuery("", false);
            searchView.clearFocus();
            populateAdapter(false);
        } else {

            // Example: with interstitialCount at 4, one press makes 5; online it goes through
            // showBackInterstitial, and offline it stores 5 and leaves.
            if (interstitialCount >= 5 && AppUtils.isNetworkAvailable(this, false, null)) {

                System.out.println("SubCat Interstitial : count : if : " + interstitialCount + " : show");
                showBackInterstitial();

            } else {
                // The raised count is saved so the next entry's showSubCatInterstitial can see it.
                prefsEditor.putInt("subcatInterstitial", interstitialCount).apply();

                System.out.println("SubCat Interstitial : count : else : " + interstitialCount);


                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String title = "";
        if (extras.getBoolean("intent_from_clickability")) {
            title = extras.getString("intent_click_data");

        } else {
            title = extras.getString("catName");
        }

        // Starts the analytics session and the page timer; onStop ends them in the opposite order.
        // Failures are only printed.
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logPageStart("Sub-Category Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the entity screen lands here, so the tap lock is released for the next
        // choice.
        isNavigating = false;
        super.setupDrawer(true);
        System.out.println("On resume : ");
    }

    @Override
    protected void onStop() {

        try {
            // Runs before super.onStop, so the page end is logged ahead of the session close.
            AppUtils.getInstance(this).logPageEnd("Sub-Category Page");
            AppUtils.getInstance(this).endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        spanCount = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? getResources().getInteger(R.integer.spanCount) - 1 : getResources().getInteger(R.integer.spanCount);
        // Rebuilds the grid with the new column count. This also reloads the unfiltered list and
        // registers the search listener again.
        setupGridLayout();
    }

}
