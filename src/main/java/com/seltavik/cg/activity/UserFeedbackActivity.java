/*
 * Lets a signed-in user rate and review one entity whose id, name, table and view type arrive as
 * intent extras, and lists other users' reviews of that entity. The user's own review is kept
 * through DataManager and mirrored into Firestore under user_contribution/<category>, in a
 * per-user collection and a per-entity list. onCreate picks the category, starts two Firestore
 * reads (the user's own review and everyone else's), then shows either the submit form or the
 * reviewed card. Submitting saves the review, then SendUserDataToServerTask writes it to Firestore
 * and refreshes the card. Deleting removes it from both places and closes the screen with the
 * review_edited flag.
 */
package com.seltavik.cg.activity;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapters.ReviewAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import config.AppConfig;

import j2.AppUtils;
import j2.DataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import m2.Review;
import models.UserProfile;

/**
 * This Activity contains all methods to take Entity review from user and save in cloud storage
 */
public class UserFeedbackActivity extends Activity
{
    // Reviewed : User saved data view
    private LinearLayout reviewedLayout;
    /**
     * Shows the formatted entity name above the submit form; refreshUserContribution and
     * enterEditMode make it scrollable.
     */
    private TextView entityText;
    private ImageView reviewedEntityImage;
    private TextView reviewedUserName;
    private TextView reviewedTime;
    private TextView reviewedDescription;
    private RatingBar reviewedRatingBar;
    private ImageButton editReviewButton;
    private ImageButton deleteReviewButton;
    /**
     * Visible only in edit mode: enterEditMode shows it and the no-review branch of
     * refreshUserContribution hides it.
     */
    private TextView cancelEditButton;
    /**
     * Shown by showReviewList when no other user's review was fetched.
     */
    private TextView noReviewText;
    /**
     * Lists other users' reviews in a single-column grid; showReviewList sets its adapter after
     * each fetch.
     */
    private RecyclerView userReviewRecycler;
    private RecyclerView.Adapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Spinner for the other-reviews fetch; showLoadingState shows it and showReviewList hides it
     * on every outcome.
     */
    private ProgressBar progressBar;

    // New entry view
    private ProgressBar loadingBar;
    /**
     * Its colour and clickability follow the rating listener and the text watcher; green means a
     * rating above zero is set.
     */
    private TextView submitButton;
    private EditText experienceEditText;
    private RatingBar rateBar;
    private ImageView entityImage;
    /**
     * Rating read from rateBar, kept in sync by the rating listener and seeded in onCreate. Zero
     * means no rating, which the submit listener rejects.
     */
    private double currentRating = 0;
    /**
     * tableName, imageName and termName come from the intent. reviewText is the trimmed edit-box
     * text set by the text watcher and stays null until the user types.
     */
    private String tableName, imageName, reviewText, termName;
    /**
     * Entity id from the "term_id" extra, 0 when absent; with the table name it forms the
     * Firestore document id.
     */
    private int termId;
    /**
     * Firebase uid resolved once in onCreate, null when signed out; it keys every DataManager
     * lookup and delete.
     */
    private String userId;
    /**
     * Created on first use by addReviewToFirebase and removeReview.
     */
    FirebaseFirestore firestore;

    /**
     * Both are read when the activity object is built; currentUser can be null here, so several
     * methods retry getCurrentUser before using it.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = auth.getCurrentUser();
    /**
     * Time of the latest submit, set by the background task just before addReviewToFirebase reads
     * it into both Firestore maps.
     */
    String lastSubmitTime = null;
    private SharedPreferences prefs;
    /**
     * Assigned only in the submit path, just before incrementReviewCount, which writes through it.
     */
    private SharedPreferences.Editor prefsEditor;
    HomeDrawerActivity appHelper;
    private CardView reviewCard, submitCard;
    private LinearLayout loginLayout;
    private LinearLayout recyclerLayout;
    private LinearLayout submitLayout;


    /**
     * The user's own review for this entity. Its being non-null is what makes
     * refreshUserContribution show the reviewed card instead of the submit form.
     */
    private Review userReview;
    /**
     * Values loaded by enterEditMode so the submit listener can tell an unchanged edit; for a
     * first review they stay 0 and null.
     */
    private double originalRating = 0;
    private String originalReviewText;
    /**
     * Collects other users' reviews during a fetch; showReviewList hands it to the adapter and
     * then replaces it with a new empty list.
     */
    private ArrayList reviewList = new ArrayList<Review>();
    Bundle extras;
    /**
     * Value of the "detail_view_type" extra; onCreate maps it, with the table name, to
     * entityCategory.
     */
    private String detailViewType;
    /**
     * Firestore category document under user_contribution; null when onCreate finds no match,
     * which turns off every Firestore read and write.
     */
    private String entityCategory;
    /**
     * Sent back to the caller as "review_edited"; starts from the incoming extra and becomes true
     * after a submit or a delete.
     */
    private boolean reviewEdited = false;

    @Override
    public void finish()
    {
        super.finish();
    }
    /**
     * Always returns RESULT_OK with the review_edited flag so the caller can decide whether to
     * reload; the delete listener also calls this to close the screen.
     */
    @Override
    public void onBackPressed()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("review_edited", reviewEdited);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Fills the review with the signed-in user's details and starts the Firestore write off the
     * main thread, then on the main thread saves it again, shows a themed toast and redraws the
     * reviewed card.
     */
    private class SendUserDataToServerTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            System.out.println("Review check : SendUserDataToServerAsync : preExecute");
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... params)
        {
            // The English locale keeps the digits and layout fixed on every device; the
            // zero-padded, largest-unit-first pattern lets showReviewList sort these strings as
            // text.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
            // Both branches end with the same step: currentUser is filled from FirebaseAuth when
            // it is still null.
            if (auth == null)
            {
                auth = FirebaseAuth.getInstance();
                if (currentUser == null)
                {
                    currentUser = auth.getCurrentUser();
                }
            }
            else
            {
                if (currentUser == null)
                {
                    currentUser = auth.getCurrentUser();
                }
            }

            String reviewTimeStamp = df.format(new Date());
            // Must be set before addReviewToFirebase, which reads this field rather than a
            // parameter.
            lastSubmitTime = reviewTimeStamp;
            // A review given with a rating only is stored with empty text rather than null.
            if (reviewText == null)
            {
                reviewText = "";
            }

            // The submit listener sets userReview just before starting this task; the fallback
            // only covers a call without it.
            if (userReview == null)
            {
                userReview = new Review();
            }
            // These overwrite what the submit listener set with the same values, adding the user
            // name.
            userReview.setTermId(termId);
            userReview.setTermName(termName);
            userReview.setEntityInfo(imageName);
            userReview.setUserId(userId);
            // The lookups above only fill currentUser from FirebaseAuth; they do not require a
            // sign-in, so without one the review has no user name.
            userReview.setUserName(currentUser == null ? null : currentUser.getDisplayName());
            userReview.setRating(currentRating + "");
            userReview.setTableName(tableName);
            userReview.setReviewText(reviewText);
            // Status starts at 0 and becomes 1 only when a user is signed in at this point.
            userReview.setStatus(0);
            userReview.setReviewDate(reviewTimeStamp);

            // Asks FirebaseAuth directly instead of trusting the currentUser field, so the write
            // happens only with a live sign-in.
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
            {
                userReview.setStatus(1);
                System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");
                // Runs on the background thread; it only starts the batch commit and does not wait
                // for it.
                addReviewToFirebase(userReview);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The Handler is created in onPostExecute, on the main thread, so the save 700 ms
            // later runs there with the review now carrying the user name.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    DataManager helper = new DataManager(true);
                    helper.saveReview(userReview);
                }
            }, 700);
            System.out.println("Review check : SendUserDataToServerAsync : postExecute");
            AppUtils.getInstance(UserFeedbackActivity.this).logEvent("Contribution Done", "User feedback");

            Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
            int toastMessageThemeColor;
            int toastBackgroundColor;
            // Dark colours when the "SYSTEMDEFAULT" preference is DARKMODE, or when it is not
            // LIGHTMODE and the system is in night mode; a missing key counts as SYSTEMDEFAULT and
            // follows the system.
            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
            {
                toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
            }
            else
            {
                toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
                toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
            }
            // Toast.getView() can return null for text toasts on newer Android; the catch lets the
            // toast still show, just unstyled.
            View view = toast.getView();
            try
            {
                view.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(toastMessageThemeColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            toast.show();
            // Hides the spinner shown on submit; the refresh then shows the reviewed card because
            // userReview is set.
            UserFeedbackActivity.this.loadingBar.setVisibility(View.GONE);
            refreshUserContribution();
        }

    }

    // ------------------------------------------- FETCH USERS REVIEW ALSO FOR THIS ENTITY-------------------------------------------------
    private void fetchAllUsersReviews()
    {
        System.out.println("fetching users reviews : fetching");
        // Local uid that shadows the field; it decides which review to leave out of the list.
        String userId = resolveUserId();
        // Same id scheme the writer uses, for example table "Food" with id 12 gives "food_12";
        // tableName must be non-null.
        String documentId = tableName.toLowerCase() + "_" + termId;
        // An unknown table or view type has no category, so there is nothing to read.
        if (entityCategory == null)
        {
            showReviewList();
            return;
        }
        // Reads user_contribution/<category>/entity_collection/<id>/user_list, newest first by the
        // stored timestamp string.
        FirebaseFirestore.getInstance().collection("user_contribution")
                .document(entityCategory)
                .collection("entity_collection")
                .document(documentId).collection("user_list")
                .orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(UserFeedbackActivity.this, new OnCompleteListener<QuerySnapshot>()
                {
                    public void onComplete(@NonNull Task<QuerySnapshot> task)
                    {
                        System.out.println("fetching users reviews : fetching : complete listener");
                        if (task.isSuccessful())
                        {
                            for (QueryDocumentSnapshot document : task.getResult())
                            {
                                // A malformed document is skipped on its own; the loop goes on
                                // with the rest.
                                try
                                {
                                    String user_id = (String) document.getData().get("user_id");
                                    // The signed-in user's own review is left out here because it
                                    // is shown in the reviewed card instead. Signed out, every
                                    // review is listed.
                                    if (userId == null || !userId.equalsIgnoreCase(user_id))
                                    {
                                        // String.valueOf turns a numeric rating into text such as
                                        // "4.0", and a missing image URL into the text "null"
                                        // before parsing.
                                        Review review = new Review((String) document.getData().get("user_name"),
                                                Uri.parse(String.valueOf(document.getData().get("user_image_url"))),
                                                String.valueOf(document.getData().get("entity_rating")),
                                                (String) document.getData().get("entity_feedback"),
                                                (String) document.getData().get("entity_rate_timeStamp"));

                                        reviewList.add(review);

                                    }

                                    System.out.println("fetching users reviews : fetching : sync() method : size" + reviewList.size());
                                    System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + reviewList.size());
                                    System.out.println("Entities size : " + reviewList.size());
                                }
                                catch (Exception e)
                                {
                                    System.out.println("fetching users reviews : fetching : exception caught");
                                    e.printStackTrace();
                                }
                            }
                            // On a failed read both the else branch and the failure listener run,
                            // and each ends in showReviewList with an empty list.
                            showReviewList();
                        }
                        else
                        {
                            System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
                            showReviewList();
                            System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                        }
                    }
                })
                .addOnFailureListener(UserFeedbackActivity.this, new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        System.out.println("fetching users reviews : fetching : fail listener");
                        showReviewList();
                        System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
                        System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");

                    }

                });
    }

    /**
     * requestFeature has to run before setContentView, otherwise Android throws; the null
     * background drops the window's default fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // remove title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //no background
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfeedback);
        // Same preference file that holds the theme choice and the rate-dialog counters.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        appHelper = new HomeDrawerActivity();

        loginLayout = (LinearLayout) findViewById(R.id.activity_fblogin);
        submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        reviewedLayout = (LinearLayout) findViewById(R.id.reviewed_layout);
        entityText = (TextView) findViewById(R.id.entityText);
        reviewedEntityImage = (ImageView) findViewById(R.id.reviewed_entity_image);
        reviewedUserName = (TextView) findViewById(R.id.reviewed_user_name);
        reviewedTime = (TextView) findViewById(R.id.reviewd_time);
        reviewedDescription = (TextView) findViewById(R.id.reviewed_description);
        reviewedRatingBar = (RatingBar) findViewById(R.id.reviewed_rateBar);
        editReviewButton = (ImageButton) findViewById(R.id.edit_review);
        deleteReviewButton = (ImageButton) findViewById(R.id.delete_review);
        cancelEditButton = (TextView) findViewById(R.id.cancel_edit);
        noReviewText = (TextView) findViewById(R.id.no_review_text);
        noReviewText.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // Built in code and appended to the submit layout; hidden until the user submits.
        loadingBar = new ProgressBar(UserFeedbackActivity.this, null, android.R.attr.progressBarStyleSmall);
        loadingBar.setVisibility(View.GONE);
        submitLayout.addView(loadingBar);
        submitButton = (TextView) findViewById(R.id.submit);
        experienceEditText = (EditText) findViewById(R.id.experienceEdit);
        rateBar = (RatingBar) findViewById(R.id.rateBar);
        entityImage = (ImageView) findViewById(R.id.entity_image);
        submitCard = (CardView) findViewById(R.id.card_submit_layout);
        reviewCard = (CardView) findViewById(R.id.review_card_layout);

        // recycler view
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        userReviewRecycler = (RecyclerView) findViewById(R.id.user_review_recycler_view);


        // Item changes do not resize the RecyclerView itself, so layout can skip a remeasure.
        userReviewRecycler.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(UserFeedbackActivity.this, 1);
        userReviewRecycler.setLayoutManager(layoutManager);

        // The extras bundle must be present, since it is read without a null check.
        extras = getIntent().getExtras();
        //---get the data in intent---
        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        imageName = extras.getString("imageName");

        tableName = extras.getString("table_name");
        detailViewType = extras.getString("detail_view_type");
        reviewEdited = extras.getBoolean("review_edited", false);

        // Runs after all findViewById calls because it restyles those views.
        applyTheme(prefs);

        // In release mode detail_view_type must be present, since switching on a null string
        // throws. entityCategory stays null for an unmatched table name or view type. Every
        // Firestore path below needs it, so such a review is kept on the device only.
        if(!AppConfig.debugMode) {
            switch (detailViewType) {
                case "list_view":
                    // Table names are compared ignoring case; "Celebrity_Cells" reviews are stored
                    // under the "people" category.
                    if (tableName.equalsIgnoreCase("movie")) {
                        entityCategory = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        entityCategory = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        entityCategory = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        entityCategory = "people";
                    }
                    break;
                case "food_view":
                    entityCategory = "food";
                    break;
                case "language_view":
                    entityCategory = "language";
                    break;
                case "map_view":
                    entityCategory = "places";
                    break;
                case "route_view":
                    entityCategory = "route";
                    break;
            }
        }
        else
            entityCategory = "places";

        // fetchUserReview starts an async read of the user's own review and refreshes the card
        // when it arrives; refreshUserContribution below shows what DataManager already holds.
        // currentRating is seeded from the bar's initial value.
        fetchUserReview();
        userId = resolveUserId();
        showLoadingState();
        refreshUserContribution();
        setupListeners();
        currentRating = rateBar.getRating();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }



    @Override
    public void onStart()
    {
        try
        {
            // Analytics calls are wrapped so a failure there cannot stop the screen from starting.
            AppUtils.getInstance(this).onActivityStart(this);
            // Set screen name.
            String screenName = "User feedback View";
            AppUtils.getInstance(this).logScreenView(screenName);
        }
        catch(Exception e)
        {
              e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Stop the analytics tracking
        try
        {
            // Ends the same screen name logged in onStart; failures are only printed.
            AppUtils.getInstance(this).endScreenView("User feedback View");
            AppUtils.getInstance(this).onActivityStop(this);
        }
        catch(Exception e)
        {
              e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Takes the first review DataManager holds for this user and entity. When there is none,
     * userReview keeps its current value, so a review made by submit still shows the card.
     */
    public void refreshUserContribution()
    {
        System.out.println("UserFeedbackActivity : userContribution");
        DataManager helper = new DataManager(true);
        ArrayList<Review> reviewsArrayList = helper.getUserReviews(userId, termId);
        if (reviewsArrayList.size() > 0)
        {
            userReview = reviewsArrayList.get(0);
        }
        if (userReview != null)
        {
            loadUserPhoto(reviewedEntityImage);
            submitLayout.setVisibility(View.GONE);
            reviewedLayout.setVisibility(View.VISIBLE);
            String reviewName = AppUtils.getUserName(UserFeedbackActivity.this);
            reviewedUserName.setText(reviewName);
            reviewedTime.setText(userReview.getReviewDate());
            // The rating is stored as text of a double, for example "4.0", which parses to 4.0f
            // for the bar.
            reviewedRatingBar.setRating(Float.parseFloat(userReview.getRating()));
            // Doubled single quotes in the stored text are shown as one. A review given with a
            // rating only has no text.
            reviewedDescription.setText(userReview.getReviewText() == null ? "" : userReview.getReviewText().replaceAll("''", "'"));
        }
        else
        {
            // With no review the form shows the user's photo, the entity title, and hides the
            // cancel button used only in edit mode.
            loadUserPhoto(entityImage);
            submitLayout.setVisibility(View.VISIBLE);
            reviewedLayout.setVisibility(View.GONE);
            entityText.setText(AppUtils.formatTitle(termName));
            entityText.setMovementMethod(new ScrollingMovementMethod());
            cancelEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dark when the preference is DARKMODE, or not LIGHTMODE with system night mode on. Light when
     * the preference is LIGHTMODE or night mode is off. With SYSTEMDEFAULT and an undefined night
     * mode neither branch runs and the layout colours stay.
     */
    public void applyTheme(SharedPreferences prefs)
    {
        if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")||(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")&& (UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
        {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            userReviewRecycler.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            editReviewButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            editReviewButton.setImageDrawable(AppCompatResources.getDrawable(UserFeedbackActivity.this, R.drawable.ic_edit3_white));
            deleteReviewButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            deleteReviewButton.setImageDrawable(AppCompatResources.getDrawable(UserFeedbackActivity.this, R.drawable.ic_delete_white));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
            entityText.setTextColor(getResources().getColor(R.color.white));
            experienceEditText.setTextColor(getResources().getColor(R.color.white));
            reviewedUserName.setTextColor(getResources().getColor(R.color.white));
            noReviewText.setTextColor(getResources().getColor(R.color.white));
            reviewedTime.setTextColor(getResources().getColor(R.color.white));
            reviewedDescription.setTextColor(getResources().getColor(R.color.white));
        }
        else if (prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")||(UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
        {
            loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
            submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
            recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            userReviewRecycler.setBackgroundColor(getResources().getColor(R.color.white));
            editReviewButton.setBackgroundColor(getResources().getColor(R.color.white));
            editReviewButton.setImageDrawable(AppCompatResources.getDrawable(UserFeedbackActivity.this, R.drawable.ic_edit3));
            deleteReviewButton.setBackgroundColor(getResources().getColor(R.color.white));
            deleteReviewButton.setImageDrawable(AppCompatResources.getDrawable(UserFeedbackActivity.this, R.drawable.ic_delet));
            submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            entityText.setTextColor(getResources().getColor(R.color.black));
            experienceEditText.setTextColor(getResources().getColor(R.color.black));
            // Only the light theme sets a hint colour.
            experienceEditText.setHintTextColor(getResources().getColor(R.color.light_grey));
            reviewedUserName.setTextColor(getResources().getColor(R.color.black));
            noReviewText.setTextColor(getResources().getColor(R.color.black));
            reviewedTime.setTextColor(getResources().getColor(R.color.black));
            reviewedDescription.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Called once from onCreate after every view has been found.
     */
    private void setupListeners()
    {
        bindRatingListener();
        bindEntityImageListener();
        bindTextWatcher();
        bindSubmitListener();
        bindEditListener();
        bindCancelEditListener();
        bindDeleteListener();
    }

    /**
     * Reads the stored review before deleting it from DataManager so the Review object still
     * carries its data, then removes the Firestore copies and closes the screen.
     */
    private void bindDeleteListener()
    {
        deleteReviewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DataManager helper = new DataManager(true);
                ArrayList<Review> reviewsList = helper.getUserReviews(userId, termId);

                helper = new DataManager(true);
                helper.deleteReview(termId, userId );

                if (reviewsList.size() > 0)
                {

                    userReview = reviewsList.get(0);

                }
                // These are set again so removeReview can build the document id from the table
                // name and entity id.
                userReview.setTermId(termId);
                userReview.setUserId(userId);
                userReview.setTableName(tableName);
                removeReview(userReview);
                reviewEdited = true;
                // Returns review_edited true to the caller and finishes.
                onBackPressed();
            }

        });
    }

    private void bindCancelEditListener()
    {
        cancelEditButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Redraws from the saved review; values typed into the form are not saved.
                refreshUserContribution();
            }

        });
    }

    /**
     * Fills the form from the stored review and records the originals that the submit listener
     * compares with to spot an unchanged edit.
     */
    public void enterEditMode()
    {
        DataManager helper = new DataManager(true);
        ArrayList<Review> reviewsList = helper.getUserReviews(userId, termId);

        if (reviewsList.size() > 0)
        {
            userReview = reviewsList.get(0);
        }
        reviewedLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
        entityText.setText(AppUtils.formatTitle(termName));
        entityText.setMovementMethod(new ScrollingMovementMethod());
        cancelEditButton.setVisibility(View.VISIBLE);
        // Setting the bar and the text fires the rating listener and the text watcher, so
        // currentRating and reviewText take the stored values too.
        rateBar.setRating(Float.parseFloat(userReview.getRating()));
        experienceEditText.setText(userReview.getReviewText());
        originalRating = Double.valueOf(userReview.getRating());
        originalReviewText = userReview.getReviewText();
        loadUserPhoto(entityImage);
    }

    // ----------------------------------------------------------------------
    // To enable user click image and effect on over picture

    private void bindEntityImageListener()
    {
        // Get entity rotation on click
        entityImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Spins the image one full turn, from 360 to 0 degrees, over 600 ms.
                ObjectAnimator animation = ObjectAnimator.ofFloat(entityImage, View.ROTATION, 360, 0);
                animation.setDuration(600);
                animation.start();
            }
        });

    }

    private void bindTextWatcher()
    {
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the whole field, trimmed, on every change; the button only turns green
                // here and is never turned back.
                reviewText = experienceEditText.getText().toString().trim();
                if (currentRating > 0 && reviewText.length() > 0)
                {
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
        experienceEditText.addTextChangedListener(textWatcher);
    }

    private void bindSubmitListener()
    {
        // Get user and store to server when clicks Submit button
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Three outcomes: no rating shows a toast; an edit with the same rating and text
                // shows the toast and returns to the card; anything else is saved. A first review
                // has originalRating 0, so any rating above 0 counts as a change.
                if (currentRating > 0)
                {

                    // When the stored review had no text, only the rating is compared; for example
                    // 4.0 against 4.0 counts as unchanged whatever was typed.
                    if (originalRating == currentRating && (originalReviewText == null || originalReviewText.equals(reviewText)))
                    {
                        Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                        int toastMessageThemeColor;
                        int toastBackgroundColor;
                        // Dark colours for the same condition as applyTheme; every other case gets
                        // white background and black text.
                        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")||(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")&& (UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
                        {
                            toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                            toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);

                        }
                        else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")||(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE"))||(UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                        {
                            toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
                            toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                        }
                        else
                        {
                            toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
                            toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                        }
                        View view = toast.getView();
                        try
                        {
                            view.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                            TextView text = (TextView) view.findViewById(android.R.id.message);
                            text.setTextColor(toastMessageThemeColor);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                        toast.show();
                        refreshUserContribution();
                    }
                    else
                    {
                        // A fresh Review with status 1 is saved through DataManager at once; the
                        // background task then adds the user name, writes Firestore and saves
                        // again.
                        loadingBar.setVisibility(View.VISIBLE);
                        reviewEdited = true;
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
                        String reviewTimeStamp = df.format(new Date());
                        userReview = new Review();
                        userReview.setTermId(termId);
                        userReview.setTermName(termName);
                        userReview.setEntityInfo(imageName);
                        userReview.setUserId(userId);
                        userReview.setRating(currentRating + "");
                        userReview.setTableName(tableName);
                        userReview.setReviewText(reviewText);
                        userReview.setStatus(1);
                        userReview.setReviewDate(reviewTimeStamp);

                        System.out.println("Review check : submit click");
                        DataManager helper = new DataManager(true);
                        helper.saveReview(userReview);

                        UserFeedbackActivity.SendUserDataToServerTask task = new UserFeedbackActivity.SendUserDataToServerTask();
                        task.execute();
                        // Also creates prefsEditor, which incrementReviewCount needs.
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("is_contribution_happened", true).apply();

                        incrementReviewCount();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(UserFeedbackActivity.this, getResources().getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
                    int toastMessageThemeColor;
                    int toastBackgroundColor;
                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")||(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")&& (UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES))
                    {
                        toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                        toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);

                    }
                    else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")||(!prefs.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE"))||(UserFeedbackActivity.this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                    {
                        toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
                        toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                    }
                    else
                    {
                        toastBackgroundColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.white);
                        toastMessageThemeColor = UserFeedbackActivity.this.getApplicationContext().getResources().getColor(R.color.black);
                    }
                    View view = toast.getView();
                    try
                    {
                        view.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(toastMessageThemeColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                    toast.show();
                }
            }
        });

    }

    private void bindEditListener()
    {
        editReviewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enterEditMode();
            }
        });
    }

    // ----------------------------------------------------------------------
    // User click rating bar
    private void bindRatingListener()
    {
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // Reads the bar itself; clickability and colour follow, so a rating of 0 disables
                // the button.
                currentRating = ratingBar.getRating();
                if (currentRating > 0)
                {
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(R.color.submit_green));
                }
                else
                {
                    submitButton.setClickable(false);
                    submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
                }
            }
        });
    }

    // ----------------------------------------------------------------------
    // Crops the bitmap into a circle
    public Bitmap circleCrop(Bitmap bitmap)
    {
        // The output is a width-by-width square; for a 100 px wide bitmap the circle is centred at
        // 49.5 with radius 50.
        int width = bitmap.getWidth();
        int height = bitmap.getWidth();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        path.addCircle(((float) width - 1) / 2, ((float) height - 1) / 2, Math.min(((float) width), ((float) height)) / 2, Path.Direction.CCW);

        // Clipping before drawing limits the copied pixels to the circle; the rest stays
        // transparent in the ARGB_8888 output.
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), null);
        return output;
    }

    // ---------------------------------
    // Loads the signed-in user's profile photo into the given view,
    // falling back to the default user image
    // ---------------------------------

    public void loadUserPhoto(final ImageView imageView)
    {

        if (currentUser == null)
        {
            currentUser = auth.getCurrentUser();
        }
        Target target = new Target()
        {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                imageView.setImageBitmap(circleCrop(bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable)
            {
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {
                imageView.setImageResource(R.drawable.user_default);
                imageView.setEnabled(false);
            }
        };

        Uri photoUrl = null;

        try
        {
            // Signed out, currentUser is null and the NullPointerException leaves photoUrl null.
            photoUrl = currentUser.getPhotoUrl();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        Picasso.get().load(photoUrl).into(target);
    }

    /**
     * Writes the review into two Firestore documents in one batch so both land or neither does:
     * the user's review_collection entry and the entity's user_list entry.
     */
    private void addReviewToFirebase(final Review userReview)
    {
        final String userId;
        String userName;
        userId = resolveUserId();

        if (currentUser == null)
        {
            currentUser = auth.getCurrentUser();
        }

        userName = currentUser.getDisplayName();
        // Without a signed-in user, or without a category for the entity, nothing is written to
        // Firestore.
        if (userId != null && entityCategory != null)
        {
            if (firestore == null)
            {
                firestore = FirebaseFirestore.getInstance();
            }
            String userImageUrl = null;

            try
            {
                // String.valueOf turns a user without a photo into the text "null".
                userImageUrl = String.valueOf(currentUser.getPhotoUrl());
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            getResources().getString(R.string.app_id);
            // The document id is the lowercased table name, an underscore and the entity id, as
            // every reader builds it. For example, table "Food" with id 12 gives "food_12".
            final String documentCollectionId = userReview.getTableName().toLowerCase() + "_" + userReview.getTermId();
            // The per-user map carries entity id, lowercased name and table, entity info, rating,
            // text and the submit time.
            Map<String, Object> reviewMap = new UserProfile(userReview.getTermId(), userReview.getTermName().toLowerCase(), userReview.getTableName().toLowerCase(),
                    userReview.getEntityInfo(), currentRating, userReview.getReviewText(),
                    lastSubmitTime, "425", "Ufa", userImageUrl).toReviewMap();

            // use a batch operation to write both documents

            WriteBatch batch = firestore.batch();

            DocumentReference userCollectionReference = firestore.collection("user_contribution")
                    .document(entityCategory)
                    .collection("user_collection")
                    .document(userId).collection("review_collection").document(documentCollectionId);

            // set replaces the whole document, so resubmitting for the same entity overwrites the
            // earlier review.
            batch.set(userCollectionReference, reviewMap);


            Map<String, Object> enityFeedbackMap = new UserProfile(currentRating, userReview.getReviewText(),
                    lastSubmitTime, "425", "Ufa", userId, userName, userImageUrl).toUserListMap();
            // The user_list document id is the uid, which keeps one review per user per entity.
            DocumentReference enitityCollectionReference = firestore.collection("user_contribution")
                    .document(entityCategory)
                    .collection("entity_collection")
                    .document(documentCollectionId).collection("user_list").document(userId);
            batch.set(enitityCollectionReference, enityFeedbackMap);
            try
            {
                // The result is only logged; nothing retries and the UI does not wait on it.
                batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            System.out.println("Review check : addReviewToFirebaseDatabase : success");
                        }
                        else
                        {
                            System.out.println("Review check : addReviewToFirebaseDatabase : fail");
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the list and the empty message, shows the spinner, then starts the other-reviews
     * fetch, which always ends in showReviewList.
     */
    private void showLoadingState()
    {
        System.out.println("fetching users reviews : preFetch");
        userReviewRecycler.setVisibility(View.GONE);
        noReviewText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        fetchAllUsersReviews();

    }

    private void showReviewList()
    {
        System.out.println("fetching users reviews : postFetching");
        progressBar.setVisibility(View.GONE);
        // An empty list shows the no-review text instead of the RecyclerView.
        if(reviewList.size() != 0)
        {
            System.out.println("fetching users reviews : postFetching : recycler view");
            noReviewText.setVisibility(View.GONE);
            userReviewRecycler.setVisibility(View.VISIBLE);

            // newest reviews first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Sorting the timestamp strings works because the format is fixed-width and
                // largest unit first; below API 24 the list keeps the query's newest-first order.
                reviewList.sort(Comparator.comparing(Review::getReviewDate).reversed());
            }
            reviewAdapter = new ReviewAdapter(this, reviewList, null);
            userReviewRecycler.setAdapter(reviewAdapter);
            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");
        }
        else
        {
            System.out.println("fetching users reviews : postFetching : no review found");
            System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");

            noReviewText.setVisibility(View.VISIBLE);
            userReviewRecycler.setVisibility(View.GONE);
        }
        // The adapter keeps the old list; this gives the next fetch an empty one.
        reviewList = new ArrayList<Review>();
    }

    /**
     * Reads all of the user's reviews in this category, keeps the one whose entity_id matches
     * termId, stores it through DataManager and redraws the card.
     */
    private void fetchUserReview()
    {
        System.out.println("UFA : fetching");
        String userId = resolveUserId();
        // Signed out, or with no category for the entity, there is no review collection to read.
        if (userId == null || entityCategory == null)
        {
            return;
        }

        FirebaseFirestore.getInstance().collection("user_contribution")
                .document(entityCategory)
                .collection("user_collection").document(userId).collection("review_collection")
                .get()
                .addOnCompleteListener(UserFeedbackActivity.this, new OnCompleteListener<QuerySnapshot>()
                {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task)
                    {
                        System.out.println("UFA : fetching : complete listener");
                        if (task.isSuccessful())
                        {
                            for (QueryDocumentSnapshot document : task.getResult())
                            {
                                try
                                {
                                    System.out.println("UFA : fetching : " + document.getData().get("entity_id") + " - " + termId);
                                    // Comparing as text lets a numeric 12 and the string "12" both
                                    // match; a missing entity_id throws and that document is
                                    // skipped.
                                    if ((document.getData().get("entity_id").toString().equals(String.valueOf(termId))))
                                    {
                                        System.out.println("UFA : fetching : entity id");
                                        Review review = new Review();
                                        review.setTermId(termId);
                                        review.setTermName(termName);
                                        review.setTableName(tableName);
                                        review.setEntityInfo(imageName);
                                        review.setRating(String.valueOf(document.getData().get("entity_rating")));
                                        review.setReviewText((String) document.getData().get("entity_feedback"));
                                        review.setReviewDate((String) document.getData().get("entity_rate_timeStamp"));
                                        review.setUserId(userId);
                                        review.setUserName(AppUtils.getUserName(UserFeedbackActivity.this));
                                        review.setStatus(1);
                                        DataManager helper = new DataManager(true);
                                        helper.saveReview(review);

                                        refreshUserContribution();
                                    }
                                    else
                                    {
                                        System.out.println("UFA : fetching : not entity id");
                                    }
                                }
                                catch (Exception e)
                                {
                                    System.out.println("UFA : fetching : exception caught");
                                    e.printStackTrace();
                                }
                            }
                            // Redraws once more after the loop, even when no document matched.
                            refreshUserContribution();
                        }
                        else
                        {
                            System.out.println("UFA : fetching : complete listener : task unsuccessful");
                        }
                    }
                })
                .addOnFailureListener(UserFeedbackActivity.this, new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        System.out.println("UFA : fetching : fail listener");

                    }

                });
    }

    /**
     * Fills currentUser on first use and returns its uid, or null when nobody is signed in; once
     * set, currentUser is not read again.
     */
    private String resolveUserId()
    {
        String userId;
        if (currentUser == null)
        {
            currentUser = auth.getCurrentUser();
            if (currentUser != null)
            {
                userId = currentUser.getUid();
            }
            else
            {
                userId = null;
            }
        }
        else
        {
            userId = currentUser.getUid();
        }

        return userId;
    }

    /**
     * Deletes both Firestore copies of the review as two separate calls, so one can succeed while
     * the other fails; results are only logged.
     */
    private void removeReview(final Review userReview)
    {
        final String userId = resolveUserId();
        System.out.println("Review check : removeReviewFromFirebaseDatabase");

        // Without a signed-in user, or without a category for the entity, nothing is removed from
        // Firestore.
        if (userId != null && entityCategory != null)
        {
            getResources().getString(R.string.app_id);
            if (firestore == null)
            {
                firestore = FirebaseFirestore.getInstance();
            }
            final String documentCollectionId = userReview.getTableName().toLowerCase() + "_" + userReview.getTermId();
            // The document id is built before clear() on purpose. clear() empties the review, and
            // the id needs its table name and entity id.
            userReview.clear();
            final DocumentReference documentReference = firestore.collection("user_contribution")
                    .document(entityCategory)
                    .collection("user_collection")
                    .document(userId).collection("review_collection")
                    .document(documentCollectionId);

            documentReference.delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            Log.d("Firestore", "Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception e)
                        {
                            Log.w("Firestore", "Error deleting review ", e);
                        }
                    });

            final DocumentReference entityCollectionReference = firestore.collection("user_contribution")
                    .document(entityCategory)
                    .collection("entity_collection")
                    .document(documentCollectionId).collection("user_list").document(userId);

            entityCollectionReference.delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            Log.d("Firestore", "Entity Review Deleted");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception e)
                        {
                            Log.w("Firestore", "Error deleting entity review ", e);
                        }
                    });

        }
    }

    /**
     * Counts submits in preferences to decide when to show the rate dialog. The first ever submit
     * shows it and resets the count to 0; after that it shows on every fifth, so on submits 1, 6,
     * 11 and so on.
     */
    private void incrementReviewCount()
    {
        int ufaCount = prefs.getInt("appirator_entity_review_count", 0);
        ufaCount++;
        System.out.println("contribute count : " + ufaCount);

        // show dialog for first time immediately
        if(!prefs.getBoolean("appirator_entity_review_shown_first_time", false) && ufaCount == 1)
        {
            AppUtils.showRateDialog(UserFeedbackActivity.this);
            prefsEditor.putBoolean("appirator_entity_review_shown_first_time", true).apply();
            ufaCount =0;
        }
        if (ufaCount == 5)
        {
            AppUtils.showRateDialog(UserFeedbackActivity.this);
            ufaCount = 0;
        }
        // Stores the counter after any reset; prefsEditor must already exist, which the submit
        // listener ensures.
        prefsEditor.putInt("appirator_entity_review_count", ufaCount).apply();
    }

}
