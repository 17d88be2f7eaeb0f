package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import j2.AppUtils;

import r2.MigrateCallback;

/**
 * Inputs reach the worker through static fields set in start, so a second start before the work
 * runs replaces the values the first call queued.
 */
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {
    private static MigrateCallback callback;
    private static String userId;
    private static String email;
    private static boolean isAnonymous;
    private static String deviceId;
    private static Context context;
    private int recordCount;

    public static void start(Context context, Intent intent, String userId, String email, boolean isAnonymous, MigrateCallback callback) {
        MigrateAnonymousUserDataToPrimary.callback = callback;
        MigrateAnonymousUserDataToPrimary.userId = userId;
        MigrateAnonymousUserDataToPrimary.email = email;
        MigrateAnonymousUserDataToPrimary.isAnonymous = isAnonymous;
        // The context must be an Activity; any other Context fails this cast before the work is
        // enqueued.
        MigrateAnonymousUserDataToPrimary.deviceId = AppUtils.getDeviceId((Activity) context);
        MigrateAnonymousUserDataToPrimary.context = context;
        enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, 10089, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // onHandleWork returns once the task is handed to the pool, so the job counts as done
        // before migration finishes.
        new MigrateUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class MigrateUserDataTask extends AsyncTask<Void, Void, Void> {

        private void migrateRecord(String userId, String email, String deviceId, boolean isAnonymous) {
            // Counts attempts, including calls that later throw.
            recordCount++;
            if (isAnonymous)
                AppUtils.migrateUserData(0, userId, email, deviceId, callback);
            else
                AppUtils.migrateUserDataWithContext(0, context, userId, email,deviceId, callback);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (isAnonymous) {
                // Anonymous users go through both migration paths
                try {
                    migrateRecord(userId, email, deviceId, true);
                    // If the first call throws, this second path is skipped; the error is only
                    // printed.
                    migrateRecord(userId, email, deviceId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.syncUserData(deviceId, email, callback, 0);
            }
            return null;
        }
    }
}
