/*
 * Starting the service copies the zip into a file on a worker thread. It then posts back to the
 * main thread, where it clears runningType. After a full copy it stores the file path, the done
 * flags and the pack version, and starts extraction. Finally it stops the service for that start.
 */
package com.seltavik.cg.downloadProcess;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.AppConfig;
import j2.DataManager;
import l2.ExtractionTask;

/**
 * Downloads a pack (downloadingItemDbName + ".zip" from AppConfig.packBaseUrl) into the app's
 * files folder and hands it to ExtractionTask.
 */
public class DownloadService extends Service {

	/** The kind of download running now ("package", "image" or "audio"), or null. */
	public static volatile String runningType;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String dbName = intent.getStringExtra("downloadingItemDbName");
		int version = intent.getIntExtra("downloadingItemVersion", 1);
		String code = intent.getStringExtra("downloadingItemCode");
		boolean image = intent.getBooleanExtra("isImage", false);
		// isPackage takes priority over isImage; with neither set the download counts as audio.
		runningType = intent.getBooleanExtra("isPackage", false) ? "package" : image ? "image" : "audio";
		// Network and file work run off the main thread; START_NOT_STICKY means the system does
		// not restart an interrupted download.
		new Thread(() -> download(dbName, code, version, image, startId)).start();
		return START_NOT_STICKY;
	}

	private void download(String dbName, String code, int version, boolean image, int startId) {
		File file = new File(AppConfig.appFilesPath, dbName + ".zip");
		// Becomes true only after the whole stream was copied without an exception, so a partial
		// file never counts as downloaded.
		boolean done = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.packBaseUrl + dbName + ".zip").openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				done = true;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A final copy, so the lambda below can read it.
		boolean downloaded = done;
		if (downloaded && image) {
			// Only image downloads are marked in the data store here.
			new DataManager(true).markPackDownloaded(dbName);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			runningType = null;
			if (downloaded) {
				android.content.SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit()
						.putBoolean("is_download_done", true)
						.putBoolean("is_extraction_done", false)
						.putString("downloadedFilePath", file.getAbsolutePath());
				if (code != null) {
					// The version is stored under the pack code, e.g. code "ru" and version 3
					// store pack_version_ru = 3; without a code no version is saved.
					editor.putInt("pack_version_" + code, version);
				}
				editor.apply();
				new ExtractionTask(this, file.getAbsolutePath()).execute();
			}
			// stopSelf(startId) stops the service only if no newer start request arrived since
			// this one.
			stopSelf(startId);
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
