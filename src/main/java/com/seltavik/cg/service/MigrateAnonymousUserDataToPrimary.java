package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.util.Consumer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import j2.AppUtils;

import r2.MigrateCallback;

/**
 * Each start queues its own inputs and each job takes the oldest into its own fields, so a second
 * start before the work runs leaves the first one's inputs alone.
 */
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {
    private static final Queue<Consumer<MigrateAnonymousUserDataToPrimary>> pending = new ConcurrentLinkedQueue<>();
    private MigrateCallback callback;
    private String userId;
    private String email;
    private boolean isAnonymous;
    private String deviceId;
    private Context context;
    private int recordCount;

    public static void start(Context context, Intent intent, String userId, String email, boolean isAnonymous, MigrateCallback callback) {
        // The context must be an Activity; any other Context fails this cast before the work is
        // enqueued.
        String deviceId = AppUtils.getDeviceId((Activity) context);
        pending.add(job -> {
            job.callback = callback;
            job.userId = userId;
            job.email = email;
            job.isAnonymous = isAnonymous;
            job.deviceId = deviceId;
            job.context = context;
        });
        enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, 10089, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        pending.poll().accept(this);
        // The job lasts until the task has made its migration calls; their cloud steps report
        // later, on the main thread.
        try {
            new MigrateUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
