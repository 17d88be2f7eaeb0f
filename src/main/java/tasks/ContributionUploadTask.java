/*
 * Runs off the main thread to send one pending contribution, read by its id. It uploads the photo
 * to Firebase Storage when the file still exists, writes the contribution data through AppUtils,
 * and deletes the local row only after both steps succeed. On the main thread it then shows a
 * toast, refreshes ContributionActivity's pending list and can close the activity.
 */
package tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.ufa.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.ui.ContributeRecipeFragment;
import cloud.CloudPurchaseHelper;
import j2.AppUtils;
import j2.DataManager;
import models.EntityItem;

/**
 * Sends one contribution kept on the device: its photo to the cloud storage, then the
 * contribution itself. A sent contribution is removed from the device.
 */
public class ContributionUploadTask extends AsyncTask<Void, Void, Boolean> {
	private final Activity activity;
	private final EntityItem item;
	private final String userEmail;
	private final boolean showMessage;
	private final boolean finishWhenDone;

	public ContributionUploadTask(Activity activity, EntityItem item, String userEmail, boolean showMessage, boolean finishWhenDone) {
		this.activity = activity;
		this.item = item;
		this.userEmail = userEmail;
		this.showMessage = showMessage;
		this.finishWhenDone = finishWhenDone;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		String userId = CloudPurchaseHelper.getUserId();
		Map<String, Object> row = new DataManager(true).getPendingContribution(item.getId());
		// With no signed-in user or no stored row, nothing is sent and the row stays.
		if (userId == null || row == null) {
			return false;
		}
		try {
			// The same created value names the photo and is passed to writeContribution, which
			// ties the two together.
			long created = (Long) row.get("created");
			Map<String, Object> data = toMap(new JSONObject((String) row.get("data")));
			data.put("contributor_email", userEmail);
			String imagePath = (String) row.get("image_path");
			if (imagePath != null && new File(imagePath).exists()) {
				// For user "u1" and created 12345 this gives "u1_0_12345", uploaded as
				// "u1_0_12345.jpg" under the storage path.
				String imageName = userId + "_0_" + created;
				// Tasks.await blocks until the upload finishes and throws if it fails, which is
				// why this must stay in doInBackground.
				Tasks.await(FirebaseStorage.getInstance().getReference()
						.child(ContributeRecipeFragment.buildStoragePath(true) + imageName + ".jpg")
						.putFile(Uri.fromFile(new File(imagePath))));
				data.put("image_name", imageName);
			}
			Tasks.await(AppUtils.writeContribution((String) row.get("collection_path"), userId, created, data));
			// Deleted only after both awaits return, so any failure keeps the row for a later
			// retry.
			new DataManager(true).deletePendingContribution(item.getId());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Turns JSON arrays into Lists one level deep; nested objects and array elements stay as JSON
	 * types.
	 */
	private static Map<String, Object> toMap(JSONObject json) throws Exception {
		Map<String, Object> map = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				List<Object> list = new ArrayList<>();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					list.add(((JSONArray) value).get(i));
				}
				value = list;
			}
			map.put(key, value);
		}
		return map;
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (showMessage) {
			Toast.makeText(activity, sent ? R.string.contribution_submitted : R.string.upload_photo_video_failed_text,
					Toast.LENGTH_SHORT).show();
		}
		if (activity instanceof ContributionActivity) {
			((ContributionActivity) activity).showPendingContributions();
		}
		// The activity is closed only after a successful send.
		if (sent && finishWhenDone) {
			activity.finish();
		}
	}
}
