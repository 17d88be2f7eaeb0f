/*
 * Shows a grid of entity tiles loaded through DataManager. What it loads is set by the launching
 * intent's extras and the AppConfig guide flags. setupFromIntent reads the intent, sizes the grid
 * and calls loadEntityList. That method picks a query, appends a contribute tile where the branch
 * calls for one, and builds either the plain or the premium grid. Sort tabs and the search box
 * re-run the same queries with a sort type or search text. A tap animates the tile and then calls
 * openSelectedEntity, which routes to a detail, contribution or favorites screen. finish reports
 * how many new entities were marked viewed.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EntityAdapter;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.utils.FastScroller;

import config.AppConfig;

import j2.AppUtils;
import j2.DataManager;

import models.CategoryItem2;

import java.util.ArrayList;
import java.util.Arrays;

public class EntityGridViewActivity extends HomeDrawerActivity {

    /**
     * Given to every adapter and written into every detail intent. In the premium grid this flag
     * alone lets a tile open with the pop animation instead of the shake.
     */
    private boolean unlockedByVideo;
    /**
     * The list loaded most recently. The same object is handed to the adapter, so removing an
     * entry here and notifying the adapter updates the grid, as onActivityResult does for
     * favorites.
     */
    private ArrayList currentList;
    /**
     * Set on each tap to the list of the grid that was tapped. openSelectedEntity reads the item
     * at selectedPosition from it and does nothing while it is still null.
     */
    private ArrayList visibleList;
    /**
     * itemWidth is screenWidthPx divided by spanCount and is passed to each adapter so that a row
     * of tiles fills the screen width.
     */
    private int screenWidth, screenHeight, screenWidthPx, spanCount, itemWidth;
    private EntityAdapter.ItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    /**
     * Kept so that a repeated setupFromIntent, for example after a configuration change, can
     * remove the listener it added before adding a new one.
     */
    private RecyclerView.OnScrollListener sortScrollListener;
    private EntityAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private String tableName, catName,countryName,detailViewType,subCategory;
    private FastScroller fastScroller;
    private SearchView searchView;
    private LinearLayout sortLayout,searchLayout;
    private TextView alphabetTab, popularityTab, freeTab;
    private RelativeLayout rewardedLayout;
    /**
     * The launching intent's extras. openSelectedEntity writes per-item keys into this same bundle
     * and passes it on, so keys from an earlier tap stay in it unless a later tap overwrites them.
     */
    private Bundle extras2;
    private Boolean sortOpen = false;
    /**
     * 0 is popularity, 1 is alphabetical and 2 is free. The value is passed to every DataManager
     * query and picks which tab highlightSortTab colours.
     */
    private int sortType = 0;
    /**
     * Set by the first tap and checked by every tap, so a second tile can't start opening while
     * one is animating. It is cleared only by a scroll-state change, by onResume, or by the
     * offline route check.
     */
    private boolean itemClickBusy = false;
    private ImageButton sortButton, sortCloseButton;
    private Toolbar toolbar;
    /**
     * searchQuery holds the last text typed; onBackPressed clears a non-blank search before
     * leaving. firstTableName is the table of the first loaded item, and the premium grid's
     * contribute tile sends it to ContributionActivity.
     */
    private String searchQuery = "",clickData,firstItemType,firstTableName;
    private TextView rewardedText;
    private boolean fromCities, fromClickability;
    private Button rewardedButton;
    private ProgressDialog progressDialog;
    /**
     * Records which grid was tapped, so openSelectedEntity knows whether to take the table and
     * detail type from the item or from the activity.
     */
    private boolean fromPremiumGrid = false;
    /**
     * Set to true only on load paths that don't apply a click filter. It is passed to the adapter,
     * and it lets openSelectedEntity mark new items as viewed.
     */
    private  boolean dataFromDb=false;
    private SharedPreferences prefs3;
    /**
     * The adapter position of the last tapped tile. onActivityResult uses it again to remove that
     * entry when a favorite is reported removed.
     */
    private int selectedPosition;
    /**
     * Incremented once for each new item that openSelectedEntity marks viewed, and returned to the
     * caller by finish.
     */
    public int newEntityCount=0;
    private String selectedSubcat;
    private boolean isPremiumAd=false;


    /**
     * Builds the plain grid, where every tap opens its tile without an unlock check.
     * openSelectedEntity then takes its plain-grid branch, which reads the detail type from the
     * activity rather than from the item.
     */
    private void setupGridView(ArrayList list) {

        // Every tap first closes the sort panel and restores the sort button, so the panel is
        // never left open behind a detail screen.
        itemClickListener = new EntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (!itemClickBusy) {
                    itemClickBusy = true;
                    sortLayout.setVisibility(View.GONE);
                    sortButton.setVisibility(View.VISIBLE);
                    sortCloseButton.setVisibility(View.GONE);
                    sortOpen = false;

                    selectedPosition = position;
                    // Uses the list this adapter was built with, not the current value of
                    // currentList, so the position always indexes the list the user actually saw.
                    visibleList = list;
                    fromPremiumGrid = false;

                    // Grows the tile image to 130% and back, together on both axes, over 400 ms
                    // with an accelerating curve.
                    ObjectAnimator growX = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), "scaleX", 1f, 1.30f, 1f);
                    ObjectAnimator growY = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), "scaleY", 1f, 1.30f, 1f);

                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.playTogether(growX, growY);
                    scaleDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Navigation waits for the pop to finish. Meanwhile itemClickBusy
                            // keeps other taps from starting a second open.
                            openSelectedEntity();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    scaleDown.setDuration(400);
                    scaleDown.setInterpolator(new AccelerateInterpolator(1));
                    scaleDown.start();


                }
            }
        };

        // The fast scroller is bound to the same list as the new adapter, so both index the same
        // items.
        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setupWithAdapter(recyclerView, list);

        // A new adapter is built on every call. dataFromDb and unlockedByVideo must therefore be
        // set before this runs, which is why loadEntityList assigns dataFromDb before calling a
        // setup method.
        adapter = new EntityAdapter(list, this, itemClickListener, itemWidth, spanCount, detailViewType, dataFromDb,unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the same grid as setupGridView but checks whether each tap is unlocked. Unlocked
     * tiles pop; locked ones shake. Either way the tap ends in openSelectedEntity with
     * fromPremiumGrid set, which makes it use the item's own table and detail type and
     * firstTableName for the contribute tile.
     */
    private void setupPremiumGridView(ArrayList list) {
        itemClickListener = new EntityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (!itemClickBusy) {
                    itemClickBusy = true;
                    sortLayout.setVisibility(View.GONE);
                    sortButton.setVisibility(View.VISIBLE);
                    sortCloseButton.setVisibility(View.GONE);
                    sortOpen = false;

                    selectedPosition = position;
                    visibleList = list;
                    fromPremiumGrid = true;

                    // Any one of five conditions unlocks a tile. For example, with detailViewType
                    // "food_view" and is_premium_recipe true, a tile whose item is not unlocked
                    // still pops, while is_premium_place only counts for "map_view".
                    boolean isAllPremium = prefs3.getBoolean("is_premium_all", false);
                    boolean isPlacePremium = prefs3.getBoolean("is_premium_place", false);
                    boolean isRecipePremium = prefs3.getBoolean("is_premium_recipe", false);
                    if (isAllPremium ||
                            (detailViewType.equalsIgnoreCase("map_view") && isPlacePremium) ||
                            (detailViewType.equalsIgnoreCase("food_view") && isRecipePremium) ||
                            ((CategoryItem2) visibleList.get(selectedPosition)).isUnlocked() || unlockedByVideo) {
                        ObjectAnimator growX = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), "scaleX", 1f, 1.30f, 1f);
                        ObjectAnimator growY = ObjectAnimator.ofFloat(v.findViewById(R.id.entity_image), "scaleY", 1f, 1.30f, 1f);

                        AnimatorSet scaleDown = new AnimatorSet();
                        scaleDown.playTogether(growX, growY);
                        scaleDown.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                openSelectedEntity();

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        scaleDown.setDuration(400);
                        scaleDown.setInterpolator(new AccelerateInterpolator(1));
                        scaleDown.start();
                    } else {
                        // locked item: shake it before opening
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 5f, 0f, -5f, 0f);
                        // The shake rocks the tile by 5 degrees each way over 150 ms. A repeat
                        // count of 1 plays it twice, about 300 ms in all, before
                        // openSelectedEntity runs.
                        objectAnimator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                openSelectedEntity();
                            }
                        });
                        objectAnimator.setRepeatCount(1);
                        objectAnimator.setDuration(150);
                        objectAnimator.start();

                    }


                }
            }
        };

        fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setupWithAdapter(recyclerView, list);

        adapter = new EntityAdapter(list, this, itemClickListener, itemWidth, spanCount, detailViewType, dataFromDb,unlockedByVideo);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Squeezes the rewarded button to 85% width and 90% height and back. Each axis runs for 1900
     * ms and repeats once, so the pulse lasts about 3.8 seconds.
     */
    private void pulseRewardedButton() {
        ObjectAnimator animX = ObjectAnimator.ofFloat(rewardedButton, "scaleX", 1f, 0.85f, 1f);
        animX.setDuration(1900);
        animX.setRepeatCount(1);
        animX.start();

        ObjectAnimator animY = ObjectAnimator.ofFloat(rewardedButton, "scaleY", 1f, 0.90f, 1f);
        animY.setDuration(1900);
        animY.setRepeatCount(1);
        animY.start();

    }


    /**
     * Resets all three tabs first, so only the tab matching the sort type is coloured. A type
     * outside 0 to 2 leaves all three reset.
     */
    private void highlightSortTab(Integer type) {

        resetSortColors();
        switch (type) {
            case 0:
                popularityTab.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                popularityTab.setTextColor(getResources().getColor(R.color.white));
                break;

            case 1:
                alphabetTab.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                alphabetTab.setTextColor(getResources().getColor(R.color.white));
                break;

            case 2:
                freeTab.setBackgroundColor(getResources().getColor(R.color.places_autocomplete_prediction_secondary_text));
                freeTab.setTextColor(getResources().getColor(R.color.white));
                break;
        }


    }

    /**
     * Hides both sort toggles but not the sort panel itself; callers that need the panel closed
     * hide it separately.
     */
    private void hideSortButtons() {
        sortButton.setVisibility(View.GONE);
        sortCloseButton.setVisibility(View.GONE);
    }

    /**
     * Closes the sort panel, then picks a DataManager query from the guide flags and intent
     * extras, always passing the current sortType and an empty search text. It appends the
     * contribute tile except for route tables and builds the plain or premium grid.
     */
    private void loadEntityList() {
        sortLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortCloseButton.setVisibility(View.GONE);
        sortOpen = false;
        // City guide: city lists use the premium grid, subcategory lists use the plain grid.
        // Click-filtered loads use the ByFilter queries with clickData.
        if (AppConfig.isCityGuide) {
            if (fromCities) {
                if (fromClickability) {
                    DataManager dataManager = DataManager.getInstance();
                    currentList = dataManager.getCityEntitiesByFilter(catName,clickData,"",sortType);
                } else {
                    dataFromDb=true;
                    DataManager dataManager = DataManager.getInstance();
                   currentList = dataManager.getCityEntities(catName,selectedSubcat,"",sortType);
                }
                // The first item's type and table are read before the contribute tile is appended.
                // On an empty result they keep their earlier values, or null on the first load.
                if (currentList.size() > 0) {
                    firstItemType = ((CategoryItem2) currentList.get(0)).getDetailViewType();
                    firstTableName = ((CategoryItem2) currentList.get(0)).getTableName();
                }
                // The contribute tile always goes last, so the real results keep their positions
                // from the query.
                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupPremiumGridView(currentList);
            } else {

                if (fromClickability) {
                    DataManager dataManager = DataManager.getInstance();
                    currentList = dataManager.getEntitiesByFilter(selectedSubcat,clickData,"",sortType);
                } else {
                    dataFromDb=true;
                    DataManager dataManager = new DataManager();
                    currentList = dataManager.getSubcategoryEntities(catName,selectedSubcat,"",sortType);
                }

                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                setupGridView(currentList);
                }
        } else {
            // Other guides: without fromCities the plain grid is used, and the query depends on
            // whether the screen was opened from a click filter.
            if (!extras2.getBoolean("fromCities", false)) {
                if (extras2.getBoolean("intent_from_clickability")) {
                    DataManager dataManager = DataManager.getInstance();
                    currentList = dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), extras2.getString("intent_click_data"), countryName, "", sortType);
                } else {
                    dataFromDb=true;
                    DataManager dataManager;
                    if (AppConfig.isNatureGuide) {
                        // Both branches take the same DataManager instance. Flora and animal
                        // tables are queried with a null subcategory list, so they are not
                        // narrowed by subCategory.
                        if ((extras2.getString("table_name").equalsIgnoreCase("flora")) || (extras2.getString("table_name").equalsIgnoreCase("animal")))
                            dataManager = DataManager.getInstance();
                        else
                            dataManager = DataManager.getInstance();
                        currentList = extras2.getString("table_name").equalsIgnoreCase("flora") || extras2.getString("table_name").equalsIgnoreCase("animal") ?
                                dataManager.getEntities(tableName, null, "", "", "", sortType) :
                                dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), "", "", "", sortType);
                    } else {
                        dataManager = DataManager.getInstance();
                        currentList = dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), "", "", "", sortType);
                    }
                }

                // Route tables get no contribute tile; every other table does.
                if (!tableName.equalsIgnoreCase("route")) {
                    currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                }
                setupGridView(currentList);
            } else {
                // City lists in these guides always open map details. A click-filtered list uses
                // the plain grid; otherwise the premium grid with its unlock checks is used.
                detailViewType = "map_view";

                DataManager dataManager = DataManager.getInstance();


                if (extras2.getBoolean("intent_from_clickability")) {
                    currentList = dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(extras2.getString("intent_click_data"))), subCategory, countryName, "", sortType);
                } else {
                    currentList = dataManager.getMapEntities(catName, countryName, tableName, "", "", detailViewType, sortType);

                }

                if (currentList.size() > 0) {
                    firstTableName = ((CategoryItem2) currentList.get(0)).getTableName();
                }
                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                if (extras2.getBoolean("intent_from_clickability")) {
                    setupGridView(currentList);
                } else {
                    setupPremiumGridView(currentList);
                }
            }
        }


    }

    /**
     * Reads the intent and derives the table, category, subcategory, country and detail type. It
     * sizes a new grid layout and then either shows favorites or loads the list and wires the sort
     * tabs, search and scroll listeners. It runs from onCreate and again on every configuration
     * change.
     */
    private void setupFromIntent() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Applying COMPLEX_UNIT_PX returns the width unchanged. For example, a 1080 px wide screen
        // with spanCount 3 gives itemWidth 360.
        screenWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth, getResources().getDisplayMetrics());
        itemWidth = screenWidthPx / spanCount;


        // A new GridLayoutManager is created on each call, so a spanCount changed by
        // onConfigurationChanged takes effect.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        extras2 = getIntent().getExtras();
        tableName = extras2.getString("table_name");
        catName = extras2.getString("catName");
        detailViewType = extras2.getString("detail_view_type");
        fromCities = extras2.getBoolean("fromCities",false);
        fromClickability = extras2.getBoolean("intent_from_clickability",false);
        selectedSubcat = extras2.getString("selected_subcat");
        clickData = extras2.getString("intent_click_data");
        // City guide titles join category and subcategory, or the click data for filtered lists.
        // With catName "A" and selectedSubcat "B", the title is formatTitle("A - B").
        if (AppConfig.isCityGuide) {
            detailViewType = "map_view";
            searchView.setQueryHint("Search entity of " + selectedSubcat);

            if (fromClickability) {
                subCategory = AppUtils.formatTitle((fromCities?catName:selectedSubcat) + " - " + clickData);
                searchView.setQueryHint("Search entity of " + clickData);
            } else
                subCategory = AppUtils.formatTitle(catName + " - " + selectedSubcat);
        } else {
            // In the nature guide the animal and flora tables get fixed subcategory names "fauna"
            // and "flora"; other tables use the selected subcategory.
            if (AppConfig.isNatureGuide) {
                if (tableName.equalsIgnoreCase("animal"))
                    subCategory = "fauna";
                else if (tableName.equalsIgnoreCase("flora"))
                    subCategory = "flora";
                else
                    subCategory = extras2.getString("selected_subcat");
            } else
                subCategory = extras2.getString("selected_subcat");
        }

        // In the city guide the country argument is the city name for city lists and otherwise the
        // formatted subcategory. Other guides take it from the intent.
        countryName = AppConfig.isCityGuide ? (fromCities?catName:subCategory) : extras2.getString("intentCountryName");
        // Falls back to catName when subCategory is null or empty.
        setToolbarTitle(AppUtils.formatTitle(subCategory != null && subCategory.length() > 0 ? subCategory : catName));
        long millis = System.currentTimeMillis();

        if (extras2.getBoolean("fromCities")) {
            detailViewType = "map_view";
        }

        // Rewarded views start hidden on every setup, and no shown path makes them visible.
        rewardedLayout.setVisibility(View.GONE);
        rewardedButton.setVisibility(View.GONE);
        rewardedText.setVisibility(View.GONE);

        // The favorites view has no sort, no search and no contribute tile. Because of that,
        // removals reported in onActivityResult can empty the list and close the screen.
        if (extras2.getBoolean("fromfavorites", false)) {
            hideSortButtons();
            searchLayout.setVisibility(View.GONE);
            if (AppConfig.isCityGuide) {
                DataManager dataManager = new DataManager(true);
                currentList = dataManager.getCityFavorites(tableName, catName);
            } else {
                DataManager dataManager = new DataManager(true);
                currentList = dataManager.getFavorites(tableName);
            }
            setupGridView(currentList);
            // Setting the height to zero collapses the search view inside the already hidden
            // layout.
            searchView.getLayoutParams().height = 0;

            rewardedLayout.setVisibility(View.GONE);
            rewardedButton.setVisibility(View.GONE);
            rewardedText.setVisibility(View.GONE);
        } else {
            // Each setup starts from popularity order, even after a configuration change that had
            // another tab selected.
            sortType = 0;
            loadEntityList();


            highlightSortTab(sortType);


            // Toggles the sort panel on sortOpen. Opening the panel also hides the free tab each
            // time.
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sortOpen) {
                        sortLayout.setVisibility(View.VISIBLE);
                        sortCloseButton.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        sortOpen = true;
                        freeTab.setVisibility(View.GONE);
                    } else if (sortOpen) {
                        sortLayout.setVisibility(View.GONE);
                        sortButton.setVisibility(View.VISIBLE);
                        sortCloseButton.setVisibility(View.GONE);
                        sortOpen = false;
                    }
                }
            });

            // Each tab reloads only when it changes the sort type, so tapping the active tab does
            // nothing.
            popularityTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (sortType != 0) {
                        sortType = 0;
                        highlightSortTab(sortType);
                        loadEntityList();

                    }
                }
            });

            alphabetTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortType != 1) {
                        sortType = 1;
                        highlightSortTab(sortType);
                        loadEntityList();
                    }
                }
            });

            freeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortType != 2) {
                        sortType = 2;
                        highlightSortTab(sortType);
                        loadEntityList();
                    }
                }
            });

            // Submitting only restores the sort button; filtering happens as the text changes.
            // Returning false leaves the default SearchView handling in place.
            searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    sortButton.setVisibility(View.VISIBLE);
                    sortCloseButton.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Non-blank text re-runs the matching loadEntityList query with the text as
                    // the search term. Blank text falls back to loadEntityList, which shows the
                    // sort button again.
                    searchQuery = newText;
                    searchView.setIconified(false);
                    if (newText.trim().length() > 0) {
                        // Sorting controls stay hidden while a search term is active.
                        hideSortButtons();
                        if (AppConfig.isCityGuide) {
                            if (!fromCities) {
                                if (fromClickability) {
                                    DataManager dataManager = new DataManager();
                                    currentList = dataManager.getEntitiesByFilter(selectedSubcat,clickData,newText,sortType);
                                } else {
                                    dataFromDb=true;
                                    DataManager dataManager = new DataManager();
                                    currentList = dataManager.getSubcategoryEntities(catName,selectedSubcat,newText,sortType);
                                }

                                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupGridView(currentList);
                            } else {
                                if (fromClickability) {
                                    DataManager dataManager = new DataManager();
                                    currentList = dataManager.getCityEntitiesByFilter(catName,clickData,newText,sortType);
                                } else {
                                    dataFromDb=true;
                                    DataManager dataManager = new DataManager();
                                    currentList = dataManager.getCityEntities(catName,selectedSubcat,newText,sortType);
                                }
                                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                                setupPremiumGridView(currentList);
                           }
                        } else {
                            if (!extras2.getBoolean("fromCities", false)) {
                                if (extras2.getBoolean("intent_from_clickability")) {
                                    DataManager dataManager = DataManager.getInstance();
                                    currentList = dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), extras2.getString("intent_click_data"), countryName, newText, sortType);
                                } else {
                                    dataFromDb=true;
                                    DataManager dataManager;
                                    if (AppConfig.isNatureGuide) {
                                        if ((extras2.getString("table_name").equalsIgnoreCase("flora")) || (extras2.getString("table_name").equalsIgnoreCase("animal")))
                                            dataManager = DataManager.getInstance();
                                        else
                                            dataManager = DataManager.getInstance();
                                        currentList = extras2.getString("table_name").equalsIgnoreCase("flora") || extras2.getString("table_name").equalsIgnoreCase("animal") ?
                                                dataManager.getEntities(tableName, null, "", "", newText, sortType) :
                                                dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), "", "", newText, sortType);

                                    } else {
                                        dataManager = DataManager.getInstance();
                                        currentList = dataManager.getEntities(tableName, new ArrayList<String>(Arrays.asList(subCategory)), "", "", newText, sortType);

                                    }
                                }
                                if (!tableName.equalsIgnoreCase("route")) {
                                    currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                                }
                                setupGridView(currentList);
                            } else {
                                detailViewType = "map_view";
                                if (extras2.getBoolean("intent_from_clickability")) {
                                    currentList = DataManager.getInstance().getEntities(tableName, new ArrayList<String>(Arrays.asList(extras2.getString("intent_click_data"))), subCategory, countryName, newText, sortType);
                                } else {
                                    currentList = DataManager.getInstance().getMapEntities(catName, countryName, tableName, newText, "", detailViewType, sortType);

                                }
                                currentList.add(new CategoryItem2(101, "Add", "contribute", 1));
                                if (extras2.getBoolean("intent_from_clickability")) {
                                    setupGridView(currentList);
                                } else {
                                    setupPremiumGridView(currentList);
                                }
                            }
                        }

                    } else {
                        // Clearing the text reloads the unfiltered list in the current sort order.
                        loadEntityList();
                    }
                    // A list holding only the contribute tile has no results either.
                    if (currentList.size() == 0 || (currentList.size() == 1 && "Contribute".equalsIgnoreCase(((CategoryItem2) currentList.get(0)).getImage()))) {
                        AppUtils.showToast(EntityGridViewActivity.this, "No result found!", Toast.LENGTH_SHORT);
                    }
                    return false;
                }
            });


            // sort panel hide or show on scroll; the listener of an earlier setup is replaced
            recyclerView.removeOnScrollListener(sortScrollListener);
            recyclerView.addOnScrollListener(sortScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only vertical moves of more than 4 px in either direction close the sort
                    // panel, so small jitters while tapping leave it open.
                    if (dy < -4 || dy > 4) {
                        sortLayout.setVisibility(View.GONE);
                        sortButton.setVisibility(View.VISIBLE);
                        sortCloseButton.setVisibility(View.GONE);
                        sortOpen = false;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any scroll-state change clears the tap guard, including one left set when a
                    // tap opened nothing.
                    itemClickBusy = false;
                    super.onScrollStateChanged(recyclerView, newState);
                }

            });
        }
    }

    /**
     * Puts all three tabs back to the unselected background and text colours. highlightSortTab
     * calls this before colouring one tab.
     */
    private void resetSortColors() {
        popularityTab.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        alphabetTab.setBackgroundColor(getResources().getColor(R.color.white_Grey));
        freeTab.setBackgroundColor(getResources().getColor(R.color.white_Grey));

        popularityTab.setTextColor(getResources().getColor(R.color.text_color_black_white));
        alphabetTab.setTextColor(getResources().getColor(R.color.text_color_black_white));
        freeTab.setTextColor(getResources().getColor(R.color.text_color_black_white));

    }


    /**
     * Acts on visibleList at selectedPosition. It first marks a new database item viewed, then
     * starts the activity for the item's detail type, or the contribution screen for the
     * contribute tile. From favorites the detail screen is started for result 721; an unknown
     * detail type returns without opening anything.
     */
    private void openSelectedEntity() {
        if (visibleList != null) {
            // Clears the item's new flag both in the database and in the list, and tells the
            // adapter, so the same item is never counted twice in newEntityCount.
            if (dataFromDb) {
                if (((CategoryItem2)visibleList.get(selectedPosition)).isNew()) {
                    DataManager.getInstance().markAsViewed(((CategoryItem2) visibleList.get(selectedPosition)).getTableName(), ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                    ((CategoryItem2)visibleList.get(selectedPosition)).setNew(false);
                    newEntityCount++;
                    adapter.markViewed(selectedPosition);
                }
            }
            // Dropping focus from the search box before leaving keeps the keyboard from following
            // into the next screen.
            searchView.clearFocus();
            Intent intent;
            System.out.println(fromPremiumGrid);
            // Premium grid: the route is chosen by the activity's detailViewType for map details
            // and by the item's own type for list details. The item's table, column and id are
            // sent along.
            if (fromPremiumGrid) {
                if ("Contribute".equalsIgnoreCase(((CategoryItem2) visibleList.get(selectedPosition)).getImage())) {
                    intent = new Intent(this, ContributionActivity.class);
                    intent.putExtra("table_name", firstTableName);
                    intent.putExtra("detail_view_type",detailViewType);

                    // Request code 7150 is used for contributions; onActivityResult takes no
                    // action for it.
                    startActivityForResult(intent, 7150);
                } else {
                    if ("map_view".equalsIgnoreCase(detailViewType)) {
                        intent = new Intent(this, MapViewDetailActivityNew.class);
                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("table_name", ((CategoryItem2) visibleList.get(selectedPosition)).getTableName());
                        extras2.putString("table_col", ((CategoryItem2) visibleList.get(selectedPosition)).getTableColumn());
                        extras2.putInt("catId", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("detail_view_type", detailViewType);
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        intent.putExtras(extras2);
                        // Favorites open detail screens for result 721, so a removal there can be
                        // reflected in this list.
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else if ("list_view".equalsIgnoreCase(((CategoryItem2) visibleList.get(selectedPosition)).getDetailViewType())) {
                        intent = new Intent(this, ListViewDetailActivity.class);
                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("table_name", ((CategoryItem2) visibleList.get(selectedPosition)).getTableName());
                        extras2.putString("table_col", ((CategoryItem2) visibleList.get(selectedPosition)).getTableColumn());
                        extras2.putInt("catId", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("detail_view_type", ((CategoryItem2) visibleList.get(selectedPosition)).getDetailViewType());
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        intent.putExtras(extras2);
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else {
                        // Any other item type opens nothing. itemClickBusy stays set until a
                        // scroll or onResume clears it.
                        return;
                    }

                    startActivity(intent);
                }
            } else {
                if ("Contribute".equalsIgnoreCase(((CategoryItem2) visibleList.get(selectedPosition)).getImage())) {
                    intent = new Intent(this, ContributionActivity.class);
                    intent.putExtra("table_name", tableName);
                    intent.putExtra("detail_view_type",detailViewType);

                    startActivityForResult(intent, 7150);
                } else {
                    if ("map_view".equalsIgnoreCase(detailViewType)) {
                        intent = new Intent(this, MapViewDetailActivityNew.class);
                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);

                        intent.putExtras(extras2);
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else if ("list_view".equalsIgnoreCase(detailViewType)) {
                        intent = new Intent(this, ListViewDetailActivity.class);
                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);

                        intent.putExtras(extras2);
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else if ("food_view".equalsIgnoreCase(detailViewType)) {
                        intent = new Intent(this, FoodDetailViewActivity.class);

                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("term_name", ((CategoryItem2) visibleList.get(selectedPosition)).getName());
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        intent.putExtras(extras2);
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else if ("route_view".equalsIgnoreCase(detailViewType)) {
                        // Route details need a network. When AppUtils.isNetworkAvailable reports
                        // none, the tap guard is cleared here so the user can try again at once.
                        if (!AppUtils.isNetworkAvailable(this, Boolean.TRUE, null)) {
                            itemClickBusy = false;
                            return;
                        }
                        intent = new Intent(this, RouteDetailViewActivity.class);

                        extras2.putInt("term_id", ((CategoryItem2) visibleList.get(selectedPosition)).getId());
                        extras2.putString("term_name", ((CategoryItem2) visibleList.get(selectedPosition)).getName());
                        extras2.putString("term_image", ((CategoryItem2) visibleList.get(selectedPosition)).getImage());
                        extras2.putBoolean("intent_is_unlocked_by_video", unlockedByVideo);
                        intent.putExtras(extras2);
                        if (extras2.getBoolean("fromfavorites", false)) {
                            startActivityForResult(intent, 721);
                            return;
                        }
                    } else {
                        return;
                    }

                    startActivity(intent);

                }
            }

        }
    }

    /**
     * Always returns RESULT_OK with the number of new items viewed here, including when the screen
     * closes itself after the last favorite is removed.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("new_entity_count", newEntityCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Request code 750 only triggers the rewarded-button pulse. Request code 721 with RESULT_OK
     * handles a favorite removed on the detail screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 750) {
            pulseRewardedButton();
        }
        // Handle edu bank result on favorites
        if (requestCode == 721 && resultCode == RESULT_OK) {
            // Removes the entry at the position that was tapped. When the favorites list becomes
            // empty the screen finishes.
            if (data.getBooleanExtra("edubank_removed", false)) {
                currentList.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                if (currentList.size() == 0) {
                    finish();
                }
            }
        }
    }

    /**
     * Back first clears an active search and reloads the full list; only with no search text does
     * it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchQuery.trim().length() > 0) {
            searchView.setIconified(false);
            hideSortButtons();
            searchView.setQuery("", false);
            searchView.clearFocus();
            loadEntityList();
        } else {
            boolean fromFavorites = extras2.getBoolean("fromfavorites", false);
            super.onBackPressed();
        }
    }

    /**
     * Portrait uses one column fewer than the spanCountEntity resource. If that resource were 3,
     * portrait would show 2 columns and landscape 3. setupFromIntent then rebuilds the layout and
     * reloads the data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCountEntity) - 1;
        } else {
            spanCount = getResources().getInteger(R.integer.spanCountEntity);
        }
        setupFromIntent();
    }

    /**
     * Binds the views and reads preferences, then sets spanCount. setupFromIntent must come last,
     * because it uses these views and divides by spanCount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_grid_view);
        drawerToggleEnabled = true;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setupDrawer(true);
        setupBannerAd();
        itemClickBusy = false;
        prefs3 = getSharedPreferences("myPref", MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search view without giving it focus, so the keyboard does not open on entry.
        searchView.setIconified(false);
        searchView.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        sortLayout = (LinearLayout) findViewById(R.id.llSort);
        alphabetTab = (TextView) findViewById(R.id.txtSortByAlphabets);
        popularityTab = (TextView) findViewById(R.id.txtSortByPopularity);
        freeTab = (TextView) findViewById(R.id.txtSortFree);
        rewardedText = (TextView) findViewById(R.id.rewardedTxt);
        rewardedButton = (Button) findViewById(R.id.rewardedButton);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
        sortButton = (ImageButton) findViewById(R.id.btnSorting);
        sortCloseButton = (ImageButton) findViewById(R.id.btnSorting1);
        searchLayout = (LinearLayout)findViewById(R.id.searchLayout);

        // Selecting the TextView after two seconds lets it start scrolling if its layout uses
        // marquee ellipsizing.
        rewardedText.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedText.setSelected(true);
            }
        }, 2000);



        isPremiumAd = prefs3.getBoolean("is_premium_ad", false);
        recyclerView.setHasFixedSize(true);

        spanCount = getResources().getInteger(R.integer.spanCountEntity);
        // Same rule as onConfigurationChanged: a landscape screen, whatever the device's natural
        // orientation, gets the full column count, a portrait one one fewer.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.spanCountEntity);
        } else {
            spanCount = getResources().getInteger(R.integer.spanCountEntity) - 1;
        }
        // Tapping the search view closes the sort panel and clears every tab colour, leaving none
        // highlighted until a tab is chosen again.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortLayout.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                sortCloseButton.setVisibility(View.GONE);
                sortOpen = false;
                resetSortColors();
                searchView.setIconified(false);
            }
        });


        setupFromIntent();

    }

    /**
     * Returning from a detail screen closes the sort panel and clears the tap guard, so the grid
     * accepts taps again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sortLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortCloseButton.setVisibility(View.GONE);
        sortOpen = false;
        itemClickBusy = false;
        setupDrawer(true);
    }

    /**
     * Starts the analytics session and logs the page. Any exception is printed and does not stop
     * the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppUtils.getInstance(this).startSession(getApplicationContext());
            AppUtils.getInstance(this).logPageStart("Entities Grid List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
