package j2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.application.GlobalApplication;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.seltavik.cg.ufa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import callbacks.UploadCallback;
import cloud.CloudPurchaseHelper;
import common.GlobalState;
import config.AppConfig;
import helpers.Analytics;
import listener.ReviewSyncListener;
import models.ContributionModel;
import models.UserProfile;
import r2.SaveCallback;
import r2.EdubankSyncListener;
import r2.MigrateCallback;

/**
 * Helpers shared by the screens: storage paths, network state, messages and the cloud syncs.
 */
public class AppUtils {

	/** Reviews uploaded by the last review sync. */
	public static ArrayList syncedReviews = new ArrayList<>();

	private static AppUtils instance;
	private final Context context;

	private AppUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppUtils getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppUtils(context);
		}
		return instance;
	}

	public void onActivityStart(Activity activity) {
		Analytics.getInstance(context).logEvent("screen_start", "screen", activity.getClass().getSimpleName());
	}

	public void onActivityStop(Activity activity) {
		Analytics.getInstance(context).logEvent("screen_stop", "screen", activity.getClass().getSimpleName());
	}

	public void startSession(Context context) {
		Analytics.getInstance(context).logEvent("session_start", "app", context.getPackageName());
	}

	public void endSession(Context context) {
		Analytics.getInstance(context).logEvent("session_end", "app", context.getPackageName());
	}

	public void logScreenView(String screen) {
		Analytics.getInstance(context).logEvent("screen_view", "screen", screen);
	}

	public void endScreenView(String screen) {
		Analytics.getInstance(context).logEvent("screen_end", "screen", screen);
	}

	public void logPageStart(String page) {
		Analytics.getInstance(context).logEvent("page_start", "page", page);
	}

	public void logEvent(String event, String value) {
		Analytics.getInstance(context).logEvent(event, "value", value);
	}

	public void logPageEnd(String page) {
		Analytics.getInstance(context).logEvent("page_end", "page", page);
	}

	/**
	 * Sets the storage paths: the app's external files folder, else its internal one.
	 */
	public static void initPaths() {
		Context context = GlobalApplication.getInstance();
		File root = context.getExternalFilesDir(null);
		if (root == null || !(root.isDirectory() || root.mkdirs())) {
			root = context.getFilesDir();
		}
		File files = new File(root, "files");
		if (files.isDirectory() || files.mkdirs()) {
			AppConfig.storageRootPath = root.getAbsolutePath();
			AppConfig.appFilesPath = files.getAbsolutePath() + "/";
			AppConfig.basePath = AppConfig.appFilesPath;
			AppConfig.storagePath = AppConfig.appFilesPath;
			AppConfig.storageStatus = 1;
		} else {
			AppConfig.storageStatus = 0;
		}
	}

	public static void showStorageError(Activity activity) {
		Toast.makeText(activity, R.string.storage_error_msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Marks whether this process has set up its paths; a screen opened after the process was
	 * recreated finds 0 and relaunches the app.
	 */
	public static void prepare() {
		GlobalState.initState = AppConfig.appFilesPath == null ? 0 : 1;
	}

	public static void relaunchApp(Activity activity) {
		Intent intent = new Intent(activity, SplashScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
	}

	/** A downloaded pack waits at pref downloadedFilePath until it is extracted. */
	public static boolean isDownloadDone(Application application) {
		return prefs(application).getBoolean("is_download_done", false);
	}

	public static boolean isExtractionDone(Application application) {
		return prefs(application).getBoolean("is_extraction_done", false);
	}

	/** A pack (language, image or audio) is being downloaded now. */
	public static boolean isDownloadRunning(Context context) {
		return DownloadService.runningType != null;
	}

	public static boolean isPackageDownloadRunning(Context context) {
		return "package".equals(DownloadService.runningType);
	}

	public static boolean isImageDownloadRunning(Context context) {
		return "image".equals(DownloadService.runningType);
	}

	/** A downloaded pack is being unpacked now (ExtractionTask). */
	public static boolean isExtractionRunning(Context context) {
		return prefs(context).getBoolean("is_extracting", false);
	}

	public static boolean isFcmSupported(Context context) {
		return true;
	}

	/**
	 * True when a network is connected; otherwise shows the message (or the default one) when
	 * showMessage is set.
	 */
	public static boolean isNetworkAvailable(Context context, boolean showMessage, String message) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showMessage) {
			showToast(context, message == null || message.isEmpty()
					? context.getString(R.string.net_error_msg) : message, Toast.LENGTH_SHORT);
		}
		return connected;
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/** A toast shown just below the view it is about. */
	public static void showViewToast(Context context, String message, int duration, android.view.View view) {
		Toast toast = Toast.makeText(context, message, duration);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		toast.setGravity(android.view.Gravity.TOP | android.view.Gravity.START, location[0], location[1] + view.getHeight());
		toast.show();
	}

	/** Ads may show unless the user bought the ad-free premium. */
	public static boolean canShowAds(Context context) {
		return !prefs(context).getBoolean("is_premium_ad", false) && !prefs(context).getBoolean("is_premium_all", false);
	}

	/**
	 * A name or title for display: underscores become spaces and each word starts upper case
	 * ("places_to_visit - old town" gives "Places To Visit - Old Town").
	 */
	public static String formatTitle(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		String[] words = text.replace('_', ' ').trim().split(" ");
		StringBuilder title = new StringBuilder();
		for (String word : words) {
			if (title.length() > 0) {
				title.append(' ');
			}
			if (!word.isEmpty()) {
				title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return title.toString();
	}

	/**
	 * Asks the user to rate the app: "Rate" opens the store page, "Later" asks again after a day,
	 * "No, thanks" never again.
	 */
	public static void showRateDialog(final Activity activity) {
		final SharedPreferences.Editor editor = prefs(activity).edit();
		new android.app.AlertDialog.Builder(activity)
				.setTitle(R.string.rate_app_title)
				.setMessage(R.string.rate_app_msg)
				.setPositiveButton(R.string.rate_app_rate, (dialog, which) -> {
					editor.putBoolean("appirate_show_after_on_rate", true).apply();
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
				})
				.setNeutralButton(R.string.rate_app_later, (dialog, which) ->
						editor.putBoolean("appirater_show_after_remind_later", true).apply())
				.setNegativeButton(R.string.rate_app_never, (dialog, which) ->
						editor.putBoolean("appirater_show_after_already_rated", true).apply())
				.show();
	}

	// ---- Sign-in dialog: checks and moving a guest's data to the e-mail account ----

	public static boolean isValidEmail(CharSequence email) {
		return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The account service takes passwords of at least 6 characters. */
	public static boolean isValidPassword(CharSequence password) {
		return password != null && password.length() >= 6;
	}

	public static String getDeviceId(Activity activity) {
		return android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/** The title the manifest gives the screen. */
	public static String getScreenTitle(Context context) {
		return context instanceof Activity ? String.valueOf(((Activity) context).getTitle()) : context.getString(R.string.app_name);
	}

	/** The signed-in user's id, or null. */
	public static String getUserId() {
		return CloudPurchaseHelper.getUserId();
	}

	/** Sections that keep a user_collection of reviews and favourites in the cloud. */
	private static final String[] USER_CATEGORIES = {"places", "people", "movie", "flora", "animal", "food", "route", "language"};

	/**
	 * Moves the cloud reviews and favourites of oldUserId to newUserId, section by section from
	 * USER_CATEGORIES[index]; each review's entry in its entity's user_list moves too.
	 */
	public static void migrateUserData(int index, String oldUserId, String newUserId, String deviceId, MigrateCallback callback) {
		if (index >= USER_CATEGORIES.length || oldUserId == null || oldUserId.equals(newUserId)) {
			onMainThread(callback::onSuccess);
			return;
		}
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		String category = getCollectionPath(USER_CATEGORIES[index]);
		String oldPath = category + "/user_collection/" + oldUserId;
		String newPath = category + "/user_collection/" + newUserId;
		db.collection(oldPath + "/review_collection").get().continueWithTask(reviews -> {
			WriteBatch batch = db.batch();
			for (QueryDocumentSnapshot review : reviews.getResult()) {
				batch.set(db.collection(newPath + "/review_collection").document(review.getId()), review.getData());
				batch.delete(db.collection(oldPath + "/review_collection").document(review.getId()));
				String userList = category + "/entity_collection/" + review.getId() + "/user_list";
				Map<String, Object> entry = new HashMap<>();
				entry.put("user_id", newUserId);
				entry.put("user_name", getUserName(null));
				entry.put("user_image_url", review.get("user_image_url"));
				entry.put("entity_rating", review.get("entity_rating"));
				entry.put("entity_feedback", review.get("entity_feedback"));
				entry.put("entity_rate_timeStamp", review.get("entity_rate_timeStamp"));
				batch.set(db.collection(userList).document(newUserId), entry);
				batch.delete(db.collection(userList).document(oldUserId));
			}
			return batch.commit();
		}).continueWithTask(done -> db.collection(oldPath + "/favourite_collection").get()).continueWithTask(favourites -> {
			WriteBatch batch = db.batch();
			for (QueryDocumentSnapshot favourite : favourites.getResult()) {
				batch.set(db.collection(newPath + "/favourite_collection").document(favourite.getId()), favourite.getData());
				batch.delete(db.collection(oldPath + "/favourite_collection").document(favourite.getId()));
			}
			return batch.commit();
		}).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				migrateUserData(index + 1, oldUserId, newUserId, deviceId, callback);
			} else {
				callback.onFailure(task.getException());
			}
		});
	}

	/** Gives the reviews stored on the device under oldUserId to newUserId. */
	public static void migrateUserDataWithContext(int index, Context context, String oldUserId, String newUserId, String deviceId, MigrateCallback callback) {
		try {
			new DataManager(true).moveUserReviews(oldUserId, newUserId);
			onMainThread(callback::onSuccess);
		} catch (RuntimeException e) {
			onMainThread(() -> callback.onFailure(e));
		}
	}

	/**
	 * A guest linked to an e-mail keeps the user id, so the data stays; the device is recorded
	 * under the account (user_detail/{uid}/device_collection/{deviceId}), tried up to 3 times.
	 */
	public static void syncUserData(String deviceId, String userId, MigrateCallback callback, int attempt) {
		Map<String, Object> device = new HashMap<>();
		device.put("device_id", deviceId);
		device.put("linked_at", System.currentTimeMillis());
		FirebaseFirestore.getInstance().collection("user_detail/" + userId + "/device_collection")
				.document(String.valueOf(deviceId)).set(device).addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						callback.onSuccess();
					} else if (attempt < 2) {
						syncUserData(deviceId, userId, callback, attempt + 1);
					} else {
						callback.onFailure(task.getException());
					}
				});
	}

	/** The Firestore collection of a section's user contributions: places, people, language... */
	public static String getCollectionPath(String category) {
		return "user_contribution/" + category;
	}

	/** The Firestore section of a view type. */
	public static String getCategory(String viewType) {
		if (viewType == null) {
			return "places";
		}
		switch (viewType) {
			case "language_view":
				return "language";
			case "food_view":
				return "food";
			case "route_view":
				return "route";
			case "list_view":
				return "people";
			default:
				return "places";
		}
	}

	private static void onMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Uploads the user's saved favourites (rows of DataManager.getEdubankRecords) to the cloud.
	 */
	public static void syncEdubank(ArrayList records, EdubankSyncListener callback, String appName,
								   SharedPreferences preferences) {
		String userId = CloudPurchaseHelper.getUserId();
		if (userId == null || records == null) {
			onMainThread(callback::onSyncFailed);
			return;
		}
		onMainThread(callback::onSyncStarted);
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		WriteBatch batch = db.batch();
		for (Object record : records) {
			Map<String, Object> row = new HashMap<>((Map<String, Object>) record);
			String table = String.valueOf(row.get("table_name")).toLowerCase();
			row.put("app_name", appName);
			// A list entry's favourites live under its table, as ListViewDetailActivity writes them.
			String section = "list_view".equals(row.get("view_type"))
					? ("celebrity_cells".equals(table) ? "Celebrity_Cells" : table)
					: getCategory((String) row.get("view_type"));
			batch.set(db.collection(getCollectionPath(section)
					+ "/user_collection/" + userId + "/favourite_collection").document(table + "_" + row.get("id")), row);
		}
		batch.commit().addOnCompleteListener(task -> onMainThread(() -> {
			if (task.isSuccessful()) {
				AppConfig.edubankSynced = true;
				callback.onSyncCompleted();
			} else {
				callback.onSyncFailed();
			}
		}));
	}

	/**
	 * Uploads the reviews from position index on, one after the other, then reports completion.
	 */
	public static void syncReviews(ReviewSyncListener callback, ArrayList reviews, int index) {
		if (index == 0) {
			AppConfig.isSyncingReviews = true;
			callback.onSyncStarted();
		}
		String userId = CloudPurchaseHelper.getUserId();
		if (userId == null || reviews == null || index >= reviews.size()) {
			AppConfig.isSyncingReviews = false;
			if (userId == null) {
				callback.onSyncFailed();
			} else {
				callback.onSyncCompleted();
			}
			return;
		}
		Map<String, Object> row = (Map<String, Object>) reviews.get(index);
		String table = String.valueOf(row.get("table_name")).toLowerCase();
		// The document the review screen writes and reads back.
		Map<String, Object> review = new UserProfile((Integer) row.get("term_id"), String.valueOf(row.get("term_name")).toLowerCase(), table,
				(String) row.get("entity_info"), Double.parseDouble(String.valueOf(row.get("rating"))), (String) row.get("review_text"),
				(String) row.get("review_date"), "425", "Ufa", String.valueOf(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl())).toReviewMap();
		FirebaseFirestore.getInstance()
				.collection(getCollectionPath(getCategory((String) row.get("view_type"))) + "/user_collection/"
						+ userId + "/review_collection")
				.document(table + "_" + row.get("term_id")).set(review)
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						syncedReviews.add(row);
						syncReviews(callback, reviews, index + 1);
					} else {
						AppConfig.isSyncingReviews = false;
						callback.onSyncFailed();
					}
				});
	}

	/** Each word (parts between sep) starting upper case: ("wheat flour", " ") gives "Wheat Flour". */
	public static String capitalizeWords(String text, String sep) {
		if (text == null) {
			return null;
		}
		String[] words = text.split(java.util.regex.Pattern.quote(sep), -1);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				result.append(sep);
			}
			if (!words[i].isEmpty()) {
				result.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
			}
		}
		return result.toString();
	}

	/** A name for display, as formatTitle gives it. */
	public static String formatText(String text) {
		return formatTitle(text);
	}

	/** The title of a sub-category: its id ("main_dishes") as words ("Main Dishes"). */
	public static String translateSubcategory(String subCategory) {
		return formatTitle(subCategory);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkAvailable(context, false, null);
	}

	/** Sign-in is possible: login is enabled and a network is connected (else the message shows, if asked). */
	public static boolean checkLoginAndNetwork(Activity activity, boolean showMessage, String message) {
		return CloudPurchaseHelper.isLoginEnabled() && isNetworkAvailable(activity, showMessage, message);
	}

	/**
	 * The signed-in user's reviews kept in the cloud, one map per review, from every section. Waits
	 * for the cloud, so it runs off the main thread; null when no one is signed in or it fails.
	 */
	public static ArrayList getUserFeedbackList() {
		String userId = CloudPurchaseHelper.getUserId();
		if (userId == null) {
			return null;
		}
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		try {
			for (String category : new String[]{"places", "food", "route", "people", "language"}) {
				for (DocumentSnapshot document : Tasks.await(FirebaseFirestore.getInstance().collection(
						getCollectionPath(category) + "/user_collection/" + userId + "/review_collection").get()).getDocuments()) {
					list.add(document.getData());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	// ---- Contributions ----

	/** The signed-in user's name for a contribution: the display name, else the e-mail's name part. */
	public static String getUserName(Activity activity) {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		String name = user.getDisplayName();
		if ((name == null || name.isEmpty()) && user.getEmail() != null) {
			name = user.getEmail().substring(0, user.getEmail().indexOf('@') < 0 ? user.getEmail().length() : user.getEmail().indexOf('@'));
		}
		return name;
	}

	/** Stores the bytes in the cloud storage at storagePath. */
	public static void uploadBytes(Context context, String storagePath, byte[] bytes, UploadCallback callback) {
		report(FirebaseStorage.getInstance().getReference().child(storagePath).putBytes(bytes), callback);
	}

	/** Stores the file in the cloud storage at storagePath. */
	public static void uploadFile(Context context, boolean isImage, String storagePath, File file, UploadCallback callback) {
		report(FirebaseStorage.getInstance().getReference().child(storagePath).putFile(Uri.fromFile(file)), callback);
	}

	private static void report(UploadTask task, UploadCallback callback) {
		task.addOnProgressListener(snapshot -> callback.onProgress(
				(int) (100 * snapshot.getBytesTransferred() / Math.max(1, snapshot.getTotalByteCount()))))
				.addOnSuccessListener(snapshot -> callback.onSuccess())
				.addOnFailureListener(callback::onFailure);
	}

	/**
	 * Saves a contribution as {collectionPath}/user_collection/{uid}/contribution_collection/{timestamp}.
	 * Without a signed-in user or a network it is kept on the device (unless it already came from
	 * there, fromDevice) and the callback fails; the list of pending contributions sends it later.
	 */
	public static void saveContribution(Activity activity, long timestamp, String collectionPath, ContributionModel model,
										SaveCallback callback, boolean fromDevice) {
		callback.onStart();
		Map<String, Object> data = model.toMap();
		String userId = CloudPurchaseHelper.getUserId();
		Runnable failed = () -> {
			if (!fromDevice) {
				new DataManager(true).savePendingContribution(model.getName(), collectionPath, timestamp,
						new JSONObject(data).toString(), model.getImagePath());
			}
			callback.onFailure();
		};
		if (userId == null || !isNetworkAvailable(activity, false, null)) {
			failed.run();
			return;
		}
		writeContribution(collectionPath, userId, timestamp, data).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				callback.onComplete();
			} else {
				failed.run();
			}
		});
	}

	public static Task<Void> writeContribution(String collectionPath, String userId, long timestamp, Map<String, Object> data) {
		Map<String, Object> document = new HashMap<>(data);
		document.put("user_id", userId);
		document.put("timestamp", timestamp);
		return FirebaseFirestore.getInstance().collection(collectionPath + "/user_collection/" + userId + "/contribution_collection")
				.document(String.valueOf(timestamp)).set(document);
	}
}
