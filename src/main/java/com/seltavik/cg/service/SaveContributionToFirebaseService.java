package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import j2.AppUtils;

import models.ContributionModel;
import r2.SaveCallback;

/**
 * All inputs live in static fields, so each enqueueWork call replaces the values of any job still
 * waiting to run.
 */
public class SaveContributionToFirebaseService extends JobIntentService {

    private static SaveCallback store ;
    private static long timestamp;
    private static Activity activity;
    private static String contributionId;
    private static ContributionModel listener;

    public static void enqueueWork(Activity activity, long timestamp, String contributionId, Intent intent, SaveCallback store, ContributionModel listener) {
        SaveContributionToFirebaseService.activity = activity;
        SaveContributionToFirebaseService.timestamp= timestamp;
        SaveContributionToFirebaseService.listener = listener;
        enqueueWork(activity, SaveContributionToFirebaseService.class, 1102, intent);
        SaveContributionToFirebaseService.store = store;
        SaveContributionToFirebaseService.contributionId = contributionId;
        System.out.println("Contribute FireStore : enqueueWork");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        System.out.println("Contribute Firestore : onHandleWork");
        // doInBackground only posts the save and returns, so this job finishes about 300 ms before
        // the save starts.
        new ContributionSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static nested class: it sees only the static fields, never instance state.
     */
    private static class ContributionSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("Contribute FireStore : doInBackground");
            Handler handler;
            try {
                // The save itself runs on the main thread after a short delay
                handler = new Handler(Looper.getMainLooper());
                // The catch covers only posting. An exception thrown by saveContribution on the
                // main thread escapes it, and store.onFailure is not called for it.
                handler.postDelayed(() -> {
                    System.out.println("Contribute FireStore : doInBackground : handler");
                    System.out.println("EduBank check : SyncEduBankWithFireBaseService");
                    AppUtils.saveContribution(
                            activity,
                            timestamp,
                            contributionId,
                            listener,
                            store,
                            false
                    );
                }, 300);
            } catch (Exception e) {
                System.out.println("Contribute FireStore : doInBackground : catch");
                e.printStackTrace();
                store.onFailure();
            }
            return null;
        }
    }
}
