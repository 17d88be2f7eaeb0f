/*
 * Runs a pack extraction off the main thread and records its progress and outcome in the private
 * "myPref" preferences. A running flag is set before the work and cleared after it. On success the
 * zip is removed and the done, retry and failure-count keys are reset; on failure the retry flag
 * is set and the count grows.
 */
package l2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import config.AppConfig;
import v2.ZipExtractor;

/**
 * Extracts a downloaded pack (a zip at filePath) into the app's files folder. A failure is counted,
 * and the splash retries it on the next start while fewer than 3 failures are recorded.
 */
public class ExtractionTask extends AsyncTask<Void, Void, Boolean> {
	private final SharedPreferences prefs;
	private final String filePath;

	public ExtractionTask(Context context, String filePath) {
		this.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		// Set before the background work starts, so the flag is on for the whole extraction.
		prefs.edit().putBoolean("is_extracting", true).apply();
	}

	@Override
	protected Boolean doInBackground(Void... nothing) {
		File file = new File(filePath);
		// try-with-resources closes the stream whether extract returns or throws. An IOException,
		// including a missing file, yields false, which is counted as a failure.
		try (FileInputStream in = new FileInputStream(file)) {
			return new ZipExtractor(in, AppConfig.appFilesPath, file.getName()).extract();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean extracted) {
		SharedPreferences.Editor editor = prefs.edit().putBoolean("is_extracting", false);
		if (extracted) {
			// The zip is deleted only after a successful extraction; on failure it stays at
			// filePath so it can be extracted again.
			new File(filePath).delete();
			editor.putBoolean("is_extraction_done", true)
					.putBoolean("retry_extraction_on_splash", false)
					.putInt("extraction_fail_counter", 0);
			// This check runs after any successful extraction, not only an audio one, and sets the
			// flag whenever an audios folder exists under the files path.
			if (new File(AppConfig.appFilesPath + "audios").exists()) {
				editor.putBoolean("audio_pack_downloaded", true);
			}
		} else {
			// Example: a stored count of 1 becomes 2. The retry flag stays on until a later
			// success puts the count back to 0.
			editor.putBoolean("retry_extraction_on_splash", true)
					.putInt("extraction_fail_counter", prefs.getInt("extraction_fail_counter", 0) + 1);
		}
		// The cleared running flag and the outcome keys are written together in this single apply.
		editor.apply();
	}
}
