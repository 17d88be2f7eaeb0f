/*
 * Shows one term's details. The screen is opened with extras naming a table and a term id, and the
 * term itself is loaded from DataManager. Its field names and values fill an expandable list whose
 * groups stay open, the header image is sized from a stored screen height, and the toolbar title
 * depends on how the screen was opened. A favourite button toggles the term in local storage and,
 * for a signed-in Firebase user, mirrors the change in a Firestore document. Writing a review
 * needs a user, so a login dialog offers email sign-in through FirebaseUI or anonymous sign-in;
 * the shared flags skipResume, loginFailed and loginDialogShowing decide whether onResume or the
 * sign-in callback then opens the feedback screen. Results from feedback (code 720) and sign-in
 * (code 990) arrive in onActivityResult, and onBackPressed hands the review and removal flags back
 * to the caller.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.seltavik.cg.ufa.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import adapters.TermDetailAdapter;

import com.firebase.ui.auth.AuthUI;

import config.AppFlags;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import models.CategoryItem2;
import models.UserProfile;

/**
 * Works with state inherited from HomeDrawerActivity, such as loginFailed, prefsEditor and the
 * drawer and flyer flags, alongside its own fields.
 */
public class ListViewDetailActivity extends HomeDrawerActivity {
    private boolean isDetailLoaded = false;
    private int pendingIndex = 0;
    private int headerHeight = 0;
    private boolean isAutoplaying = false;
    private boolean isPaused = false;
    private boolean isReading = false;
    /**
     * isFavourite is set from the local favourites table in setupViews and only picks the first
     * icon; the click handler asks the table again instead of reading it.
     */
    private boolean isFavourite = false, isFactShown = false, isFirstOpen = true;
    private boolean isSpeechEnabled = false;
    private int termId;
    private int termPos;
    private ToggleButton speakToggle;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private ProgressBar progressBar;
    private TextView entityNameView, nextButton, previousButton;
    private String termName, imageName, shareSubject;
    private ImageView termImage, editContributeButton, favButton, autoplayButton, autoplayPauseButton, writeReviewButton;
    private Bitmap shareBitmap;
    private SharedPreferences prefs7;
    /**
     * When skipResume is true, the next onResume or successful anonymous sign-in only clears it
     * instead of opening the feedback screen. The favourite path sets it so that logging in to
     * save a favourite does not jump to feedback.
     */
    private boolean skipResume = false, isPremiumAd = false;
    private int selectedIndex;
    private LinearLayout topHeaderLayout, shareLayout;
    private RelativeLayout speakLayout;
    private Bitmap cachedBitmap = null;
    FirebaseFirestore firestore;
    private Bundle intentExtras;
    private CategoryItem2 termData;
    private boolean permissionPending = false;
    /**
     * Set when a favourite is removed here and returned to the caller by onBackPressed; it is
     * never reset to false, even if the term is added again.
     */
    private boolean edubankRemoved = false;
    /**
     * Table key used in Firestore paths: the table_name extra lowercased, except that any casing
     * of Celebrity_Cells is stored as exactly Celebrity_Cells.
     */
    private String tableName;
    /**
     * Round-trips through the feedback screen: sent by openUserFeedback, updated from its OK
     * result, and handed back by onBackPressed.
     */
    private boolean reviewEdited;
    private ExpandableListView detailList;
    /**
     * True while the login dialog is up; onResume checks it so the feedback screen is not opened
     * behind the dialog.
     */
    private boolean loginDialogShowing = false;
    private ArrayList childList;
    private ArrayList groupList;
    private View adSeparator;

    /**
     * Binds the views, sizes the term image, resolves tableName and only then calls setupViews,
     * which needs intentExtras and the bound views. Expects extras with a non-null table_name;
     * without one, toLowerCase throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_detail_view);
        drawerToggleEnabled = false;
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(view -> onToolbarNavigationClicked(view));
        setupBannerAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs7 = getSharedPreferences("myPref", Context.MODE_PRIVATE);

        isPremiumAd = prefs7.getBoolean("is_premium_ad", false);
        flyerEnabled = false;
        entityNameView = findViewById(R.id.txt_entityName);
        entityNameView.setMovementMethod(new ScrollingMovementMethod());
        detailList = findViewById(R.id.termDetaillist);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        autoplayButton = findViewById(R.id.autoplay);

        autoplayButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_audio_play));
        autoplayPauseButton = findViewById(R.id.autoplaypause);
        favButton = (ImageView) findViewById(R.id.iv_fav_btn);
        favButton.setVisibility(View.VISIBLE);
        speakToggle = findViewById(R.id.speak);
        speakLayout = findViewById(R.id.spk_layout);
        editContributeButton = findViewById(R.id.editContribute);
        factLayout = findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = findViewById(R.id.fact_image);
        progressBar = findViewById(R.id.userProgress);
        progressBar = findViewById(R.id.userProgress);
        writeReviewButton = findViewById(R.id.write_review);
        progressBar.setVisibility(View.GONE);
        termImage = findViewById(R.id.term_image);
        topHeaderLayout = findViewById(R.id.linearTopHeader);
        topHeaderLayout.measure(0, 0);
        RelativeLayout layout = findViewById(R.id.main_parent_layout);
        layout.measure(0, 0);
        shareLayout = findViewById(R.id.share_layout);
        adSeparator=findViewById(R.id.ad_separator);
        termImage.measure(0, 0);
        // When screenHeight has never been stored it reads as 0, and the image ends up with zero
        // width and height.
        int availableSpace = prefs7.getInt("screenHeight", 0); // availableSpace for image
        topHeaderLayout.getHeight();
        headerHeight = topHeaderLayout.getMeasuredHeight();
        // Keeps about 18.5 percent of the screen height: with screenHeight 2000, (int)(2000 *
        // 0.815) is 1630, which leaves 370.
        int height = availableSpace - (int) (availableSpace * 0.815);
        int width = height;
        System.out.println("Height= " + height);

        new LinearLayout.LayoutParams(height, width);

        // The height above is taken as dp, not px. At a density of 3.0, 370 becomes 1110 px,
        // used for both width and height so the image stays square.
        int imageSidePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, height,
                getResources().getDisplayMetrics());
        termImage.getLayoutParams().height = imageSidePx;
        termImage.getLayoutParams().width = imageSidePx;
        Intent intent = getIntent();
        intentExtras = this.getIntent().getExtras();
        // Both sides are lowercased before an ignore-case compare, so Celebrity_Cells,
        // celebrity_cells or CELEBRITY_CELLS all map to the fixed spelling, while any other name,
        // say Animal, becomes animal.
        if(intentExtras.getString("table_name").toLowerCase().equalsIgnoreCase("Celebrity_Cells".toLowerCase())){
            tableName="Celebrity_Cells";

        }else{
            tableName=intentExtras.getString("table_name").toLowerCase();
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        termPos = intent.getIntExtra("termpos", 0);

        setupViews();

        // Premium users skip the counter. Otherwise sp_app_fact_counter rises by one per opening
        // until it reaches HomeDrawerActivity.pendingNavCount and then stays there; with a limit
        // of 3 it goes 0, 1, 2, 3 and stops.
        if (!isPremiumAd) {

            if (prefs7.getInt("sp_app_fact_counter", 0) < HomeDrawerActivity.pendingNavCount) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", (prefs7.getInt("sp_app_fact_counter", 0) + 1)).apply();
            }
        }

        // Without a user and with a connection, the handler sets loginFailed and clears
        // skipResume. After a login completes, onResume or the anonymous sign-in callback then
        // opens the feedback screen. With a user the screen opens at once, and offline without a
        // user only the network check runs.
        writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (AppUtils.isNetworkAvailable(ListViewDetailActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        skipResume = false;
                        loginFailed = true;
                        showLoginDialog(null, true, null, null, false, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    openUserFeedback();
                }
            }
        });
        speakToggle.setChecked(true);
        // termId is read only by openUserFeedback, which runs from user actions after onCreate
        // returns, so setting it last is enough.
        termId = intentExtras.getInt("term_id");
    }
    /**
     * Picks the toolbar title, reads the favourite state and term record from DataManager, wires
     * the favourite and share buttons, fills the list and starts the image load. The title is
     * checked in this order: a push or term-of-day launch, a launch from user feedback,
     * AppFlags.useTableTitle, and then the default selected_subcat.
     */
    private void setupViews() {
        String secondTab = "";
        selectedIndex=0;

        // For push and term-of-day launches the catName extra wins. Otherwise the category is
        // looked up by table name, and an empty or missing result falls back to Details.
        if (intentExtras.getBoolean("intentFromGcm") || intentExtras.getBoolean("intent_from_termofday")) {
            secondTab = intentExtras.getString("catName", null);
            if (secondTab == null) {
                secondTab = DataManager.getInstance().getCategory(intentExtras.getString("table_name"));
            }
            if (secondTab != null && secondTab.length() > 0) {

                secondTab = AppUtils.formatTitle(secondTab);
            } else {
                secondTab = "Details";
            }
        } else if (intentExtras.getBoolean("intentFromUserFeedback")) {
            secondTab = "From Feedback";
        }
        else if (AppFlags.useTableTitle) {

            // The animal table is titled fauna and flora keeps its own name; any other table uses
            // selected_subcat, as the default branch does.
            if (intentExtras.getString("table_name").equalsIgnoreCase("animal")) {
                secondTab = "fauna";
                secondTab = AppUtils.formatTitle(secondTab);
            } else if (intentExtras.getString("table_name").equalsIgnoreCase("flora")) {
                secondTab = "flora";
                secondTab = AppUtils.formatTitle(secondTab);
            } else {
                secondTab = intentExtras.getString("selected_subcat");
                secondTab = AppUtils.formatTitle(secondTab);
            }
        } else {
            secondTab = intentExtras.getString("selected_subcat");
            secondTab = AppUtils.formatTitle(secondTab);
        }

        setToolbarTitle(secondTab);

        DataManager dataManager = new DataManager(true);
        if (dataManager.isFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"))) {
            isFavourite = true;
        } else {
            isFavourite = false;
        }
        if (isFavourite) {
            favButton.setImageResource(R.drawable.edubank_red);
        } else {
            favButton.setImageResource(R.drawable.edubank_grsy);
        }
        // termData is the record every later step reads: its name, its image name, and its
        // parallel lists of field names and field values.
        termData = DataManager.getInstance().getTermDetail(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));
        favButton.setOnClickListener(new View.OnClickListener() {
            // Removes the term from the signed-in user's remote favourites
            private void removeRemoteFavourite() {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFromFavourites(getIntentExtras(ListViewDetailActivity.this));
                }
            }

            @Override
            public void onClick(View view) {
                // The local favourites table, not the icon or isFavourite, decides whether this
                // click removes or adds, so repeated taps follow the stored state.
                DataManager dataManager = new DataManager(true);
                if (dataManager.isFavourite(getIntentExtras(ListViewDetailActivity.this).getInt("term_id"), getIntentExtras(ListViewDetailActivity.this).getString("table_name")))
                { //remove from fav
                    // Removal runs in this order: local delete, flag for the caller, remote delete
                    // off the main thread, then the grey icon and a snackbar, without waiting for
                    // the remote result.
                    skipResume = false;
                    new DataManager(true).deleteFavourite(getIntentExtras(ListViewDetailActivity.this).getInt("term_id"), getIntentExtras(ListViewDetailActivity.this).getString("table_name"));
                    edubankRemoved = true;
                    // Shut down once the delete is queued, so its thread ends when the delete does.
                    ExecutorService remover = Executors.newSingleThreadExecutor();
                    remover.execute(() -> removeRemoteFavourite());
                    remover.shutdown();
                    getFavButton(ListViewDetailActivity.this).setImageResource(R.drawable.edubank_grsy);

                    Snackbar sp = Snackbar.make(view, R.string.successfully_removed_from_favourites,
                            Snackbar.LENGTH_LONG).setAnchorView(getAdSeparator(ListViewDetailActivity.this));
                    sp.show();
                } else //add to fav
                {
                    // With a user, addToFavourites does both the local save and the Firestore
                    // write. Without one, the login dialog is offered only the first time ever,
                    // guarded by edubank_firebase_login_dialog_shown, and skipResume keeps that
                    // login from opening feedback; the favourite is still saved locally.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addToFavourites(getIntentExtras(ListViewDetailActivity.this));
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        if (!getPrefs(ListViewDetailActivity.this).getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            ListViewDetailActivity.this.skipResume = true;
                            showLoginDialog(null, true, null, null, false, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                        new DataManager(true).saveFavourite(getTermData(ListViewDetailActivity.this).getId(),
                                getTermData(ListViewDetailActivity.this).getName(),
                                getTermData(ListViewDetailActivity.this).getImageName(),
                                getIntentExtras(ListViewDetailActivity.this).getString("table_name"),
                                DataManager.getInstance().getCategory(getIntentExtras(ListViewDetailActivity.this).getString("table_name")),
                                "list_view".toLowerCase(), 0);

                    }
                    getFavButton(ListViewDetailActivity.this).setImageResource(R.drawable.edubank_red);

                    Snackbar sp = Snackbar.make(view, R.string.successfully_added_to_favourites,
                            Snackbar.LENGTH_LONG).setAnchorView(getAdSeparator(ListViewDetailActivity.this));
                    sp.show();
                    // appirater_fav_count grows by one per add and is written as 0 once it reaches
                    // 6 with at least a day (86,400,000 ms) past appirater_launch_date. For
                    // example, the sixth add two days after launch stores 0. Both puts share one
                    // apply, so the later reset wins.
                    int favCount = getPrefs(ListViewDetailActivity.this).getInt("appirater_fav_count", 0);
                    prefsEditor.putInt("appirater_fav_count", ++favCount);
                    long launchdate = getPrefs(ListViewDetailActivity.this).getLong("appirater_launch_date", 0);
                    if (favCount >= 6 && System.currentTimeMillis() >= launchdate + 24 * 60 * 60 * 1000) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                    prefsEditor.apply();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing works only online. The subject is the value paired with the first field
                // named description in any casing, or an empty string when there is none, and the
                // text is the app's store page link. When offline, the check is repeated with its
                // second argument true and its result is ignored.
                if (AppUtils.isNetworkAvailable(getApplicationContext(), false, null)) {
                    setShareSubject(ListViewDetailActivity.this, "");
                    for (int i = 0; i < getTermData(ListViewDetailActivity.this).getFieldNames().size(); i++) {
                        if (((String) getTermData(ListViewDetailActivity.this).getFieldNames().get(i)).equalsIgnoreCase("description")) {
                            setShareSubject(ListViewDetailActivity.this, (String) getTermData(ListViewDetailActivity.this).getFieldValues().get(i));
                            break;
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject(ListViewDetailActivity.this));
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.ufa");
                    startActivity(Intent.createChooser(intent, "Share the app using"));
                } else
                    AppUtils.isNetworkAvailable(ListViewDetailActivity.this, true, null);
            }
        });
        speakLayout.setVisibility(View.VISIBLE);
        detailList.setVisibility(View.VISIBLE);
        // Field names become group headers and field values become their children, matched by
        // index.
        termName = termData.getName();
        imageName = termData.getImageName();
        entityNameView.setText(termName);
         groupList = null;
        groupList = termData.getFieldNames();
         childList = null;
        childList = termData.getFieldValues();
        TermDetailAdapter adapter = new TermDetailAdapter(ListViewDetailActivity.this, groupList, childList);
        detailList.setAdapter(adapter);
        // Returning true consumes group clicks, so the groups expanded below cannot be collapsed
        // by tapping.
        detailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        detailList.setSelection(0);
        for (int i = 0; i < adapter.getGroupCount(); i++)
            detailList.expandGroup(i);

        // The path joins AppConfig.basePath, the imageSaveLocationPart string and the image name
        // with no separator added here.
        String path = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + termData.getImageName();
        loadCategoryImage(this, termImage, termData.getImageName(), path, true);

        // Any bitmaps held from an earlier call are recycled before both fields are cleared.
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;

    }

    // Clips the bitmap into a circle, sized by its width
    @Override
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        // The output is a square whose side is the width. A 200 by 300 bitmap gives a 200 by 200
        // canvas clipped to a circle centred at 99.5 with radius 100. The whole 200 by 300 source
        // is scaled into that square, so a tall image is squeezed vertically rather than cropped.
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(circleBitmap);

        Path path = new Path();
        float xCircleCenter = (bitmap.getWidth() - 1f) / 2.0f;
        float yCircleCenter = (bitmap.getWidth() - 1f) / 2.0f;

        float radius = Math.min(bitmap.getWidth(), bitmap.getWidth()) / 2.0f;

        path.addCircle(xCircleCenter, yCircleCenter, radius, Path.Direction.CCW);
        c.clipPath(path);

        Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect toRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        c.drawBitmap(bitmap, fromRect, toRect, null);

        return circleBitmap;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A null message or skipBtnString falls back to the default alert text or the later label. The
     * dialog cannot be cancelled with back or outside taps, so only its three buttons close it,
     * and each one clears loginDialogShowing. intent, textToSpeech and addEduLocker are passed on
     * to the chosen login helper.
     */
    private void showLoginDialog(Intent intent, boolean showDialog, String message, String skipBtnString, boolean textToSpeech, boolean addEduLocker) {

            // Nothing happens unless getCurrentUser() returns null. With showDialog false, login
            // starts directly without a dialog.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                if (showDialog) {
                    loginDialogShowing = true;
                    final Dialog loginDialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
                    loginDialog.setContentView(R.layout.dialog_firebase_login);


                    TextView title = (TextView) loginDialog.findViewById(R.id.login_title);
                    title.setText(R.string.user_login_text);
                    TextView msg = (TextView) loginDialog.findViewById(R.id.login_msg);
                    msg.setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);

                    final LinearLayout loginEmail = (LinearLayout) loginDialog.findViewById(R.id.ll_login_email);
                    TextView loginEmailTv = (TextView) loginDialog.findViewById(R.id.login_email);
                    loginEmailTv.setText(R.string.sign_in);

                    final LinearLayout loginGuest = (LinearLayout) loginDialog.findViewById(R.id.ll_login_guest);
                    TextView loginGuestTv = (TextView) loginDialog.findViewById(R.id.login_guest);
                    loginGuestTv.setText(R.string.sign_in_guest_login_text);

                    final LinearLayout loginLater = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
                    TextView loginLaterTv = (TextView) loginDialog.findViewById(R.id.login_later);
                    loginLaterTv.setText(skipBtnString == null ? getString(R.string.later) : skipBtnString);

                    loginEmail.setOnClickListener(v -> onSignInClicked(intent, textToSpeech, addEduLocker, loginDialog, v));
                    loginGuest.setOnClickListener(v -> onGuestLoginClicked(intent, textToSpeech, addEduLocker, loginDialog, v));
                    loginLater.setOnClickListener(v -> onLaterClicked(loginDialog, v));

                    loginDialog.setCancelable(false);
                    loginDialog.show();
                } else {
                    // Without the dialog, email sign-in starts at once, and the passed intent is
                    // not forwarded.
                    startTermsLogin(null, textToSpeech, addEduLocker);
                }
            }

    }

    /**
     * Email sign-in is launched before the dialog is dismissed, and its outcome arrives in
     * onActivityResult under code 990.
     */
    private void onSignInClicked(Intent intent, boolean textToSpeech, boolean addEduLocker, Dialog mDialog, View view) {
        loginDialogShowing = false;
        startTermsLogin(intent, textToSpeech, addEduLocker);
        mDialog.dismiss();
    }

    private void onGuestLoginClicked(Intent intent, boolean textToSpeech, boolean addEduLocker, Dialog mDialog, View view) {

        loginDialogShowing = false;
        loginThenStart(intent, textToSpeech, addEduLocker);
        mDialog.dismiss();
    }

    /**
     * Clearing loginFailed stops the next onResume from opening the feedback screen.
     */
    private void onLaterClicked(Dialog dialog, View view) {

        loginDialogShowing = false;
        loginFailed = false;
        dialog.dismiss();
    }

    /**
     * Signs in anonymously. On success, a pending review request (loginFailed set, skipResume
     * false) opens feedback, runs postLoginEduWork(true, false) and returns; otherwise a set
     * skipResume is cleared and postLoginEduWork(true, true) runs. A failed task or no connection
     * does nothing more. The listener is tied to this activity, so it is dropped if the activity
     * stops first.
     */
    private void loginThenStart(final Intent intent, final boolean textToSpeech, final boolean addEduLocker) {
        if (AppUtils.isNetworkAvailable(this, true, null)) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                                if (!skipResume) {
                                    if (loginFailed) {
                                        loginFailed = false;
                                        openUserFeedback();
                                        postLoginEduWork(true, false);
                                        return;
                                    }
                                } else {
                                    skipResume = false;
                                }
                                postLoginEduWork(true, true);
                            }
                        }
                    });
        }
    }

    /**
     * Starts the FirebaseUI sign-in screen with email as the only provider, under request code
     * 990, which onActivityResult handles. Any exception while building or launching it is printed
     * and dropped, and the user stays on this screen.
     */
    private void startTermsLogin(final Intent intent, final boolean textToSpeech, final boolean addEduLocker) {
        if (AppUtils.isNetworkAvailable(this, true, null)) {

            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());
            try {

                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.studio.example/terms.php", "http://www.studio.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        990);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onToolbarNavigationClicked(View view) {
        onBackPressed();
    }

    /**
     * The local save always comes first, so the favourite survives a failed or skipped remote
     * write.
     */
    private void addToFavourites(Bundle bundle) {
        DataManager dataManager = new DataManager(true);
        dataManager.saveFavourite(termData.getId(),
                termData.getName(),
                termData.getImageName(),
                bundle.getString("table_name"),
                DataManager.getInstance().getCategory(bundle.getString("table_name")),
                "list_view".toLowerCase(),
                0);
        String userId = getSignedInUserId();
        // Without a signed-in user, the favourite stays local only.
        if (userId != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            // The document id is the lowercased table extra, an underscore and the term id, so
            // Animal with id 42 gives animal_42. The parent document uses tableName, which keeps
            // Celebrity_Cells capitalised.
            String fav = bundle.getString("table_name").toLowerCase() + "_" + termData.getId();

            UserProfile userProfile = new UserProfile(termData.getId(), termData.getName().toLowerCase(),
                    bundle.getString("table_name").toLowerCase(), termData.getImageName(), "425", "Ufa");

            Map<String, Object> userModelData = userProfile.toMap();
            DocumentReference mDocRef = firestore.collection("user_contribution")
                    .document(tableName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(fav);
            // set replaces any document with the same id, so adding twice leaves one copy. On
            // success the icon is set red again and the local row is marked; a failure is only
            // logged.
            mDocRef.set(userModelData)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                getFavButton(ListViewDetailActivity.this).setImageDrawable(ListViewDetailActivity.this.getResources().getDrawable(R.drawable.edubank_red));
                                DataManager dataManager = new DataManager(true);
                                dataManager.markFavourite(
                                        getTermData(ListViewDetailActivity.this).getId(),
                                        bundle.getString("table_name"));
                                Log.d("Firestore", "Added in edubank");
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w("Firestore", "Error adding in edubank", e);
                }
            });
        }
    }

    /**
     * Called on the executor thread started by the favourite click, while the Firestore delete
     * itself runs asynchronously. Its success listener, scoped to this activity, turns the icon
     * grey again. With no signed-in user it does nothing, and a failed delete is only logged, so
     * the local delete stays in place.
     */
    private void removeFromFavourites(Bundle bundle) {
        String userId = getSignedInUserId();

        if (userId != null) {
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }
            String fav = bundle.getString("table_name").toLowerCase() + "_" + termData.getId();
            firestore.collection("user_contribution")
                    .document(tableName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(fav)

                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getFavButton(ListViewDetailActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("Firestore", "Error deleting document", e);
                        }
                    });
        }
    }

    /**
     * Captures the window on the main thread in onPreExecute, writes it as a JPEG in the
     * background, and offers it through a share chooser in onPostExecute.
     */
    private void shareScreenshot() {
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            View rootView;
            Bitmap bitmap;

            @Override
            protected File doInBackground(Void... params) {
                File pictureFile = null;
                try {
                    // Shared images are kept under the app's external Podcasts directory in
                    // sharing/recipe_sharing_files. Earlier rcpd_ JPEGs there are deleted first,
                    // so only the newest one remains.
                    File sharingFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "sharing/recipe_sharing_files/");
                    if (!sharingFileDir.exists())
                        sharingFileDir.mkdirs();

                    try {
                        if (sharingFileDir.isDirectory()) {
                            for (File file : sharingFileDir.listFiles()) {
                                if (file.getName().startsWith("rcpd_") && file.getName().endsWith(".jpg"))
                                    file.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Named rcpd_ plus the current time in milliseconds and written at JPEG
                    // quality 90.
                    pictureFile = new File(sharingFileDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(pictureFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pictureFile;
            }

            protected void onPostExecute(File pictureFile) {
                super.onPostExecute(pictureFile);
                try {
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject(ListViewDetailActivity.this));

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.ufa");
                shareIntent.setType("image/*");
                Uri imageUri = null;
                if (pictureFile != null) {
                    // From API 26 the file is shared through the FileProvider authority as a
                    // content Uri with read and write grants; older versions share a plain file
                    // Uri. A null file leaves only the subject and link in the share.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imageUri = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.cg.ufa.provider", pictureFile);
                    } else {
                        imageUri = Uri.fromFile(pictureFile);
                    }
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }

                startActivity(Intent.createChooser(shareIntent, "Share"));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The drawing cache is turned on here and off again in onPostExecute. The
                    // bitmap copy made here is what the background step compresses.
                    rootView = getWindow().getDecorView().getRootView();
                    if (rootView == null) {
                        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (rootView != null) {
                        rootView.setDrawingCacheEnabled(true);
                    }
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Also clears loginDialogShowing. It sends the term's id, name, image, table and the current
     * reviewEdited value, and the result comes back under code 720.
     */
    private void openUserFeedback() {
        loginDialogShowing = false;
        Intent feedbackIntent = new Intent(this, UserFeedbackActivity.class);
        feedbackIntent.putExtra("term_id", termId).putExtra("term_name", termName)
                .putExtra("imageName", imageName).putExtra("table_name", intentExtras.getString("table_name"))
                .putExtra("detail_view_type", "list_view")
                .putExtra("review_edited", reviewEdited);
        startActivityForResult(feedbackIntent, 720);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Acts only when permissionPending is set and clears it first. The screenshot is shared
        // whether or not permission was granted, and the toast only reports the outcome. Reads the
        // first grant result, so grantResults must not be empty.
        if (permissionPending) {
            permissionPending = false;
            int grantResult = grantResults[0];
            shareScreenshot();
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the feedback screen after a login started for a review, but only when skipResume is
     * false, loginFailed is set and no login dialog is showing. A set skipResume is used up by
     * this one resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!skipResume) {
            if (loginFailed) {
                if (!loginDialogShowing) {
                    loginFailed = false;
                    openUserFeedback();
                }
            }
        } else {
            skipResume = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 720 is the feedback screen. reviewEdited changes only on RESULT_OK, while the
        // rating counter runs for any result code when the device is online and a contribution was
        // recorded.
        if (requestCode == 720) {
            if (resultCode == RESULT_OK) {
                reviewEdited = data.getBooleanExtra("review_edited", false);
            }
            if (AppUtils.isNetworkAvailable(this, false, null)) {
                if (prefs7.getBoolean("is_contribution_happened", false)) {
                    // Unless the user has already rated, every second contribution resets the
                    // count to 0 and may show the rate dialog. It shows after a rate choice once
                    // 15 days (1,296,000,000 ms) have passed since launch, after remind later once
                    // one day (86,400,000 ms) has passed, or whenever neither flag is set. For
                    // example, two contributions with neither flag set show it.
                    long contributeCount = prefs7.getLong("appirater_contribute_entity_count", 0);
                    contributeCount++;
                    prefsEditor.putLong("appirater_contribute_entity_count", contributeCount).apply();
                    long firstlaunch = prefs7.getLong("appirater_launch_date", 0);
                    if (!prefs7.getBoolean("appirater_show_after_already_rated", false)) {
                        if (contributeCount >= 2) {
                            prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                            if ((prefs7.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= firstlaunch + 1296000000L)
                                    || (prefs7.getBoolean("appirater_show_after_remind_later", false) && (System.currentTimeMillis() >= firstlaunch + 86400000L))
                                    || (!prefs7.getBoolean("appirate_show_after_on_rate", false) && !(prefs7.getBoolean("appirater_show_after_remind_later", false)))) {
                                AppUtils.showRateDialog(ListViewDetailActivity.this);
                            }
                        }
                    }
                    // The contribution flag is cleared even when no dialog appears, so the next
                    // count needs a new contribution.
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                }
            }
        } else {
            // Code 990 is FirebaseUI sign-in. Success runs postLoginEduWork(true, true), while a
            // cancel or failure clears loginFailed so onResume will not open the feedback screen.
            if (requestCode == 990) {
                if (resultCode == RESULT_OK) {//login succesful
                    postLoginEduWork(true, true);
                } else {
                    loginFailed = false;
            }
            }

        }
    }

    /**
     * Always finishes with RESULT_OK, carrying reviewEdited and edubankRemoved for the caller.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("review_edited", reviewEdited);
        i.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Static accessors that reach private fields through an explicit activity; the anonymous
     * listeners above call them with ListViewDetailActivity.this.
     */
    static Bundle getIntentExtras(ListViewDetailActivity activity) {
        return activity.intentExtras;
    }

    static View getAdSeparator(ListViewDetailActivity activity) {
        return activity.adSeparator;
    }

    static ImageView getFavButton(ListViewDetailActivity activity) {
        return activity.favButton;
    }

    static String getShareSubject(ListViewDetailActivity activity) {
        return activity.shareSubject;
    }

    static SharedPreferences getPrefs(ListViewDetailActivity activity) {
        return activity.prefs7;
    }

    static CategoryItem2 getTermData(ListViewDetailActivity activity) {
        return activity.termData;
    }

    /**
     * Used by the share click, first to reset the subject to an empty string and then to store the
     * description value.
     */
    static void setShareSubject(ListViewDetailActivity activity, String subject) {
        activity.shareSubject = subject;
    }


}
