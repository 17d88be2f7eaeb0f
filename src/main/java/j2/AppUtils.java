package j2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.seltavik.cg.activity.SplashScreen;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.ufa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cloud.CloudPurchaseHelper;
import common.GlobalState;
import config.AppConfig;
import helpers.Analytics;
import listener.ReviewSyncListener;
import r2.EdubankSyncListener;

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
		if (instance == null) {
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
			batch.set(db.collection(getCollectionPath(getCategory((String) row.get("view_type")))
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
		FirebaseFirestore.getInstance()
				.collection(getCollectionPath(getCategory((String) row.get("view_type"))) + "/user_collection/"
						+ userId + "/review_collection")
				.document(table + "_" + row.get("term_id")).set(row)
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
}
