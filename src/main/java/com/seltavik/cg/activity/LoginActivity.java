package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.service.SyncEdubankWithFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import config.AppFlags;

import j2.AppUtils;
import j2.DataManager;
import common.GlobalState;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import databinding.LoginActivityBinding;

import models.AppInfo;
import models.UserProfile;

import r2.EdubankSyncListener;
import r2.PlaceCountListener;

import helpers.Analytics;
import helpers.AnimationHelper;
import cloud.CloudPurchaseHelper;

import com.firebase.ui.auth.AuthUI;

/**
 * Login screen offering sign-in through AuthUI or guest mode.
 * Handles login UI, Firebase authentication, and background sync.
 */
public class LoginActivity extends HomeDrawerActivity {

    private LoginActivityBinding binding;
    private Activity activity;
    private Intent homeIntent;
    /**
     * While true, the back key shows a wait message instead of starting guest login, and the skip
     * dialog path stays blocked.
     */
    private boolean loginInProgress;
    private String userDetailCollection;
    /**
     * Set by the Edubank sync listener. The reviews callback reads it through isEdubankSynced, so
     * whichever of the two syncs finishes second clears loginInProgress.
     */
    private boolean edubankSynced = false;
    private boolean reviewsSynced = false;
    /**
     * True only when the skip dialog was closed by picking one of its options. The dismiss
     * listener then leaves the skip info hidden.
     */
    private boolean skipOptionPicked;
    /**
     * Filled in onLoginSuccess. ReviewSyncTask reads it three seconds later through
     * getFirebaseUser, so it must be set before that task runs.
     */
    private FirebaseUser firebaseUser;
    /**
     * Copied into every home intent built here, so options passed to this screen reach the home
     * screen.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        extras = getIntent().getExtras();
        AppUtils.prepare();
        // The screen is relaunched when GlobalState.initState is 0. The return keeps the rest of
        // onCreate from running, so no layout is bound and no listeners are attached.
        if(GlobalState.initState == 0) {
            AppUtils.relaunchApp(activity);
            finish();
            return;
        }
        // Must run before the other two calls, because both read binding.
        bindViews();
        initTexts();
        setupListeners();
    }

    private void bindViews() {
        binding = DataBindingUtil.setContentView(activity, com.seltavik.cg.ufa.R.layout.login_activity);
    }

    private void initTexts() {
        setupTagline();
    }

    private void setupListeners() {
        // The guest button listener is attached here. The skip dialog options and the back key
        // trigger it through performClick.
        setupPrimaryButton();
        setupSkipLoginButton();
        setupSkipButton();
        setupContinueButton();
    }

    private void setupTagline() {

        if (AppFlags.placesOnly) {
            binding.publisherText.setText("by Sample Guides");
        } else {
            binding.publisherText.setText("by Sample Studio");
        }

        String appTitleText = getResources().getString(com.seltavik.cg.ufa.R.string.app_name) +
                " - " + getResources().getString(com.seltavik.cg.ufa.R.string.login_welcome_text);
        binding.titleText.setText(appTitleText);

        if (AppFlags.placesOnly) {
            // In places-only mode the count is read directly. Otherwise it arrives through the
            // listener below and replaces the text whenever it is loaded.
            String welcomeText = AnimationHelper.formatNumber(new DataManager().getPlaceCount()) + " places are just a tap away!";
            binding.placesCountText.setText(welcomeText);
        } else {
            new DataManager().loadItemCount(new PlaceCountListener() {
                @Override
                public void onResult(int s) {
                    String data = AnimationHelper.formatNumber(s) + " places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    binding.placesCountText.setText(data);
                }

                @Override
                public void onNoResult() {
                    // Fixed figure used when the count can't be loaded, so the tagline still shows
                    // a number.
                    String data = AnimationHelper.formatNumber(10500) + " places, cuisines, events, entertainment, languages, facts are just a tap away!";
                    binding.placesCountText.setText(data);
                }
            });
        }
    }


    /**
     * Sets up the skip button click listener.
     * Displays a dialog to choose between email login, guest mode, or skip now.
     */
    private void setupSkipButton() {

        binding.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every open, so an option picked during an earlier opening doesn't keep
                // the skip info hidden after a plain dismiss.
                skipOptionPicked = false;
                binding.skipInfoLayout.setVisibility(View.INVISIBLE);
                Dialog skipLoginDialog = new Dialog(
                        new android.view.ContextThemeWrapper(LoginActivity.this, com.seltavik.cg.ufa.R.style.MyCustomDialogThemeWithParentWidth));
                skipLoginDialog.setContentView(com.seltavik.cg.ufa.R.layout.dialog_firebase_login_skip);
                // Runs both when an option closes the dialog and when it is dismissed any other
                // way. skipOptionPicked tells the two apart.
                skipLoginDialog.setOnDismissListener(dialog -> onSkipDialogDismissed(dialog));

                LinearLayout loginEmailLl = (LinearLayout) skipLoginDialog.findViewById(com.seltavik.cg.ufa.R.id.login_email_ll);
                LinearLayout loginGuestLl = (LinearLayout) skipLoginDialog.findViewById(com.seltavik.cg.ufa.R.id.login_guest_ll);
                LinearLayout loginLaterLl = (LinearLayout) skipLoginDialog.findViewById(com.seltavik.cg.ufa.R.id.login_later_ll);

                loginEmailLl.setOnClickListener(optionView -> onEmailOptionClick(skipLoginDialog, optionView));

                loginGuestLl.setOnClickListener(optionView -> onGuestOptionClick(skipLoginDialog, optionView));

                loginLaterLl.setOnClickListener(optionView -> onLaterOptionClick(skipLoginDialog, optionView));
                skipLoginDialog.show();
            }

            private void onEmailOptionClick(Dialog skipLoginDialog, View optionView) {
                // Without a network the dialog stays open and nothing else happens.
                if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
                    // Set before dismiss so the dismiss listener sees it and keeps the skip info
                    // hidden.
                    skipOptionPicked = true;
                    skipLoginDialog.dismiss();
                    binding.emailLoginButton.performClick();
                }
            }

            private void onGuestOptionClick(Dialog skipLoginDialog, View optionView) {
                if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
                    skipOptionPicked = true;
                    skipLoginDialog.dismiss();
                    binding.guestLoginButton.performClick();
                }
            }

            // Ends in the same guest flow as the guest option.
            private void onLaterOptionClick(Dialog skipLoginDialog, View optionView) {
                if (AppUtils.isNetworkAvailable(getApplicationContext(), true, "")) {
                    skipOptionPicked = true;
                    skipLoginDialog.dismiss();
                    binding.guestLoginButton.performClick();
                }
            }


            private void onSkipDialogDismissed(DialogInterface dialog) {
                if (!skipOptionPicked) {
                    binding.skipInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets up the primary login button click listener.
     * Launches the AuthUI sign-in flow.
     */
    private void setupPrimaryButton() {
        binding.emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(LoginActivity.this, true, null)) {
                    // Blocks the back key from starting guest login while the AuthUI flow is open.
                    loginInProgress = true;
                    // Both buttons stay disabled until AuthUI returns a non-OK result, or until
                    // startAuthUi finds no network.
                    binding.emailLoginButton.setClickable(false);
                    binding.guestLoginButton.setClickable(false);
                    v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, com.seltavik.cg.ufa.R.anim.blink));
                    Intent homeIntent = new Intent(activity, ActivityHomeNew.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtras(extras);
                    // Kept in the field because the deletion check later passes this.homeIntent
                    // on. A non-null intent keeps the buttons disabled after both syncs finish.
                    LoginActivity.this.homeIntent = homeIntent;
                    binding.skipButton.setVisibility(View.GONE);
                    startAuthUi(homeIntent, true, true, false);
                    binding.skipInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets up the secondary login button click listener.
     * Handles guest login flow by performing anonymous Firebase authentication.
     */
    private void setupSkipLoginButton() {
        binding.guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(LoginActivity.this, true, null)) {
                    loginInProgress = true;
                    binding.loginProgress.setVisibility(View.VISIBLE);
                    binding.skipButton.setVisibility(View.GONE);
                    // The field is null unless a primary or continue click set it earlier.
                    // postFirebaseAnonymousLogin builds its own home intent, so the value passed
                    // here is not read there.
                    loginThenStart(homeIntent, false, false);
                    binding.skipInfoLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets up the continue button click listener.
     * Launches the AuthUI sign-in flow with smart lock disabled.
     */
    private void setupContinueButton() {
        binding.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(LoginActivity.this, true, null)) {
                    loginInProgress = true;
                    binding.emailLoginButton.setClickable(false);
                    binding.guestLoginButton.setClickable(false);
                    v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, com.seltavik.cg.ufa.R.anim.blink));
                    Intent homeIntent = new Intent(activity, ActivityHomeNew.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtras(extras);
                    LoginActivity.this.homeIntent = homeIntent;
                    binding.skipButton.setVisibility(View.GONE);
                    // Same flow as the primary button, but with smart lock turned off.
                    startAuthUi(homeIntent, true, true, true);
                    binding.skipInfoLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Launches the AuthUI authentication flow.
     * Configures terms of service and privacy policy URLs.
     *
     * @param smartLockDisabled whether smart lock should be disabled
     */
    private void startAuthUi(final Intent homeIntent, final boolean withReviewsSync, final boolean withEdubankSync, final boolean smartLockDisabled) {
        // Without a network, both buttons are re-enabled so the user can try again.
        if (AppUtils.isNetworkAvailable(activity, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder()
                            .build()
            );

            try {
                // The request code must match the check in onActivityResult, or the result is
                // ignored.
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.sample-studio.example/terms.php", "http://www.sample-studio.example/privacy.php")
                                .setIsSmartLockEnabled(!smartLockDisabled)
                                .setLogo(com.seltavik.cg.ufa.R.drawable.logo)
                                .setTheme(com.seltavik.cg.ufa.R.style.AppTheme)
                                .build(),
                        990);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            binding.emailLoginButton.setClickable(true);
            binding.guestLoginButton.setClickable(true);
        }
    }

    /**
     * Called after successful anonymous Firebase login.
     * Starts ActivityHomeNew and finishes this screen.
     *
     * @param homeIntent the intent for home screen navigation
     */
    private void postFirebaseAnonymousLogin(Intent homeIntent) {
        System.out.println("Login Activity : postFirebaseAnonymousLogin");
        binding.loginProgress.setVisibility(View.VISIBLE);
        // Posted to this thread's looper, so storeUserDetail runs after this method returns, which
        // is after startActivity and finish below.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                storeUserDetail();
            }
        });
        binding.emailLoginButton.setClickable(false);
        binding.guestLoginButton.setClickable(false);
        // A fresh intent is built here, so the homeIntent parameter is never read and a null value
        // is accepted.
        Intent intent = new Intent(activity, ActivityHomeNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);
        binding.loginProgress.setVisibility(View.GONE);

        activity.startActivity(intent);
        activity.finish();
        loginInProgress = false;
    }

    /**
     * Saves user login data to Firestore and initiates background sync.
     * Creates user profile in Firestore with app collection information.
     *
     * @param withReviewsSync whether the reviews sync is started
     * @param withEdubankSync whether the Edubank sync is started
     * @param homeIntent the intent for home screen navigation
     */
    private void saveUserDataAndLogin(boolean withReviewsSync, boolean withEdubankSync, Intent homeIntent) {
        binding.syncLayout.setVisibility(View.VISIBLE);
        FirebaseUser fUser = null;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        if (firebaseAuth != null) {
            fUser = firebaseAuth.getCurrentUser();
        }

        // With no signed-in user nothing is written, no sync starts, and the sync layout stays
        // visible.
        if (fUser != null) {
            // Set to true before the write. onUserDataSaved resets it to false if the write fails.
            prefsEditor.putBoolean("is_firebase_login", true);
            prefsEditor.putString("userEmailId", fUser.getEmail());
            prefsEditor.apply();
            userDetailCollection = "user_detail";

            AppInfo app = new AppInfo("80", "Ufa", "com.seltavik.cg.ufa", null);
            String userId = fUser.getUid();
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            WriteBatch batch = firebaseFirestore.batch();
            Map<String, Object> appDataMap = app.toMap();
            batch.set(firebaseFirestore.collection(userDetailCollection).document(userId).collection("app_collection").document("425"), appDataMap);

            UserProfile userProfile = new UserProfile(fUser.getUid(), fUser.getDisplayName(),
                    fUser.getEmail(), String.valueOf(fUser.getPhotoUrl()));
            Map<String, Object> profileDataMap = userProfile.toMap();
            batch.set(firebaseFirestore.collection(userDetailCollection).document(userId).collection("profile").document("login_info"), profileDataMap);

            try {
                // The listener is bound to this activity, so it is dropped when the activity stops
                // and the flag update may then not happen.
                batch.commit().addOnCompleteListener(this, task -> onUserDataSaved(task));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs without waiting for the write, so the syncs start whatever the write outcome.
            onLoginSuccess(withReviewsSync, withEdubankSync, homeIntent);
        }
    }

    /**
     * Called when Firebase sign-out completes successfully.
     *
     * @param task result of the sign-out task
     */
    private void onSignOutSuccess(Task task) {
        System.out.println("User logged out");
        signOutUser();
    }

    /**
     * Called when Firebase sign-out fails.
     *
     * @param e exception that occurred during sign-out
     */
    private void onSignOutFailure(Exception e) {
        System.out.println("User log out FAIL");
        e.printStackTrace();
        signOutUser();
    }

    /**
     * Called after successful login to handle post-login flow.
     * Resets login state and handles deletion check.
     */
    private void continueAfterSignIn() {
        // Always passes true, so the deletion status is fetched instead of read from prefs.
        loginInProgress = false;
        handleDeletionCheck(true);
    }

    /**
     * Called when user data save operation completes.
     * Updates login status in preferences based on save result.
     *
     * @param task result of the data save operation
     */
    private void onUserDataSaved(Task task) {
        if (task.isSuccessful()) {
            prefsEditor.putBoolean("is_firebase_login", true).apply();
            System.out.println("onActivityResult User Detail saved Data saved ");
        } else {
            prefsEditor.putBoolean("is_firebase_login", false).apply();
            System.out.println("onActivityResult Data not saved :" + task.getException());
        }
    }

    /**
     * Called when user clicks OK on the account deleted dialog.
     * Clears deletion flags and signs out from Firebase.
     *
     * @param dialog the dialog interface
     * @param which the button that was clicked
     */
    private void onDeleteDialogOk(DialogInterface dialog, int which) {
        // Both flags are cleared before sign-out, so the next login checks deletion again from
        // scratch.
        prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
        prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
        signOutFirebase();
        dialog.dismiss();
    }

    /**
     * Handles the result from the AuthUI login activity.
     * On success stores the API keys and continues the login flow.
     *
     * @param requestCode the request code passed to startActivityForResult
     * @param resultCode the result code from the activity
     * @param data the intent with the result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // The keys are stored whenever this fetch succeeds. The login flow below does not
                // wait for them.
                db.document("/test_user_contribution/android" + "/project_configs" + "/api_keys")
                        .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read has no result; the keys stored before are kept.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        DocumentSnapshot document = task.getResult();
                        String cross_app_api_key = (String) document.get("CrossAppApiKey");
                        String app_api_key = (String) document.get("AppApiKey");
                        String app_server_key = (String) document.get("AppServerKey");
                        prefsEditor.putString("cross_app_api_key", cross_app_api_key).apply();
                        prefsEditor.putString("app_api_key", app_api_key).apply();
                        prefsEditor.putString("app_server_key", app_server_key).apply();
                    }
                });

                Analytics.getInstance(this).logEvent("login", "Login type", "Primary");
                // Deletion check and data save start 100 ms later on this thread.
                new Handler().postDelayed(() -> continueAfterSignIn(), 100L);

            } else {
                // Any non-OK result, including cancel, restores the screen so either login can be
                // started again.
                loginInProgress = false;
                binding.skipButton.setVisibility(View.VISIBLE);
                binding.skipInfoLayout.setVisibility(View.VISIBLE);
                binding.emailLoginButton.setClickable(true);
                binding.guestLoginButton.setClickable(true);
            }
        }
    }

    /**
     * Handles back button press.
     * Triggers guest login if no login is in progress, otherwise shows a message.
     */
    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this screen. It either starts guest login or
        // shows a wait message.
        if (loginInProgress == false) {
            binding.guestLoginButton.performClick();
        } else {
            AppUtils.showToast(this, getResources().getString(com.seltavik.cg.ufa.R.string.firebase_getting_detail_msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Anonymous Firebase login for guest mode.
     * Creates a Firebase session without requiring user credentials.
     *
     * @param homeIntent the intent for home screen navigation after login
     */
    private void loginThenStart(Intent homeIntent, boolean withReviewsSync, boolean withEdubankSync) {
        if (AppUtils.isNetworkAvailable(activity, true, null)) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // The listener is bound to this activity and is dropped if the activity stops before
            // completion.
            firebaseAuth.signInAnonymously().addOnCompleteListener(LoginActivity.this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        System.out.println("AnonymousLoginID : " + CloudPurchaseHelper.getUserId());
                        System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : success");
                        Analytics.getInstance(LoginActivity.this).logEvent("login", "Login type", "Guest");
                        postFirebaseAnonymousLogin(homeIntent);
                    } else {
                        System.out.println("Login Activity : fireBaseAnonymousLogin : complete listener : fail");
                        // On failure the progress is hidden and the skip button and both login
                        // buttons are restored for another attempt.
                        loginInProgress = false;
                        binding.loginProgress.setVisibility(View.GONE);
                        binding.skipButton.setVisibility(View.VISIBLE);
                        binding.emailLoginButton.setClickable(true);
                        binding.guestLoginButton.setClickable(true);
                    }
                }
            });
        } else {
            binding.emailLoginButton.setClickable(true);
            binding.guestLoginButton.setClickable(true);
        }
    }

    /**
     * Handles the result of the deletion status check from Firebase.
     * Determines whether to show deletion dialog or proceed with login.
     *
     * @param isDeleted true if the account has been marked for deletion
     */
    private void onUserDeleteStatus(boolean isDeleted) {
        if (isDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
            // Stores the result, so a later call with checkDeleteStatus false shows the dialog
            // without fetching again.
            prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
            showAccountDeletedDialog();
        } else {
            System.out.println("User Delete account get status isUserDeleted is false, call to home");
            prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
            // Uses the field set by the primary or continue click.
            saveUserDataAndLogin(true, true, homeIntent);
        }
    }

    /**
     * Package-level accessors let ReviewSyncTask and ReviewSyncCallback reach these private
     * fields.
     */
    static LoginActivityBinding getBinding(LoginActivity instance) {
        return instance.binding;
    }

    static FirebaseUser getFirebaseUser(LoginActivity instance) {
        return instance.firebaseUser;
    }

    static boolean isEdubankSynced(LoginActivity instance) {
        return instance.edubankSynced;
    }

    static void setReviewsSynced(LoginActivity instance, boolean synced) {
        instance.reviewsSynced = synced;
    }

    static void setLoginInProgress(LoginActivity instance, boolean inProgress) {
        instance.loginInProgress = inProgress;
    }

    /**
     * Handles user deletion check during login flow.
     * Checks if the user account has been marked for deletion.
     *
     * @param checkDeleteStatus whether to perform deletion status check
     */
    private void handleDeletionCheck(boolean checkDeleteStatus) {

        System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkDeleteStatus);

        // Guest users skip the deletion check and go straight to the home screen.
        if (CloudPurchaseHelper.isAnonymousUser()) {
            postFirebaseAnonymousLogin(null);
        } else {
            if (checkDeleteStatus) {
                System.out.println("User Delete check user Status after syn.");
                CloudPurchaseHelper.checkUserDeleted((boolean isUserDeleted) ->
                        onUserDeleteStatus(isUserDeleted));
            } else {
                System.out.println("User Delete check user Status already login");
                // Reuses the result stored by onUserDeleteStatus. With no stored value, login
                // continues.
                if (!prefs.getBoolean("is_user_deleted_checked", false)) {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
                    saveUserDataAndLogin(true, true, homeIntent);
                } else {
                    System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
                    showAccountDeletedDialog();
                }
            }
        }
    }

    /**
     * Signs out from Firebase authentication.
     * Delegates the actual sign-out to AuthUI component.
     */
    private void signOutFirebase() {
        // A complete listener also fires on failure, so it passes on only a successful sign-out;
        // a failed one reaches signOutUser through the failure handler alone.
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        onSignOutSuccess(task);
                    }
                })
                .addOnFailureListener(this, e -> onSignOutFailure(e));
    }

    /**
     * Shows a dialog informing the user that their account has been deleted.
     * Provides an OK button to confirm and sign out.
     */
    public void showAccountDeletedDialog() {
        // Not cancelable, so the dialog can only be closed through OK, which always signs out.
        new AlertDialog.Builder(this)
                .setMessage(com.seltavik.cg.ufa.R.string.user_account_deleted_msg)
                .setPositiveButton(com.seltavik.cg.ufa.R.string.ok, (dialog, which) -> onDeleteDialogOk(dialog, which))
                .setCancelable(false)
                .show();
    }

    /**
     * Starts the Edubank sync and, after a delay, the reviews sync.
     */
    private void onLoginSuccess(boolean withReviewsSync, boolean withEdubankSync, Intent homeIntent) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth != null) {
            // Must be set before the reviews task runs three seconds later, because ReviewSyncTask
            // dereferences it.
            firebaseUser = firebaseAuth.getCurrentUser();
        }
        if (withEdubankSync) {
            // The sync service receives prefs, so it is opened here if not yet set.
            if (prefs == null) {
                prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            }
            EdubankSyncListener fbSyncListener = new EdubankSyncListener() {
                @Override
                public void onSyncCompleted() {
                    edubankSynced = true;
                    binding.edubankSyncText.setText("Edubank Synced");
                    binding.edubankSyncProgress.setVisibility(View.GONE);
                    binding.edubankSyncDoneView.setVisibility(View.VISIBLE);

                    if (getResources().getString(com.seltavik.cg.ufa.R.string.app_name).equalsIgnoreCase("Amusement Parks")) {
                        DataManager dataManager = new DataManager(true);
                        dataManager.refreshData();
                    }

                    // Login is marked done only once both syncs report completion. The reviews
                    // callback makes the mirror check.
                    if (reviewsSynced) {
                        loginInProgress = false;
                        // Buttons come back only when no home intent was given; otherwise the
                        // home screen opens.
                        if (homeIntent == null) {
                            binding.emailLoginButton.setClickable(true);
                            binding.guestLoginButton.setClickable(true);
                        } else {
                            startActivity(homeIntent);
                            finish();
                        }
                    }

                    // Stored both in prefs and in GlobalState once Edubank sync finishes.
                    prefsEditor.putBoolean("firebase_edubank_synced", true).apply();
                    GlobalState.edubankSynced = true;
                }

                @Override
                public void onSyncStarted() {
                }

                @Override
                public void onSyncFailed() {
                }
            };
            Intent syncIntent = new Intent(LoginActivity.this, SyncEdubankWithFirebaseService.class);
            SyncEdubankWithFirebaseService.enqueueWork(LoginActivity.this, syncIntent, fbSyncListener, prefs);
            System.out.println("EduBank check : Action Bar Activity");
        }
        if (withReviewsSync) {
            // The reviews sync starts 3000 ms after the Edubank sync is queued, and only when
            // withReviewsSync is true.
            new Handler().postDelayed(new ReviewSyncTask(this, homeIntent), 3000);
        }
    }

}
