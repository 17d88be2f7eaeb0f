/*
 * Runs at app start: it stores screen size and login state, picks orientation and night mode,
 * queues push-token registration, then runs PrepareDataTask. When the stored version code differs
 * from the installed one, that task migrates and reloads the bundled databases and asset zips; it
 * may also start an extraction of a downloaded pack. On the UI thread the task then schedules the
 * daily notification and starts the User Messaging Platform consent flow, unless a stored flag
 * says consent is already settled. Consent outcomes lead to routeIfLoggedIn, which may check
 * remotely whether the Firebase account was deleted before openNextScreen starts the home or login
 * screen and finishes this activity. A deleted account ends instead in sign-out, a reset of stored
 * state and a restart of this activity in a cleared task.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.notificationFcm.FcmRegistrationIntentService;
import com.seltavik.cg.ufa.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import i2.ProductConfig;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;
import j2.ProductionDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import databinding.SplashScreenBinding;

import l2.ExtractionTask;

import models.CategoryItem2;

import r2.ConsentCallback;
import r2.PlaceCountListener;

import t2.NotificationScheduler;

import v2.ZipExtractor;

import helpers.AnimationHelper;
import cloud.CloudPurchaseHelper;

import com.firebase.ui.auth.AuthUI;

/**
 * PrepareDataTask's background thread writes savedVersion, currentVersion and dataLoaded, and its
 * UI-thread completion reads them, so these fields carry state between the two threads of one
 * launch.
 */
public class SplashScreen extends Activity {

	private Context context;
	private SplashScreenBinding binding;
	private String filesPath;

	/**
	 * Read under versionKey with Integer.MIN_VALUE as default, so a fresh install takes the same
	 * update branch as a version change.
	 */
	private int savedVersion;
	private int currentVersion;
	private SharedPreferences prefs;
	/**
	 * Reassigned by onActivityResult and signOutAndReset; the other methods write through
	 * whichever editor is current.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Loaded from "extraction_fail_counter"; the retry extraction in PrepareDataTask starts only
	 * while this is below 3, e.g. 2 retries, 3 does not.
	 */
	private int extractionFailCounter;
	/**
	 * Mirrors "volumeLoaded": false makes loadData copy user.db from assets, true makes it upgrade
	 * the existing user database instead.
	 */
	private boolean dataLoaded;
	/**
	 * Guards showConsentFormIfNeeded so a second request does not load another form while one is
	 * open; every handled form outcome and an info-update failure set it back to false.
	 */
	private boolean consentInProgress;

	private final String logTag = "GCM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupPreferences finishes the activity when storage is unavailable and then leaves prefs
		// and context unset, so the isFinishing check keeps bindLayout and initialize, which both
		// use prefs, from running.
		super.onCreate(savedInstanceState);
		System.out.println("Splash Called");
		setupPreferences();
		if (isFinishing()) {
			return;
		}
		bindLayout();
		initialize();
	}

	@Override
	protected void onStart() {
		try {
			// Wrapped so an exception from the AppUtils lifecycle hook is only printed and
			// super.onStart still runs; onStop follows the same pattern.
			AppUtils.getInstance(context).onActivityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AppUtils.getInstance(context).onActivityStop(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 713 is handled; a stored login flag turns into a success flag here,
		// and routing then continues exactly as after consent.
		if (requestCode == 713) {
			if (prefs.getBoolean("is_facebook_login", false)) {
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("is_facebook_login_success_on_splash", true).apply();
			}
			routeIfLoggedIn();
		}
	}

	/**
	 * Left empty so the back key does nothing while the splash decides where to go.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Preference key for the version code saved at the end of the update branch by saveAppVersion.
	 */
	private final String versionKey = "MyAppVersion";

	/**
	 * The launch intent's extras; openNextScreen reuses this bundle, creating it when null, and
	 * adds isAppFirstLaunchOrUpdate before passing it to the next screen.
	 */
	private Bundle extras;
	/**
	 * Becomes true only inside the update branch of PrepareDataTask, and stays false on a normal
	 * launch.
	 */
	private boolean firstLaunchOrUpdate=false;


	private void setupPreferences() {
		AppUtils.initPaths();
		// AppUtils.initPaths runs first because the storage status checked here is read straight
		// after it.
		if(AppConfig.storageStatus==0){
			AppUtils.showStorageError(this);
			finish();
		}else {
			prefs = getSharedPreferences("myPref", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			context = getApplicationContext();
		}

	}

	private void bindLayout() {
		binding = DataBindingUtil.setContentView(this, R.layout.splash_screen);
	}

	private void initialize() {
		// Cleared on every launch, so the sync is treated as not done until something sets the
		// flag again.
		prefsEditor.putBoolean("firebase_edubank_synced", false).apply();
		// Only ever sets is_firebase_login to true; clearing it is left to signOutAndReset.
		markFirebaseLogin();
		// The display's size in dp, which the screens read; below 600 dp wide, portrait is locked.
		prefsEditor.putInt("screenWidth", getResources().getConfiguration().screenWidthDp)
				.putInt("screenHeight", getResources().getConfiguration().screenHeightDp).apply();
		// The check reads back the value just stored; e.g. a 411 dp wide phone is locked to
		// portrait, while an 800 dp wide tablet keeps free rotation.
		if (prefs.getInt("screenWidth", 0) < 600) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		applyTheme(prefs);
		extras = getIntent().getExtras();
		// A restart after a purchase checks whether the account was deleted (routeIfLoggedIn).
		if (extras != null && extras.getBoolean("isAppLaunchAfterInapp")) {
			prefsEditor.putBoolean("sp_check_account_delete_after_inapp_benefit", true).apply();
		}
		// Read once here so the background task compares against the count as it was when the
		// launch began.
		extractionFailCounter = prefs.getInt("extraction_fail_counter", 0);

		// Queued before the data task so token registration does not wait for database
		// preparation.
		startFcmRegistration();
		new PrepareDataTask().execute();
	}

	private void applyTheme(SharedPreferences prefs) {
		// System default is the fallback; once the user turns off "is_theme_system_default",
		// GlobalApplication's dark-theme flag picks MODE_NIGHT_YES or MODE_NIGHT_NO.
		int uiMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
		if (!prefs.getBoolean("is_theme_system_default", true))
			uiMode = GlobalApplication.getInstance().isDarkTheme() ?
					AppCompatDelegate.MODE_NIGHT_YES :
					AppCompatDelegate.MODE_NIGHT_NO;
		AppCompatDelegate.setDefaultNightMode(uiMode);
	}

	/**
	 * Heavy preparation runs in doInBackground, which always returns null; onPostExecute only
	 * forwards that null to onDataPrepared on the UI thread.
	 */
	private class PrepareDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts so the progress values set during
			// preparation are visible.
			binding.progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... nothing) {
			dataLoaded = prefs.getBoolean("volumeLoaded", false);
			savedVersion = prefs.getInt(versionKey, Integer.MIN_VALUE);
			currentVersion = getVersionCodeOf(getApplicationContext());

			// setProgress with an animate flag exists from API 24, so every progress update in
			// this class is guarded by SDK_INT > M.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				binding.progressBar.setProgress(5, true);
			}

			// Each step below sits in its own try so one failing step does not skip the later
			// ones; the version is saved at the end in any case, so this branch runs once per
			// version code even when steps throw.
			if (savedVersion != currentVersion) {
				// Builds with more than one language mark a language update as pending for later
				// screens.
				if(!ProductConfig.singleLanguage)
				{
					AppConfig.languageUpdatePending=true;
				}

					prefsEditor.putBoolean("permission_dialog_on_update", true).apply();

				AppConfig.versionUpdated = true;
				try {
					// Six DataManager(true) passes run in fixed order: migrate, reset, clean,
					// repair, refresh, rebuild.
					new DataManager(true).migrateOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataManager(true).resetOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataManager(true).cleanOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataManager(true).repairOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataManager(true).refreshOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new DataManager(true).rebuildOnUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Set before loadData runs, so the next screen gets isAppFirstLaunchOrUpdate
					// = true even if loading throws.
					firstLaunchOrUpdate = true;
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Runs after loadData, so it works on the freshly extracted production data.
					initDatabaseSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					syncPlaceCategories();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Sharing one try means an exception in syncLanguageSettings also skips
					// downloadPendingItems.
					syncLanguageSettings();
					downloadPendingItems();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					syncInitialList();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String base_lang_selected = prefs.getString("base_lang_selected", "none");
					// "none" means no base language was picked; a picked one that is no longer
					// available is replaced by the first available language, and an empty list
					// throws in get(0), which the catch absorbs, leaving the old value.
					if(!base_lang_selected.equalsIgnoreCase("none")){
						if(!DataManager.getInstance().isLanguageAvailable(base_lang_selected)){
							ArrayList<String> availableList = DataManager.getInstance().getAvailableLanguages();
							prefsEditor.putString("base_lang_selected",availableList.get(0)).apply();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Read again so a replacement made just above is applied; null is passed when
					// nothing was ever stored.
					String base_lang_selected = prefs.getString("base_lang_selected", null);
					new DataManager(true).applyBaseLanguage(base_lang_selected);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the version code again instead of reusing currentVersion; both come from
				// getVersionCodeOf.
				saveAppVersion(getApplicationContext());

				prefsEditor.putBoolean("versionChange", true);
				prefsEditor.apply();
			} else {
				// No update, so preparation is skipped and progress jumps straight to 90.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					binding.progressBar.setProgress(90, true);
				}
			}

			if (prefs.getBoolean("retry_extraction_on_splash", false)) {
				// Retry path: with the retry flag set and fewer than 3 recorded failures, an
				// extraction restarts from the stored download path, "" when none is stored.
				if (extractionFailCounter < 3) {
					new ExtractionTask(context,
							prefs.getString("downloadedFilePath", "")).execute();
				}
			}

			if (!AppUtils.isExtractionDone(getApplication())) {

				// A finished download with no finished extraction gets is_extracting cleared
				// first, then a new extraction started from the stored path.
				if (AppUtils.isDownloadDone(getApplication())) {
					prefsEditor.putBoolean("is_extracting", false);
					prefsEditor.apply();
					new ExtractionTask(context,
							prefs.getString("downloadedFilePath", "")).execute();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so it can safely show dialogs and start
		 * activities.
		 */
		protected void onDataPrepared(String nothing) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				binding.progressBar.setProgress(100, true);
			}

			// Only after an update; loadData already called syncDatabaseList once on the
			// background thread.
			if (savedVersion != currentVersion)
				syncDatabaseList();

			if(ProductConfig.singleLanguage){
				AppConfig.selectedLanguage = DataManager.getInstance().getSelectedLanguage();
			}
			System.out.println("Notification : splash :  pref: "+prefs.getBoolean("show_term_of_the_day_notification",true));
			// Defaults to true, so the notification is scheduled unless the user turned it off; a
			// scheduling failure is printed and ignored.
			if(prefs.getBoolean("show_term_of_the_day_notification",true))
			{
				try {
					new NotificationScheduler(SplashScreen.this).schedule();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Launches from a push or the term-of-the-day notification only add
			// intent_from_termofday_preference; the consent logic that follows is the same as in
			// the other branch.
			if(extras!=null
					&& (extras.getBoolean("intentFromGcm")
					|| extras.getBoolean("intent_from_termofday"))){
				prefsEditor.putBoolean("intent_from_termofday_preference",true).apply();
				// Either stored flag means consent is settled, so ads are initialized and routing
				// happens at once without any network request.
				if(prefs.getBoolean("is_consent_not_required", false) || prefs.getBoolean("is_consent_asked", false))
				{
					System.out.println("no call GDPR");
					HomeDrawerActivity.initAdsIfNotPremium(SplashScreen.this);
					routeIfLoggedIn();
				}
				else
				{
					// Without network the retry/exit dialog is shown; with network the consent
					// info request starts.
					if(!AppUtils.isNetworkAvailable(SplashScreen.this, false, ""))
					{
						showConsentNetworkError();
					}
					else
					{
						requestConsent();
					}
				}
			}
			else
			{
				if(prefs.getBoolean("is_consent_not_required", false) || prefs.getBoolean("is_consent_asked", false))
				{
					System.out.println("no call GDPR");
					HomeDrawerActivity.initAdsIfNotPremium(SplashScreen.this);
					routeIfLoggedIn();
				}
				else
				{
					if(!AppUtils.isNetworkAvailable(SplashScreen.this, false, ""))
					{
						showConsentNetworkError();
					}
					else
					{
						requestConsent();
					}
				}
			}
			// Hidden as soon as routing or consent has been started, even though a dialog or
			// consent request may still be pending.
			binding.progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String nothing) {
			onDataPrepared(nothing);
		}
	}

	// This method handles navigation after the GDPR consent step.
	// If we find the user's firebase account we check whether the account was deleted
	// and then move the user either to the home screen or to a dialog letting the user know
	// that the account has been deleted
	private void routeIfLoggedIn() {
		// Both the login feature and the stored Firebase flag are required; otherwise
		// openNextScreen decides from the live FirebaseAuth user alone.
		if(CloudPurchaseHelper.isLoginEnabled() && prefs.getBoolean("is_firebase_login", false)) {
			System.out.println("HomeLoginActivity: calling callHomeFilter() isFirebaseLogin already");
			// Set in initialize when the app was relaunched after a purchase; it is cleared here
			// so the remote delete check happens only once for that relaunch.
			boolean checkDeleteStatus = prefs.getBoolean("sp_check_account_delete_after_inapp_benefit", false);
			// Clear the flag once it has been read
			if(checkDeleteStatus){
				prefs.edit().putBoolean("sp_check_account_delete_after_inapp_benefit", false).apply();
			}
			routeAfterDeleteCheck(checkDeleteStatus);
		} else {
			openNextScreen();
		}
	}

	private void routeAfterDeleteCheck(boolean checkDeleteStatus) {
		System.out.println("HomeLoginActivity: callHomeFilter(), checkDeleteStatus:" + checkDeleteStatus);
		// When the delete check is skipped, both the remote check and the cached deleted flag are
		// ignored and the next screen opens.
		if(!CloudPurchaseHelper.isDeleteCheckSkipped()) {
			if(checkDeleteStatus){
				System.out.println("User Delete check user Status after syn.");
				// The remote check is asynchronous; onDeleteStatusChecked decides between the
				// dialog and the next screen.
				CloudPurchaseHelper.checkUserDeleted(this::onDeleteStatusChecked);
				return;
			}
			System.out.println("User Delete check user Status already login");
			// If the account was already flagged as deleted we show the account deletion dialog
			// Otherwise we move ahead
			if (prefs.getBoolean("is_user_deleted_checked", false)) {
				System.out.println("User Delete check IS_USER_DELETED_CHECKED is true show user delete dialog");
				showUserDeletedDialog();
				return;
			}
			System.out.println("User Delete check IS_USER_DELETED_CHECKED is false call to home");
		}
		openNextScreen();
	}

	private boolean isPlayServicesAvailable() {
		// Any result other than SUCCESS returns false; recoverable errors also show the Play
		// services dialog, and a null dialog makes requireNonNull throw, which
		// startFcmRegistration's catch absorbs.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Objects.requireNonNull(GooglePlayServicesUtil
						.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)).show();
			} else {
				Log.i(logTag, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void startFcmRegistration() {
		try {
			if (AppUtils.isFcmSupported(this)) {
				// Registration is queued only while "fcm_token_generated_new" is false; exceptions
				// anywhere in these checks are printed and the launch goes on.
				if (!prefs.getBoolean("fcm_token_generated_new", false)) {
					// Check device for Play Services APK. If check succeeds, proceed with
					// registration.
					if (isPlayServicesAvailable()) {
						// JobIntentService needs the same job ID for all work of one service
						// class, so 1001 must stay stable for FcmRegistrationIntentService.
						JobIntentService.enqueueWork(context,FcmRegistrationIntentService.class,1001,new Intent());
					} else {
						Log.i(logTag, "No valid Google Play Services APK found.");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The completion listener (for a successful sign-out) or else the failure listener leads to
	 * signOutAndReset, so local state is reset once whether or not the remote sign-out worked.
	 */
	private void signOutFirebase(){
		AuthUI.getInstance()
				.signOut(this)
				.addOnCompleteListener(this, task -> {
					if (task.isSuccessful()) {
						onSignOutComplete(task);
					}
				})
				.addOnFailureListener(this, this::onSignOutFailed);
	}

	private void onSignOutFailed(Exception e) {
		System.out.println("User log out FAIL");
		e.printStackTrace();
		signOutAndReset();
	}

	private void onSignOutComplete(Task<Void> task) {
		System.out.println("User logged out");
		signOutAndReset();
	}

	/**
	 * After a consent error the user still moves on to routing; ads are not initialized on this
	 * path.
	 */
	private void onConsentErrorOk(DialogInterface dialog, int which) {
		dialog.dismiss();
		routeIfLoggedIn();
	}

	/**
	 * The result value is ignored; ads are initialized before routing because consent has just
	 * been settled.
	 */
	private void onConsentFinished(int result) {
		HomeDrawerActivity.initAdsIfNotPremium(this);
		routeIfLoggedIn();
	}

	private void onConsentFormDismissed(ConsentInformation consentInformation, ConsentCallback callback, FormError formError) {
		// A form error clears the in-progress flag and shows the error dialog, whose OK routes
		// onward; the status check below still runs afterwards.
		if (formError != null) {
			System.out.printf("consentInformation %s: %s%n", formError.getErrorCode(), formError.getMessage());
			consentInProgress = false;
			showConsentError(formError.getErrorCode());
		} else {
			System.out.println("consentInformation loadAndShowError not null");
		}
		// NOT_REQUIRED and OBTAINED store a flag so later launches skip consent; REQUIRED and
		// UNKNOWN only clear the in-progress flag; any other status returns without calling back,
		// and if ads cannot be requested nothing is called back at all.
		if (consentInformation.canRequestAds()) {
			// Remember the consent outcome so the form is not requested again
			if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
				System.out.println("consentInformation not required");
				consentInProgress = false;
				prefsEditor.putBoolean("is_consent_not_required", true).apply();
			} else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
				System.out.println("consentInformation obtained");
				consentInProgress = false;
				prefsEditor.putBoolean("is_consent_asked", true).apply();
			} else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
				System.out.println("consentInformation required");
				consentInProgress = false;
			} else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
				System.out.println("consentInformation unknown");
				consentInProgress = false;
			} else {
				return;
			}
			// Passes 1, which onConsentFinished ignores.
			callback.onConsentDone(1);
		}
	}

	private void showConsentFormIfNeeded(ConsentInformation consentInformation, ConsentCallback callback) {
		if (!consentInProgress) {
			consentInProgress = true;
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
					formError -> onConsentFormDismissed(consentInformation, callback, formError));
		} else {
			System.out.println("GDPR form show no call");
		}
	}

	/**
	 * Failure of the info update clears the in-progress flag so a later request can show the form;
	 * the error dialog's OK continues routing.
	 */
	private void onConsentInfoUpdateFailed(FormError formError) {
		System.out.printf("consentInformation %s: %s%n", formError.getErrorCode(), formError.getMessage());
		consentInProgress = false;
		showConsentError(formError.getErrorCode());
	}

	private void onNetworkRetry(DialogInterface dialog, int which) {
		// Retry checks the network again: with network the consent request starts, without it the
		// same dialog is shown again.
		if (AppUtils.isNetworkAvailable(this, false, "")) {
			requestConsent();
		} else {
			showConsentNetworkError();
		}
		dialog.dismiss();
	}

	private void onNetworkExit(DialogInterface dialog, int which) {
		// Exit ends the whole app: this activity, every activity in its affinity, then the process
		// itself.
		dialog.dismiss();
		finish();
		ActivityCompat.finishAffinity(this);
		Process.killProcess(Process.myPid());
	}

	private void showConsentError(int errorCode) {
		// Error code 2 is a network error
		String message = getString(errorCode == 2 ? R.string.gdpr_net_error_msg : R.string.gdpr_error_msg);
		// Not cancelable, so OK is the only way past this dialog, and it always continues to
		// routing.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(R.string.ok, (dialog, which) -> onConsentErrorOk(dialog, which))
				.show();
	}

	private void requestConsent() {
		requestConsentInfo(result -> onConsentFinished(result));
	}

	private void requestConsentInfo(ConsentCallback callback) {
		ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The form is shown from the update's success callback; setTagForUnderAgeOfConsent(false)
		// marks the user as not under the age of consent.
		consentInformation.requestConsentInfoUpdate(this,
				new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(),
				() -> showConsentFormIfNeeded(consentInformation, callback),
				formError -> onConsentInfoUpdateFailed(formError));
		// Runs right after the request is sent, so it reflects consent already stored on the
		// device, letting a returning user's ads start before the update completes.
		if (consentInformation.canRequestAds()) {
			HomeDrawerActivity.initAdsIfNotPremium(this);
		}
	}

	private void showConsentNetworkError() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.gdpr_net_error_msg)
				.setPositiveButton(R.string.retry, (dialog, which) -> onNetworkRetry(dialog, which))
				.setNegativeButton(R.string.exit, (dialog, which) -> onNetworkExit(dialog, which))
				.show();
	}

	public void showUserDeletedDialog() {
		// Not cancelable, so the OK button, which signs out and restarts, is the only way on.
		new AlertDialog.Builder(this)
				.setMessage(R.string.user_account_deleted_msg)
				.setPositiveButton(R.string.ok, (dialog, which) -> onUserDeletedOk(dialog, which))
				.setCancelable(false)
				.show();
	}

	private void onUserDeletedOk(DialogInterface dialog, int which) {
		// Cleared before signing out so the cached deleted state does not bring this dialog back
		// after the restart.
		prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
		signOutFirebase();
		dialog.dismiss();
	}

	/**
	 * Copies file from assets folder.
	 */
	private void copyAssetFile(String fileName) {
		// Writes to AppConfig.appFilesPath plus the asset name, replacing any file already there;
		// an IOException is only printed.
		try {
			// Copy db file to appStorageFolder
			AssetManager assetManager = getResources().getAssets();

			InputStream in = assetManager.open(fileName);

			// Now creating an OutputStream to the just created file
			OutputStream out = new FileOutputStream(
					AppConfig.appFilesPath + fileName);

			// Copying the file
			copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			// Copies in 1 KB chunks until read returns 0 or -1; the nested finally blocks flush
			// and close out, then close in, even when flush or close throws, so callers must not
			// close either stream.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			try {
				if (out != null) {
					try {
						out.flush();
					} finally {
						out.close();
					}
				}
			} finally {
				if (in != null)
					in.close();
			}
		}
	}

	private static int getVersionCodeOf(Context context) {
		try {
			// Returns the int versionCode of this app's own package; a NameNotFoundException is
			// rethrown as a RuntimeException.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void saveAppVersion(Context context) {
		int appVersion = SplashScreen.getVersionCodeOf(context);
		prefsEditor.putInt(versionKey, appVersion).apply();
	}

	public void syncLanguageSettings() {
		// Only entries with a non-null value are written: single-language builds store
		// AppConfig.selectedLanguage for each through new DataManager(), others store each entry's
		// own value through getInstance().
		ArrayList<CategoryItem2> allLang = new DataManager(true).getAllLanguages();
		if(ProductConfig.singleLanguage){
			for(int i=0;i<allLang.size();i++){
				if(allLang.get(i).getValue()!=null) {
					new DataManager().setLanguageValue(allLang.get(i).getId(),AppConfig.selectedLanguage);
				}
			}
		}else{
			for(int i=0;i<allLang.size();i++){
				if(allLang.get(i).getValue()!=null){
					DataManager.getInstance().setLanguageValue(allLang.get(i).getId(),allLang.get(i).getValue());
				}
			}
		}
	}

	private void syncInitialList() {
		// Reads the initial list from the DataManager instance and saves it through a
		// DataManager(true).
		ArrayList<String> initList = DataManager.getInstance().getInitialList();
		new DataManager(true).saveInitialList(initList);
	}

	public void syncDatabaseList() {
		// Passes the production database list from the DataManager instance to
		// DataManager(true).syncDatabases, then moves progress to 80.
		List<String> prodDBList = DataManager.getInstance().getProductionDbList();
		new DataManager(true).syncDatabases(prodDBList);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(80, true);
		}
	}

	public void downloadPendingItems() {
		ArrayList<CategoryItem2> lang = new DataManager(true).getLanguagePacks();
		// For each language pack, needsDownload is asked with its code, value and version, and
		// only those that need it are downloaded.
		for (int i = 0; i < lang.size(); i++) {
			if (DataManager.getInstance().needsDownload(this, lang.get(i).getCode(), lang.get(i).getValue(), lang.get(i).getVersion()))
				new DataManager(true).downloadPack(this, lang.get(i).getCode(), lang.get(i).getValue());
		}
	}

	private void syncPlaceCategories() {
        // Passes two fixed category names to DataManager(true).updatePlaceCategory.
        new DataManager(true)
                .updatePlaceCategory("World_Historical_Places", "Art_Lovers");
    }

	public void initDatabaseSettings() {
        new DataManager(true).initSettings();
    }

	/**
	 * Request code given to the Play services error dialog in isPlayServicesAvailable.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private void markFirebaseLogin() {
		// Only sets the flag when a user is signed in; a missing user leaves any earlier value in
		// place.
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			prefsEditor.putBoolean("is_firebase_login", true);
			prefsEditor.apply();
		}
	}

	/**
	 * Resets login, premium, sync and interstitial-counter preferences and clears user and sync
	 * data. After 1000 ms it signs out of Firebase and restarts the app at this launcher in a new,
	 * cleared task.
	 */
	private void signOutAndReset() {
		// A fresh editor is taken here because this runs from sign-out listeners, after the editor
		// set during launch may have been replaced.
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean("is_firebase_login", false).apply();
		prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", false).apply();


			prefsEditor.putBoolean("is_premium_all", false).apply();
			prefsEditor.putBoolean("is_premium_ad", false).apply();
			prefsEditor.putBoolean("is_premium_place", false).apply();
			prefsEditor.putBoolean("is_premium_language", false).apply();
			prefsEditor.putBoolean("is_premium_recipe", false).apply();


		prefsEditor.putBoolean("get_purchased_inapp_billing_client", false).apply();

		prefsEditor.putBoolean("show_term_of_the_day_notification", true).apply();

		prefsEditor.putBoolean("firebase_edubank_synced", false).apply();
		prefsEditor.putBoolean("sp_user_account_deleted", false).apply();

		prefsEditor.putInt("nearbyInterstitial", 0).apply();
		prefsEditor.putInt("entityInterstitial", 0).apply();
		prefsEditor.putInt("detailInterstitial", 0).apply();
		prefsEditor.putInt("premiumInterstitial", 0).apply();
		prefsEditor.putInt("searchInterstitial", 0).apply();
		prefsEditor.putInt("subcatInterstitial", 0).apply();

		System.out.println("Progress check : signout clicked");

		AppConfig.firebaseSynced = false;
		AppConfig.edubankSynced = false;

		// User and sync data are cleared at once, before the delayed restart.
		new DataManager(true).clearUserData();
		new DataManager(true).clearSyncData();

		// The Handler is created on the UI thread, where the sign-out listeners run, so the
		// restart after 1000 ms also runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FirebaseAuth.getInstance().signOut();
				System.out.println("Splash Called : splash: logout called");
				Intent intent = new Intent(SplashScreen.this, SplashScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// CLEAR_TASK with NEW_TASK empties the task, so the restart begins with only a new
				// splash screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	/**
	 * A deleted account shows the deleted-account dialog and sets is_user_deleted_checked; no
	 * screen is opened then (the dialog's OK signs out and restarts). Otherwise the next screen opens.
	 */
	private void onDeleteStatusChecked(boolean isDeleted) {
		if (isDeleted) {
			System.out.println("User Delete account get status isUserDeleted is true, show delete user dialog");
			// The dialog shows on the first "deleted" answer too; otherwise the splash would stay
			// up with nothing to open.
			showUserDeletedDialog();
			prefs.edit().putBoolean("is_user_deleted_checked", true).apply();
		} else {
			System.out.println("User Delete account get status isUserDeleted is false, call to home");
			// A not-deleted answer also clears any earlier cached deleted state.
			prefs.edit().putBoolean("is_user_deleted_checked", false).apply();
			openNextScreen();
		}
	}

	private void openNextScreen() {
		Intent intent=null;
		Bundle b=null;
		FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		if (firebaseUser != null) {
			// user is logged in
			if(!prefs.getBoolean("get_purchased_inapp_billing_client", false)){

				AnimationHelper.checkPlaceCountPurchases(this, new PlaceCountListener() {
					@Override
					public void onNoResult() {
						Intent intent = new Intent(SplashScreen.this, ActivityHomeNew.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(extras==null)
							extras = new Bundle();
						extras.putBoolean("isAppFirstLaunchOrUpdate",firstLaunchOrUpdate);
						intent.putExtras(extras);
						startActivity(intent);
						finish();
					}

					@Override
					public void onResult(int inappBasedOnPlaceCount) {
						// A count above 0 grants the ad-free and all-premium flags before opening
						// home; every listener outcome opens ActivityHomeNew with the same extras.
						if(inappBasedOnPlaceCount>0) {
							prefsEditor.putBoolean("is_premium_ad", true).apply();
							prefsEditor.putBoolean("is_premium_all", true).apply();

							System.out.println("Splash Called : staticmethods.setPrefVenefits : 3625");
							Intent intent = new Intent(SplashScreen.this, ActivityHomeNew.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if(extras==null)
								extras = new Bundle();
							extras.putBoolean("isAppFirstLaunchOrUpdate",firstLaunchOrUpdate);
							intent.putExtras(extras);
							startActivity(intent);
							finish();
						}
						else {
							Intent intent = new Intent(SplashScreen.this, ActivityHomeNew.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if(extras==null)
								extras = new Bundle();
							extras.putBoolean("isAppFirstLaunchOrUpdate",firstLaunchOrUpdate);
							intent.putExtras(extras);
							startActivity(intent);
							finish();
						}
					}
				});
				return;
			}
			intent = new Intent(this, ActivityHomeNew.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(extras==null)
				extras = new Bundle();
			b = extras;
		} else {
			// user is not logged in
			intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(extras==null)
				extras = new Bundle();
			b = extras;
		}
		// Every path through this method sets isAppFirstLaunchOrUpdate on the reused extras bundle
		// before starting the next screen.
		b.putBoolean("isAppFirstLaunchOrUpdate", firstLaunchOrUpdate);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	private void loadData() {
		this.filesPath = AppConfig.appFilesPath;
		AssetManager assetManager = getAssets();
		System.out.println("Tag loadData()" + this.filesPath);

		// A later load upgrades the existing user database; the first load copies user.db from
		// assets instead.
		if (this.dataLoaded) {
			DataManager dbData = new DataManager(true);
			dbData.upgradeUserDb();
		} else {
			copyAssetFile("user.db"); // copy userDb file from asset
		}

		// Set right after the first step, so a later update takes the upgrade path even if the
		// rest of this method throws.
		prefsEditor.putBoolean("volumeLoaded", true).apply();
		File userDb = new File(AppConfig.appFilesPath + "user.db");
		// Copies user.db again when the upgrade path left no file at the expected location.
		if (!userDb.exists()) {
			copyAssetFile("user.db");
			prefsEditor.putBoolean("volumeLoaded", true).apply();
		}

		DataManager dbData = new DataManager(true);
		dbData.prepareProductionData();
		// Each production database asset is extracted into AppConfig.storageRootPath; an asset
		// that fails to open is printed and its null stream is still handed to ZipExtractor.
		for (int i = 0; i < ProductConfig.productionDbFiles.length; i++) {
			InputStream myInput = null;
			System.out.println("Production db name : "
					+ ProductConfig.productionDbFiles[i]);
			try {
				myInput = assetManager.open(ProductConfig.productionDbFiles[i]);
				System.out.println("InputStream : " + myInput);

			} catch (IOException e) {
				e.printStackTrace();
			}

			// From API 27, the production database at its fixed path is opened read-only and
			// closed again before extraction.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				ProductionDbHelper mDbHelper = new ProductionDbHelper(getApplication(),AppConfig.storageRootPath+"/country_guide/country_guide.db");
				SQLiteDatabase mDatabase = mDbHelper.getReadableDatabase();
				mDatabase.getPath();
				mDatabase.close();
			}

			File productionDB = new File(AppConfig.storageRootPath
					+ "/country_guide/country_guide.db");

			ZipExtractor extractor;

			// Both branches build the same extractor; the only difference is that an existing
			// database file is deleted first.
			if (!productionDB.exists()) {
				System.out.println("production db not existed");
				extractor = new ZipExtractor(
						myInput, AppConfig.storageRootPath + "/",
						ProductConfig.productionDbFiles[i]);
			} else {
				System.out.println("production db already existed");
				System.out.println("Production file exists");
				productionDB.delete();
				extractor = new ZipExtractor(myInput,
						AppConfig.storageRootPath + "/",
						ProductConfig.productionDbFiles[i]);
			}
			extractor.extract();
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(35, true);
		}
		// "audios".split("\\.")[0] is just "audios", so this checks for filesPath/audios and marks
		// the audio pack as downloaded when it exists.
		File audioDir = new File(this.filesPath + "/"
				+ "audios".split("\\.")[0]);
		if (audioDir.exists()) {
			prefsEditor.putBoolean("audio_pack_downloaded", true).apply();
		}
		for (int i = 0; i < ProductConfig.assetZipFiles.length; i++) {
			InputStream prodZip = null;
			try {
				prodZip = assetManager.open(ProductConfig.assetZipFiles[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The target directory is the asset name up to its first dot; e.g. "maps.zip" gives
			// filesPath/maps.
			File zipDir = new File(this.filesPath
					+ "/"
					+ ProductConfig.assetZipFiles[i].split("\\.")[0]);
			ZipExtractor extractor;
			if (!zipDir.exists()) {
				extractor = new ZipExtractor(
						prodZip, this.filesPath + "/",
						ProductConfig.assetZipFiles[i]);
			} else {
				zipDir.delete();
				extractor = new ZipExtractor(
						prodZip, this.filesPath + "/",
						ProductConfig.assetZipFiles[i]);
			}
			extractor.extract();
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			binding.progressBar.setProgress(90, true);
		}
		// Runs on the background thread at the end of loading; onDataPrepared calls
		// syncDatabaseList again after an update.
		syncDatabaseList();
	}
}
