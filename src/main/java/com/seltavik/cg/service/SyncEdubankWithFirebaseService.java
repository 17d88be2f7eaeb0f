/*
 * Reads the Edubank records on a background thread and passes them to AppUtils.syncEdubank with
 * the listener, app name and preferences of the latest enqueueWork call. Those three are static
 * fields, so a later call replaces them for any work not yet run, and the task reads them only
 * when it runs.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.seltavik.cg.ufa.R;

import j2.AppUtils;
import j2.DataManager;

import java.util.ArrayList;

import r2.EdubankSyncListener;

public class SyncEdubankWithFirebaseService extends JobIntentService {

    private static EdubankSyncListener callback ;
    private static String appName;
    private static SharedPreferences preferences;

    public static void enqueueWork(Context context, Intent intent, EdubankSyncListener callback, SharedPreferences preferences) {
        SyncEdubankWithFirebaseService.preferences = preferences;
        // Job id 1101 belongs to this service; the other services in this package use 1102 to
        // 1104.
        enqueueWork(context, SyncEdubankWithFirebaseService.class, 1101, intent);
        SyncEdubankWithFirebaseService.callback = callback;
        SyncEdubankWithFirebaseService.appName = context.getResources().getString(R.string.app_name);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // onHandleWork returns as soon as the task is started, so the read and the sync go on
        // after the job has ended.
        new EdubankSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class EdubankSyncTask extends AsyncTask<Void, Void, Void> {
        ArrayList records;
        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                records= new DataManager(true).getEdubankRecords();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try {
                System.out.println("EduBank check : SyncEduBankWithFireBaseService");
                AppUtils.syncEdubank(records, callback, appName, preferences);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Rev Check : SyncEdubankWithFirebaseService : catch ");
                // Any exception from the sync call is reported to the listener as a failure.
                callback.onSyncFailed();
            }
            return null;
        }
    }
}
