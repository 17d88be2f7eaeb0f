/*
 * Fetches the device's push token on the job's worker thread and stores it in preferences,
 * together with a flag saying that a new token was obtained.
 */
package com.seltavik.cg.notificationFcm;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers the device for push messages (job 1001) and keeps its token.
 */
public class FcmRegistrationIntentService extends JobIntentService {

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		try {
			// Tasks.await blocks, which is allowed here because onHandleWork runs off the main
			// thread; on failure the stored values stay unchanged.
			String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
			getSharedPreferences("myPref", MODE_PRIVATE).edit()
					.putString("fcm_token", token)
					.putBoolean("fcm_token_generated_new", true)
					.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
