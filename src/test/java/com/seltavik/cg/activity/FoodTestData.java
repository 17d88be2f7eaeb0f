/*
 * Sets up the state the food tests share and gives them helpers. prepare() must run before an
 * activity opens. It clears queued jobs, sets paths and refreshes the data manager, copies user.db
 * and unpacks the guide archive from the test assets into the app's folders, then resets auth and
 * Firestore and points Firebase Storage at a new temporary folder. run() pumps jobs and the main
 * looper, and contributions() reads a user's contribution documents back from Firestore.
 */
package com.seltavik.cg.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.seltavik.cg.TestHost;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;

/** The food tests' set-up: the app's databases from its assets, empty cloud stand-ins. */
class FoodTestData {

	/**
	 * Replaced on each prepare() call with a new temporary folder, so files uploaded in one test
	 * sit apart from the next test's.
	 */
	static File storageRoot;

	static void prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestHost.forgetJobs();
		// initPaths runs ahead of the copies below, which build their files from AppConfig paths.
		AppUtils.initPaths();
		DataManager.getInstance().refreshData();
		// FileOutputStream truncates, so whatever an earlier test wrote into user.db is replaced
		// by the asset copy.
		try (InputStream in = app.getAssets().open("user.db")) {
			copy(in, new File(AppConfig.appFilesPath + "user.db"));
		}
		try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("country_guide.zip"))) {
			// Each entry is copied from the same stream, and ZipInputStream reports end of data at
			// the end of the current entry, so copy() stops there and the loop moves to the next
			// entry.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				copy(zip, new File(AppConfig.storageRootPath, entry.getName()));
			}
		}
		FirebaseAuth.resetForTests();
		FirebaseFirestore.resetForTests();
		storageRoot = Files.createTempDirectory("storage").toFile();
		FirebaseStorage.setRootForTests(storageRoot);
	}

	private static void copy(InputStream in, File file) throws Exception {
		// Parent folders are made first because zip entry names can hold nested paths.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
	}

	/** Lets the jobs, background tasks and (delayed) main-thread work run. */
	static void run() throws Exception {
		// Runs 30 rounds of jobs, 100 ms of main-looper time and a 20 ms real sleep, about 3 s of
		// looper time and 600 ms of wall time in all, so work that posts more work, or a
		// background thread handing back a result, gets repeated chances to finish.
		for (int i = 0; i < 30; i++) {
			TestHost.runJobs(RuntimeEnvironment.getApplication());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Reads with getResult() directly, so it expects the query task to be complete when get()
	 * returns.
	 */
	static List<DocumentSnapshot> contributions(String uid) {
		return FirebaseFirestore.getInstance().collection("user_contribution/food/user_collection/" + uid + "/contribution_collection")
				.get().getResult().getDocuments();
	}
}
