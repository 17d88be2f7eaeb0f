/*
 * Lets a user rate and write a text review for one item, then stores it on the device and, if the
 * user is signed in, in Firestore. onCreate reads the item and this user's existing review,
 * applies light or dark colours, fills the form and wires the listeners. The submit button becomes
 * active only when a positive rating or the text differs from what was loaded. Submitting runs
 * FeedbackSubmitTask: on a worker thread it updates or inserts the review through DataManager and
 * commits a two-document Firestore batch via saveReview. Back on the main thread it shows a toast
 * and finishes, returning RESULT_OK with a review_edited flag.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import config.AppConfig;
import config.AppFlags;

import j2.AppUtils;
import j2.DataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import databinding.UserActivityFeedbackEditBinding;

import m2.Review;
import models.UserProfile;

import x2.HttpClient;

/**
 * Fields are filled by readIntentExtras and the listeners, and read later by the worker thread, so
 * the order of onCreate's steps matters.
 */
public class UserActivityFeedbackEdit extends Activity {

    private UserActivityFeedbackEditBinding binding;
    private int termId;
    private String tableName;
    private Bundle extras;
    private String entityName;
    private String detailViewType;
    private String category;
    private String userId, userName;
    /**
     * Holds this user's stored review for the term, or stays null, which makes submit insert a new
     * review instead of updating.
     */
    private Review review;

    /**
     * Snapshot of the loaded rating and text; the submit checks compare current input against
     * these to detect a real change.
     */
    private double originalRating;
    private String originalReview;

    private double rating;
    private String reviewText,reviewDate;
    /**
     * Sent back to the caller as review_edited; it becomes true only after a save finishes.
     */
    private boolean edited;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Resolved when the activity object is built; saveReview asks the auth instance again if no
     * user was signed in at that point.
     */
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    private FirebaseUser user = auth.getCurrentUser();
    private FirebaseFirestore firestore;


    public UserActivityFeedbackEdit() {
        rating = 0;
        reviewDate = null;
        edited = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: bindLayout needs prefs for theming, and populateViews needs the loaded
        // original rating and text.
        readIntentExtras();
        bindLayout();
        populateViews();
        bindListeners();
    }

    public void readIntentExtras() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Only API levels below 26 lock the screen to portrait; newer devices keep the default
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        userId = AppUtils.getUserId();
        userName = AppUtils.getUserName(this);
        extras = getIntent().getExtras();
        // A missing term_id gives 0 and missing strings give "", so the switch below never sees
        // null.
        termId = extras.getInt("term_id", 0);
        tableName = extras.getString("table_name", "");
        detailViewType = extras.getString("detail_view_type", "");
        entityName = extras.getString("intent_entity_name", "");

        // The category picks the Firestore branch. Places apps always use "places". An unknown
        // view type or table leaves it null, and the review is then saved on the device only.
        if (AppFlags.placesOnly) {
            category = "places";
        } else {
            switch (detailViewType) {
                case "list_view":
                    if (tableName.equalsIgnoreCase("movie")) {
                        category = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        category = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        category = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        category = "people";
                    }
                    break;
                case "food_view":
                    category = "food";
                    break;
                case "map_view":
                    category = "places";
                    break;
                case "route_view":
                    category = "route";
                    break;
                case "language_view":
                    category = "language";
                    break;
            }
        }

        DataManager dm = new DataManager(true);
        ArrayList<Review> reviews = dm.getUserReviews(userId, termId);
        try {
            // An empty list throws here and the exception is caught, leaving review null; only the
            // first stored review is used.
            review = reviews.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored review the form starts empty, unrated, and submit inserts a new one.
        if (review != null) {
            review.setTableName(tableName);
            // The rating is stored as text and parsed to a number, so "4.5" gives 4.5 for both the
            // current and the original value.
            rating = Float.parseFloat(review.getRating());
            originalRating = rating;
            reviewText = review.getReviewText();
            originalReview = reviewText;
        }
    }

    /**
     * Loading the layout only once onCreate has read the extras lets applyTheme colour views that
     * already exist.
     */
    public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.user_activity_feedback_edit);
        applyTheme(prefs);
    }

    /**
     * A saved DARKMODE always gives dark. LIGHTMODE always gives light. With any other value the
     * system night flag decides: yes gives dark, no gives light. An undefined flag changes
     * nothing, so the layout's own colours stay.
     */
    public void applyTheme(SharedPreferences prefs) {
        if(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")){
            if(prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") || (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES){
                if(prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") || (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                    // Light
                    binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    binding.cardLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    binding.titleText.setTextColor(getResources().getColor(R.color.black));
                    binding.reviewEdit.setTextColor(getResources().getColor(R.color.black));
                    binding.reviewEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
                }
                return;
            }
        }
        // Dark
        binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
        binding.cardLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
        binding.titleText.setTextColor(getResources().getColor(R.color.white));
        binding.reviewEdit.setTextColor(getResources().getColor(R.color.white));
        binding.backButton.setTextColor(getResources().getColor(R.color.white));
    }

    public void populateViews() {
        // Submit starts inactive and grey; updateSubmitColor turns it on only after the user
        // changes something.
        binding.submitButton.setClickable(false);
        binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color));
        binding.titleText.setText(AppUtils.formatTitle(entityName));
        // With no stored review originalRating is still 0, so the bar starts empty.
        binding.ratingBar.setRating((float) originalRating);
        // Stored text has each apostrophe doubled. It is shown single, so "it''s" appears as
        // "it's". With no stored review the box starts empty.
        binding.reviewEdit.setText(originalReview == null ? "" : originalReview.replaceAll("''", "'"));
    }

    public void bindListeners() {
        binding.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The value is read from the bar, not from v; the user and the loaded value both
                // pass through here.
                rating = ratingBar.getRating();
                updateSubmitColor();
            }
        });

        binding.reviewEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed before comparison, so adding only spaces to "Nice" still equals
                // the original and leaves submit inactive.
                reviewText = binding.reviewEdit.getText().toString().trim();
                updateSubmitColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        binding.submitButton.setOnClickListener(view -> {
            onSubmitClicked(view);
        });

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by this button reports no edit, even if the user changed fields without
                // submitting.
                edited = false;
                onBackPressed();
            }
        });
    }

    private void updateSubmitColor() {
        // Active only when a rating above zero exists and the rating or trimmed text differs from
        // the loaded values. Example: loaded 4.0 with "Nice", the user picks 5.0, and submit turns
        // green. Setting it back to 4.0 greys it again.
        if ((rating > 0) && !((rating == originalRating) && reviewText.equals(originalReview))) {
            binding.submitButton.setClickable(true);
            binding.submitButton.setTextColor(getResources().getColor(R.color.submit_green));
        } else {
            binding.submitButton.setClickable(false);
            binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color));
        }
    }

    private void onSubmitClicked(View v) {
        Toast toast;
        int backgroundColor, textColour;

        // Because && binds tighter than ||, this rejects either a zero rating or an unchanged
        // rating with unchanged text. For a new review originalRating is 0, so any positive rating
        // passes. If originalReview is null, keeping the same rating is rejected whatever the
        // text.
        if ((rating <= 0) || (rating == originalRating) && ((originalReview == null) || (originalReview.equals(reviewText)))) {
            toast = Toast.makeText(this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);

            // This uses the same theme rule as applyTheme, but collapsed into one test: DARKMODE,
            // or night mode when no LIGHTMODE override is set.
            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources()
                    .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                // For Dark Mode.
                backgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                textColour = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                // For Light Mode.
                backgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                textColour = getApplicationContext().getResources().getColor(R.color.black);
            }

            View view = toast.getView();

            // If the toast has no view, or the view has no background or message text, the
            // NullPointerException is caught. The toast is then shown with default styling and
            // position.
            try {
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColour);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // The save runs off the main thread; the contribution flag is set without waiting for
            // it, and the return skips the warning toast.
            new FeedbackSubmitTask().execute();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("is_contribution_happened", true).apply();
            return;
        }

        toast.show();
    }

    /**
     * Calls saveFeedback from doInBackground on a worker thread and onFeedbackSaved from
     * onPostExecute on the main thread. It writes the activity's review, rating and date fields
     * directly.
     */
    private class FeedbackSubmitTask extends AsyncTask<Void, Void, Void> {
        HttpClient helper;

        FeedbackSubmitTask() {
            helper = new HttpClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stamps the review with the current time, fills every field and hands it to Firestore
         * (when signed in) and then to the local database. An existing review is updated in place;
         * otherwise a new Review is built from the intent values.
         */
        protected Void saveFeedback(final Void... params) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", new Locale("en"));
            String now = simpleDateFormat.format(new Date());
            // Stored in the field as well because saveReview reads reviewDate, not the review's
            // own date.
            reviewDate = now;
            // A user who only moved the rating bar never triggered the text watcher, so null text
            // is saved as an empty string.
            if (reviewText == null) {
                reviewText = "";
            }
            DataManager dm;
            if (review != null) {
                System.out.println("Edit check : update case : rate : " + rating + " Exp star : " + reviewText);
                review.setTermId(termId);
                review.setTermName(review.getTermName());
                review.setEntityInfo(review.getEntityInfo());
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating("" + rating);
                review.setTableName(review.getTableName());
                review.setReviewText(reviewText);
                // Both branches set status 1 before saving.
                review.setStatus(1);
                review.setReviewDate(now);
                // The Firestore write goes first; saveReview only queues the commit, so the local
                // update does not wait for the network.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) saveReview(review);
                dm = new DataManager(true);
                dm.updateReview(review);
            } else {
                System.out.println("Edit check : insert case : rate : " + rating + " Exp star : " + reviewText);
                review = new Review();
                review.setTermId(termId);
                review.setTermName(entityName);
                review.setEntityInfo(review.getEntityInfo());
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating("" + rating);
                review.setTableName(tableName);
                review.setReviewText(reviewText);
                review.setStatus(1);
                review.setReviewDate(now);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) saveReview(review);
                dm = new DataManager(true);
                dm.insertReview(review);
            }
            return null;
        }

        /**
         * Runs on the main thread after the local save returns. It logs the contribution event,
         * shows a themed confirmation toast, and leaves with edited set to true.
         */
        protected void onFeedbackSaved(Void theVoid) {
            super.onPostExecute(theVoid);

            AppUtils.getInstance(UserActivityFeedbackEdit.this).logEvent("Contribution Done", "User feedback");

            int backgroundColor, textColour;
            Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);

            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (getApplicationContext().getResources()
                    .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                // For Dark Mode.
                backgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                textColour = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                // For Light Mode.
                backgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                textColour = getApplicationContext().getResources().getColor(R.color.black);
            }

            View view = toast.getView();

            try {
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColour);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            toast.show();
            // Must be set before onBackPressed, which copies it into the result intent.
            edited = true;
            onBackPressed();
        }

        @Override
        protected Void doInBackground(Void... params) { return saveFeedback(params); }

        @Override
        protected void onPostExecute(Void theVoid) {
            onFeedbackSaved(theVoid);
        }
    }

    /**
     * Writes nothing when userId or category is null; category is null for view types or tables
     * that readIntentExtras does not map.
     */
    private void saveReview(Review review) {
        if(user == null) user = auth.getCurrentUser();
        if(userId != null && category != null) {
            if(firestore==null) firestore = FirebaseFirestore.getInstance();
            // A missing photo URL becomes the text "null" through String.valueOf.
            String userImageUrl = String.valueOf(user.getPhotoUrl());
            String reviewTable = (AppFlags.placesOnly)? AppConfig.defaultTableName :
                    review.getTableName();
            // The document id joins the lower-cased table name and term id, e.g. table "Movie"
            // with term 42 gives "movie_42". Places-only builds use the configured default table
            // instead.
            String reviewId = (reviewTable).toLowerCase() + "_" + review.getTermId();
            UserProfile addReview = new UserProfile(review.getTermId(),
                    review.getTermName().toLowerCase(), reviewTable.toLowerCase(),
                    review.getEntityInfo(), rating, review.getReviewText(), reviewDate,
                    "425", "Ufa", userImageUrl);
            Map<String, Object> reviewObject = addReview.toReviewMap();

            // Both documents go into one batch, so Firestore applies the user's review copy and
            // the entity's user-list entry together or not at all.
            WriteBatch reviewWriteBatch = firestore.batch();
            // The path is split by category; without one (see readIntentExtras) nothing is
            // written.
            DocumentReference reviewDocRef = firestore.collection("user_contribution")
                    .document(category).collection("user_collection")
                    .document(this.userId).collection("review_collection")
                    .document(reviewId);
            reviewWriteBatch.set(reviewDocRef, reviewObject);

            UserProfile newUserProfile = new UserProfile(rating, review.getReviewText(), reviewDate,
                    "425", "Ufa", userId, userName,
                    userImageUrl);
            // This second document is keyed by user under the entity, so the same review can be
            // looked up from the item's side.
            Map<String, Object> newUserProfileObject = newUserProfile.toUserListMap();
            DocumentReference userDocRef = firestore.collection("user_contribution")
                    .document(category).collection("entity_collection")
                    .document(reviewId).collection("user_list")
                    .document(userId);
            reviewWriteBatch.set(userDocRef, newUserProfileObject);

            try {
                // The completion listener is tied to this activity and only logs the outcome; a
                // failure does not affect the local save or the result sent back.
                reviewWriteBatch.commit().addOnCompleteListener(UserActivityFeedbackEdit.this,
                        task -> logFirestoreResult(task));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only prints success or failure; the task's error is not inspected.
     */
    private static void logFirestoreResult(Task task) {
        if (task.isSuccessful()) System.out.println("FireStore : Review : Added : allReviewCollection");
        else System.out.println("FireStore : Review : Error adding : allReviewCollection");
    }

    @Override
    public void onBackPressed() {
        // Every exit returns RESULT_OK; the caller tells a saved review from a plain exit only by
        // review_edited.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("review_edited", edited);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
