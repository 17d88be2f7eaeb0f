/*
 * Shows the signed-in user's reviews in a one-column list, newest first, and lets the user open,
 * edit or delete each one. onCreate prepares fields, binds the layout, may start a background sync
 * with Firebase, and runs LoadReviewsTask, which reads reviews through DataManager off the main
 * thread and swaps them in on the main thread. A tap goes to a detail screen chosen by the
 * review's view type and the premium or unlock flags. A right swipe opens the edit screen, and a
 * left swipe asks before deleting the review locally and in Firestore. reviews, selectedPosition,
 * isSyncing and isNavigating are shared by the loader, the swipe callbacks and onActivityResult,
 * which reloads or trims the list when a screen started with request code 720 returns.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EntityAdapter;
import app.adapters.ReviewAdapter;

import com.seltavik.cg.service.SyncReviewsWithFirebaseService;
import com.seltavik.cg.ufa.R;
import com.google.firebase.firestore.FirebaseFirestore;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;

import config.AppFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import databinding.ActivityUserBinding;

import listener.ReviewSyncListener;

import m2.Review;

import androidx.appcompat.content.res.AppCompatResources;

import theme.ColorUtils;

public class UserActivity extends HomeDrawerActivity {
    /**
     * Firestore delete outcomes are received here and dropped, so the result of a cloud delete
     * changes nothing on screen and the local delete stands either way.
     */
    private static void onReviewDeleteSuccess(Void unused) {
    }

    private static void onReviewDeleteFailure(Exception e) {
    }

    private static void onListDeleteSuccess(Void unused) {
    }

    private static void onListDeleteFailure(Exception e) {
    }
    public String imageExtension;
    private ArrayList categories;
    private Bundle extras;
    private ArrayList entityList;
    private ArrayList termList;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private String userId;
    /**
     * Holds the rows on screen, in the order of the adapter. Each load replaces the whole list,
     * and it is null when the loader returned null.
     */
    private ArrayList reviews;
    private FirebaseFirestore firestore;
    /**
     * Built in initFields and handed to every new ReviewAdapter, so each reload keeps the same tap
     * handling.
     */
    EntityAdapter.ItemClickListener reviewListener;
    private RecyclerView.Adapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * A single Paint is shared by every swipe frame. Each branch sets its colour before drawing,
     * so no colour carries over from the last frame.
     */
    private Paint paint;
    /**
     * True from the moment a sync is queued until it completes or fails. While it is true, an
     * empty load does not switch to the empty view.
     */
    private boolean isSyncing;
    /**
     * Set when a tap starts navigation and cleared in onResume and in onActivityResult for request
     * 720, so a quick second tap cannot open two screens.
     */
    private boolean isNavigating;
    /**
     * Row of the last tap or swipe. deleteContribution and onActivityResult read it to find the
     * review involved, so it must be set before either runs.
     */
    private int selectedPosition;
    private ActivityUserBinding binding;

    // Newest first
    public class ReviewDateComparator
            implements Comparator<Review> {
        /**
         * The arguments are reversed, so this sorts in descending order. Values are compared as
         * strings, so the order follows time only as far as the string form of getReviewDate() does.
         */
        public int compareByDate(Review review1, Review review2) {
            // Equal strings return 0, and Collections.sort is stable, so reviews with the same
            // date keep the order DataManager returned.
            return String.valueOf(review2.getReviewDate()).compareTo(String.valueOf(review1.getReviewDate()));
        }

        @Override
        public int compare(Review review1, Review review2) {
            return compareByDate(review1, review2);
        }
    }

    private void initListeners() {
        setupToolbarListener();
    }

    private void initFields() {
        drawerToggleEnabled = false;
        extras = new Bundle();
        entityList = new ArrayList();
        // The same preferences are read later for the Firebase login flag and the premium flags
        // that gate the detail screens.
        prefsEditor = (prefs = getSharedPreferences("myPref", MODE_PRIVATE)).edit();
        userId = getSignedInUserId();
        // A tap on a row opens the reviewed entry.
        reviewListener = (view, position) -> onItemClick(position);
        // categories must already exist; onCreate creates it just before calling this method. A
        // second call would append the eight names again.
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("Celebrity_Cells");
        categories.add("route");
    }

    private void bindLayout() {
        // The binding is assigned inside the argument list, so binding.toolbar is read from the
        // new binding. Every later method that touches binding depends on this running first.
        setupToolbar(true, (binding = DataBindingUtil.setContentView(this, R.layout.activity_user)).toolbar);
        setToolbarTitle(AppUtils.getScreenTitle(this));
    }

    private void setupToolbarListener() {
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    private void setupRecyclerView() {
        binding.headerView.setBackgroundColor(
                Color.parseColor(ColorUtils.toHexString(getResources().getColor(R.color.colorPrimaryDark)))
        );

        System.out.println("Rev Check : UserActivity : boolean : " + AppConfig.firebaseSynced);

        // The list is loaded below whether or not a sync starts. Local rows show at once, and
        // onSyncCompleted loads again to pick up synced rows.
        if (!AppConfig.firebaseSynced) {
            syncReviews();
        }

        // A grid with a span of 1 lays rows out like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        setupBannerAd();

        binding.reviewList.setHasFixedSize(true);
        binding.reviewList.setLayoutManager(layoutManager);

        // syncReviews runs before this line, so isSyncing is already true when a sync was queued.
        // That keeps an empty first load from showing the empty view too early.
        new LoadReviewsTask().execute();
    }

    private void syncReviews() {
        // With no network, or no Firebase login recorded in prefs, the spinner is hidden and
        // isSyncing stays false. An empty load then shows the empty view right away.
        if (!AppUtils.isNetworkAvailable(this, Boolean.FALSE, null) || !prefs.getBoolean("is_firebase_login", false)) {
            binding.syncProgress.setVisibility(View.GONE);
            return;
        }

        // Set before queueing, not in onSyncStarted, so the load started right after this call
        // already sees a sync in progress.
        isSyncing = true;
        Intent intent = new Intent(this, SyncReviewsWithFirebaseService.class);

        try {
            SyncReviewsWithFirebaseService.enqueueWork(
                    this,
                    intent,
                    new ReviewSyncListener() {
                        @Override
                        public void onSyncFailed() {
                            // The listener callbacks may arrive off the main thread, so view
                            // changes go through runOnUiThread, and each callback does nothing
                            // when currentActivity is null.
                            if (currentActivity != null) {
                                isSyncing = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (binding.syncProgress != null) {
                                            binding.syncProgress.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSyncStarted() {
                            if (currentActivity != null) {
                                isSyncing = true;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (binding.syncProgress != null) {
                                            binding.syncProgress.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSyncCompleted() {
                            if (currentActivity != null) {
                                isSyncing = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (binding.syncProgress != null) {
                                            binding.syncProgress.setVisibility(View.GONE);
                                        }

                                        // isSyncing is cleared before the reload, so an empty
                                        // result after the sync now shows the empty view instead
                                        // of leaving the screen blank.
                                        isSyncing = false;
                                        new LoadReviewsTask().execute();
                                    }
                                });
                            }
                        }
                    },
                    SyncOptions.getDefault()
            );
        } catch (Exception e) {
            // If queueing throws, the flag and spinner are reset here, so the screen does not wait
            // for a sync that never started. This runs from onCreate on the main thread, so the
            // view can be changed directly.
            e.printStackTrace();
            isSyncing = false;
            binding.syncProgress.setVisibility(View.GONE);
        }
    }

    private void updateEmptyView() {
        // While a sync runs, nothing changes, because the reload after the sync makes the final
        // call. When the spinner is still visible, the message stays hidden so the two never show
        // together.
        if (!isSyncing) {
            binding.reviewList.setVisibility(View.GONE);

            if (binding.syncProgress.getVisibility() == View.VISIBLE) {
                binding.emptyText.setVisibility(View.GONE);
            } else {
                binding.rootLayout.setBackgroundColor(
                        getResources().getColor(R.color.bg_color_white_darkGrey)
                );
                binding.emptyText.setVisibility(View.VISIBLE);
                binding.emptyText.setText(getResources().getString(R.string.no_reviews_given));
            }
        }
    }

    /**
     * The dialog cannot be dismissed outside its buttons, so one of the two handlers always runs
     * and the swiped row is either removed or redrawn in place.
     */
    private void showDeleteDialog(int position) {
        try {
            TextView title = new TextView(this);
            title.setText(getResources().getString(R.string.alert));
            title.setBackgroundColor(getResources().getColor(R.color.title_bg));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false)
                    .setCustomTitle(title)
                    .setMessage(getString(R.string.alert_msg_review_delete))
                    .setPositiveButton(getResources().getString(R.string.delete_camel_case), (dialog, which) -> onDeleteConfirmed(position, dialog, which))
                    .setNegativeButton(getResources().getString(R.string.cancel_camel_case), (dialog, which) -> onDeleteCancelled(position, dialog, which));

            Dialog dialog = alert.show();

            Button yes = dialog.findViewById(android.R.id.button1);
            // A null transformation shows the button labels as the strings give them, not in any
            // case transform the theme would apply.
            yes.setTransformationMethod(null);

            Button no = dialog.findViewById(android.R.id.button2);
            no.setTransformationMethod(null);

            TextView message = dialog.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);

            dialog.show();
        } catch (Resources.NotFoundException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        try {
            // The term id is used for both the local delete and the cloud document id. In
            // placesOnly mode the table name is forced to AppConfig.defaultTableName instead of
            // the row's own table.
            int reviewId = ((Review) reviews.get(position)).getTermId();

            Review review = new Review();
            review.setTermId(reviewId);
            review.setUserId(userId);
            review.setTableName(AppFlags.placesOnly.booleanValue() ? AppConfig.defaultTableName : ((Review) reviews.get(position)).getTableName());

            new DataManager(true).deleteReview(reviewId, userId);
            // This must come before reviews.remove, because deleteContribution reads the view type
            // from reviews.get(selectedPosition). After the removal that index would point to
            // another row or past the end.
            deleteContribution(review);

            reviews.remove(position);
            reviewAdapter.notifyDataSetChanged();

            // When the last review is deleted, the list is hidden and the no-reviews message is
            // shown.
            if (reviews.size() == 0) {
                updateEmptyView();
            }

            reviewAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onDeleteCancelled(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        // A left swipe leaves the row slid off screen. Notifying the row makes the adapter rebind
        // it, so it slides back when the user cancels.
        reviewAdapter.notifyItemChanged(position);
    }

    public void deleteContribution(Review review) {
        // With no signed-in user id, only the local delete from onDeleteConfirmed happens.
        if (userId != null) {
            String contributionPath = "places";

            // The collection path is picked from the selected row's view type. In placesOnly mode,
            // and for map_view, it stays "places". For list_view the table name decides: "movie",
            // "flora" and "animal" map to themselves, "Celebrity_Cells" maps to "people", and any
            // other table gives "". language_view, food_view and route_view map to their own
            // names, and any other view type gives "".
            if (!AppFlags.placesOnly) {
                switch (((Review) reviews.get(selectedPosition)).getViewType()) {
                    case "map_view":
                        break;

                    case "list_view":
                        if (review.getTableName().equalsIgnoreCase("movie")) {
                            contributionPath = "movie";

                        } else if (review.getTableName().equalsIgnoreCase("flora")) {
                            contributionPath = "flora";

                        } else if (review.getTableName().equalsIgnoreCase("animal")) {
                            contributionPath = "animal";

                        } else if (review.getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                            contributionPath = "people";

                        } else {
                            contributionPath = "";
                        }
                        break;

                    case "language_view":
                        contributionPath = "language";
                        break;

                    case "food_view":
                        contributionPath = "food";
                        break;

                    case "route_view":
                        contributionPath = "route";
                        break;

                    default:
                        contributionPath = "";
                        break;
                }
            }

            // An empty path names no document, and the review screens write none without a
            // category, so there is nothing to delete in the cloud.
            if (contributionPath.isEmpty()) {
                return;
            }

            // The Firestore instance is fetched on first use and reused for later deletes.
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // Example: table "Movie" and term id 17 give docId "movie_17". That deletes
            // user_contribution/movie/user_collection/<userId>/review_collection/movie_17 and
            // user_contribution/movie/entity_collection/movie_17/user_list/<userId>.
            String docId = review.getTableName().toLowerCase() + "_" + review.getTermId();

            // The two deletes run on their own, so one can succeed while the other fails. The
            // listeners are bound to this activity, so Firestore drops them once it stops.
            firestore.collection("user_contribution")
                    .document(contributionPath).collection("user_collection")
                    .document(userId).collection("review_collection")
                    .document(docId).delete()
                    .addOnSuccessListener(UserActivity.this, UserActivity::onReviewDeleteSuccess)
                    .addOnFailureListener(UserActivity.this, UserActivity::onReviewDeleteFailure);

            firestore.collection("user_contribution")
                    .document(contributionPath).collection("entity_collection")
                    .document(docId).collection("user_list")
                    .document(userId).delete()
                    .addOnSuccessListener(UserActivity.this, UserActivity::onListDeleteSuccess)
                    .addOnFailureListener(UserActivity.this, UserActivity::onListDeleteFailure);
        }
    }

    public void openEditFeedback(int position) {
        try {
            Intent intent = new Intent(this, UserActivityFeedbackEdit.class);
            intent.putExtra("term_id", ((Review) reviews.get(position)).getTermId());
            intent.putExtra("table_name", ((Review) reviews.get(position)).getTableName());
            intent.putExtra("detail_view_type", ((Review) reviews.get(position)).getViewType());
            intent.putExtra("intent_entity_name", ((Review) reviews.get(position)).getTermName());
            // It uses request code 720, the same as the detail screens, so onActivityResult
            // handles a return from editing and from viewing in the same way.
            startActivityForResult(intent, 720);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void onItemClick(int position) {
        if (!isNavigating) {
            isNavigating = true;
            // isNavigating stays true until onResume or onActivityResult clears it, so taps made
            // before the next screen appears are ignored.
            openDetail(reviews, position);
        }
    }

    private void openDetail(ArrayList reviews, int position) {
        // Recorded before any checks, so onActivityResult can find the row again after the detail
        // screen returns.
        selectedPosition = position;
        Intent intent = null;

        try {
            // Access rules are as follows. placesOnly and list_view need is_premium_all or an
            // unlocked review. map_view also accepts is_premium_place, and food_view also accepts
            // is_premium_recipe. route_view needs is_premium_all or an unlocked review. A locked
            // review opens PremiumActivity without a result code, and onResume then clears
            // isNavigating when the user comes back.
            if (AppFlags.placesOnly) {
                if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                    intent = new Intent(this, MapViewDetailActivityNew.class);
                    extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                    extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    extras.putBoolean("intent_from_clickability", true);
                    // extras is a field reused on every tap, so keys put by an earlier tap stay in
                    // the bundle unless a later tap overwrites them.
                    intent.putExtras(extras);
                } else {
                    startActivity(new Intent(this, PremiumActivity.class));
                    return;
                }
            } else {
                if ("map_view".equalsIgnoreCase(((Review) reviews.get(position)).getViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_place", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, MapViewDetailActivityNew.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(this, PremiumActivity.class));
                        return;
                    }
                } else if ("list_view".equalsIgnoreCase(((Review) reviews.get(position)).getViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        binding.syncProgress.setVisibility(View.GONE);
                        intent = new Intent(this, ListViewDetailActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(this, PremiumActivity.class));
                        return;
                    }
                } else if ("food_view".equalsIgnoreCase(((Review) reviews.get(position)).getViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_recipe", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, FoodDetailViewActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(this, PremiumActivity.class));
                        return;
                    }
                } else if ("route_view".equalsIgnoreCase(((Review) reviews.get(position)).getViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, RouteDetailViewActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(this, PremiumActivity.class));
                        return;
                    }
                } else {
                    // A view type matching none of the four opens nothing.
                    return;
                }
            }

            if (intent != null) {
                startActivityForResult(intent, 720);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private class LoadReviewsTask extends AsyncTask<Void, Void, Void> {
        // The list is loaded and sorted here, off the shown one, and handed to reviews on the main
        // thread in showReviews, so a swipe or tap meanwhile still reads the rows on screen.
        private ArrayList loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaded = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs on a worker thread, so it reads only userId and the flag fields and writes
            // only the task's own list, never the views or the shared reviews.
            return loadReviews(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showReviews(result);
        }

        protected Void loadReviews(Void... params) {
            if (AppFlags.placesOnly) {
                // Sorting happens here, off the main thread, so long lists do not stall scrolling.
                // A null or empty result is passed on unsorted.
                loaded = new DataManager(true, true).getPlaceReviews(userId);
            } else {
                loaded = new DataManager(true, true).getUserReviews(userId);
            }

            if (loaded != null && loaded.size() > 0) {
                Collections.sort(loaded, new ReviewDateComparator());
            }

            return null;
        }

        protected void showReviews(Void result) {
            super.onPostExecute(result);
            // The swap happens on the main thread, after the background read, so the adapter and
            // the swipe callbacks never see a half-built list.
            reviews = loaded;

            if (reviews != null && reviews.size() > 0) {
                if (binding.reviewList.getVisibility() == View.GONE) {
                    binding.reviewList.setVisibility(View.VISIBLE);
                }

                if (binding.emptyText != null && binding.emptyText.getVisibility() == View.VISIBLE) {
                    binding.emptyText.setVisibility(View.GONE);
                }

                // Each load builds a new adapter over the new list instead of changing the old
                // one, and attaches a new swipe helper to the list.
                reviewAdapter = new ReviewAdapter(UserActivity.this, reviews, reviewListener);
                binding.reviewList.setAdapter(reviewAdapter);
                reviewAdapter.notifyDataSetChanged();
                attachSwipeHelper();
            } else {
                // An empty result during a sync leaves the screen as it is. The reload after
                // onSyncCompleted decides whether to show the empty view.
                if (!isSyncing) {
                    updateEmptyView();
                }
            }
        }
    }

    public void attachSwipeHelper() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        int position = 0;

                        try {
                            // The adapter position is the row's index in reviews. Storing it in
                            // selectedPosition lets deleteContribution and onActivityResult find
                            // the row after the dialog or the edit screen.
                            position = viewHolder.getAdapterPosition();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        try {
                            selectedPosition = position;
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Left means delete, behind a confirmation dialog. Right opens the
                            // edit screen straight away.
                            if (direction == ItemTouchHelper.LEFT) {
                                showDeleteDialog(position);
                            } else {
                                openEditFeedback(position);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        // The coloured background and icon are drawn only while swiping, not
                        // while dragging or idle.
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                            Bitmap icon;
                            RectF background;
                            View itemView = viewHolder.itemView;
                            float height = (float) itemView.getBottom() - (float) itemView.getTop();
                            // The icon sits in a square one third of the row height, inset by that
                            // third from the row edge. Example: a 150 px row gives width 50, and
                            // the icon fills the 50 × 50 box from left+50 to left+100 and from
                            // top+50 to bottom−50.
                            float width = height / 3.0f;

                            if (dX > 0.0f) {
                                paint.setColor(Color.parseColor("#A3CFA4"));
                                // When swiping right, dX is how far the row has moved, so the
                                // green strip runs from the row's left edge to x = dX. That
                                // matches the uncovered area when the row starts at x = 0.
                                background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                c.drawRect(background, paint);
                                icon = drawableToBitmap(currentActivity, R.drawable.ic_edit3);

                                RectF icon_dest = new RectF((float) itemView.getLeft() + width,
                                        (float) itemView.getTop() + width,
                                        (float) itemView.getLeft() + 2 * width,
                                        (float) itemView.getBottom() - width);
                                c.drawBitmap(icon, null, icon_dest, paint);

                            } else if (dX < 0.0f) {
                                paint.setColor(Color.parseColor("#ECABAB"));
                                // When swiping left, dX is negative, so right + dX is where the
                                // row's right edge now sits, and the red strip fills the space it
                                // has uncovered.
                                background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                                c.drawRect(background, paint);
                                icon = drawableToBitmap(currentActivity, R.drawable.ic_delete);

                                RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width,
                                        (float) itemView.getTop() + width,
                                        (float) itemView.getRight() - width,
                                        (float) itemView.getBottom() - width);
                                c.drawBitmap(icon, null, icon_dest, paint);
                            }
                        }

                        // The background is drawn before this call, which moves the row by dX and
                        // draws it on top, leaving only the uncovered part of the background in
                        // view.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(binding.reviewList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageExtension = ".jpg";
        // These must be created before initFields, which adds to categories at once. initFields
        // sets entityList again afterward.
        categories = new ArrayList();
        entityList = new ArrayList();
        termList = new ArrayList();

        paint = new Paint();

        isSyncing = false;
        isNavigating = false;
        selectedPosition = 0;

        // Order matters: initFields sets prefs and userId, bindLayout creates binding,
        // setupRecyclerView reads both, and initListeners needs binding.toolbar.
        initFields();
        bindLayout();
        setupRecyclerView();
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the detail screens and the edit screen return here with code 720. Any other request
        // code just reloads the whole list.
        if (requestCode == 720) {
            isNavigating = false;
            if (resultCode == RESULT_OK) {
                boolean reviewEdited = data.getBooleanExtra("review_edited", false);
                System.out.println("Boolean Check : " + reviewEdited);

                if (reviewEdited) {
                    try {
                        // If the local store still holds a review for this term, the whole list is
                        // reloaded, because an edit can change its date and so its place.
                        // Otherwise the row is removed where it stands.
                        if (new DataManager(true).getUserReviews(userId, ((Review) reviews.get(selectedPosition)).getTermId()).size() > 0) {
                            new LoadReviewsTask().execute();
                        } else {
                            reviews.remove(selectedPosition);
                            reviewAdapter.notifyDataSetChanged();

                            if (reviews != null && reviews.size() == 0) {
                                updateEmptyView();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // This rebinds the row at selectedPosition, which slides back a row left open by a
                // right swipe. A position past the end throws, and the exception is caught and
                // logged.
                reviewAdapter.notifyItemChanged(selectedPosition);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            new LoadReviewsTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);

        // On API 21 and below, the drawable is wrapped and mutated through DrawableCompat before
        // it is drawn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The bitmap takes the drawable's own size, and the drawable is stretched to fill it. The
        // swipe code then scales the bitmap into its icon box.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the tap guard whenever the screen comes back, including from PremiumActivity,
        // which returns no result to onActivityResult.
        isNavigating = false;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
