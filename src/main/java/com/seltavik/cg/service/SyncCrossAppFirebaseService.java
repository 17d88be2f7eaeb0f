package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.firestore.FirebaseFirestore;

import cloud.CloudPurchaseHelper;
import models.AppInfo;
import r2.CrossAppSyncListener;

/**
 * Enters this app in the signed-in user's list of the publisher's apps
 * (user_detail/{uid}/app_collection), which the publisher's apps share.
 * The app name and listener are static, so each enqueueWork call replaces them.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

    private static CrossAppSyncListener syncCallback;
    private static String appName;

    public static void enqueueWork(Context context, Intent intent, String appName, CrossAppSyncListener syncCallback) {
        // Set before the work is queued, which may start at once. Job id 1104 is this service's
        // own (SyncEdubankWithFirebaseService uses 1101).
        SyncCrossAppFirebaseService.syncCallback= syncCallback;
        SyncCrossAppFirebaseService.appName = appName;
        enqueueWork(context, SyncCrossAppFirebaseService.class, 1104, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        System.out.println("syncing crossapp");
        String userId = CloudPurchaseHelper.getUserId();
        if (userId == null) {
            syncCallback.onSyncFailed();
            return;
        }
        FirebaseFirestore.getInstance().collection("user_detail").document(userId).collection("app_collection").document("425")
                .set(new AppInfo("80", appName, getPackageName(), null).toMap())
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        syncCallback.onSyncCompleted();
                    } else {
                        syncCallback.onSyncFailed();
                    }
                });
    }
}
