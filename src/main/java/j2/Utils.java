package j2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.seltavik.cg.downloadProcess.DownloadService;

/**
 * Phrasebook helpers: word capitalization and the audio pack prompt.
 */
public class Utils {

	/** "english" gives "English". */
	public static String capitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Asks whether to get the audio pack of that language; the positive button downloads it
	 * (pack language + "_audio", unpacked into audios/) unless offline or another download or
	 * extraction runs, the negative one closes the prompt.
	 */
	public static void showAudioPackDialog(final Activity activity, final String language, String message, String positive, String negative) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!AppUtils.isNetworkAvailable(activity, true, null)) {
							return;
						}
						if (AppUtils.isDownloadRunning(activity) || AppUtils.isExtractionRunning(activity)) {
							AppUtils.showToast(activity, activity.getString(com.seltavik.cg.ufa.R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
							return;
						}
						Intent intent = new Intent(activity, DownloadService.class);
						intent.putExtra("downloadingItemDbName", language + "_audio");
						intent.putExtra("isPackage", false);
						intent.putExtra("isImage", false);
						activity.startService(intent);
					}
				})
				.setNegativeButton(negative, null)
				.show();
	}
}
