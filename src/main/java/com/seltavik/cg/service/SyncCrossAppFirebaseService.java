package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import r2.CrossAppSyncListener;

/**
 * The app name and listener are static, so each enqueueWork call replaces them.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

    private static CrossAppSyncListener syncCallback;
    private static String appName;

    public static void enqueueWork(Context context, Intent intent, String appName, CrossAppSyncListener syncCallback) {
        // Job id 1101 is the same id SyncEdubankWithFirebaseService uses.
        enqueueWork(context, SyncCrossAppFirebaseService.class, 1101, intent);
        SyncCrossAppFirebaseService.syncCallback= syncCallback;
        SyncCrossAppFirebaseService.appName = appName;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        System.out.println("syncing crossapp");
    }
}
