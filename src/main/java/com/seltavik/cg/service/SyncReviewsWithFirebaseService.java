/*
 * Reads this app's reviews on a background thread, from the primary or secondary source as
 * AppFlags.primaryReviewSource chooses. It then posts AppUtils.syncReviews to the main thread with
 * a 100 ms delay. The listener and app name are static and set after the work is queued, and the
 * task reads them only when it runs.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import config.AppFlags;

import config.AppConfig;
import j2.AppUtils;
import j2.DataManager;

import java.util.ArrayList;

import listener.ReviewSyncListener;

public class SyncReviewsWithFirebaseService extends JobIntentService {

    private static ReviewSyncListener callback;
    private static String appName;

    public static void enqueueWork(Context context, Intent intent, ReviewSyncListener callback, String appName) {
        // Job id 1103 belongs to this service among the services in this package.
        enqueueWork(context, SyncReviewsWithFirebaseService.class, 1103, intent);
        SyncReviewsWithFirebaseService.callback = callback;
        SyncReviewsWithFirebaseService.appName = appName;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        new ReviewsSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ReviewsSyncTask extends AsyncTask<Void, Void, Void> {

        ArrayList reviews;
        @Override
        protected Void doInBackground(Void... params)
        {
            // Starts empty, so if a read throws IndexOutOfBoundsException an empty list is synced.
            reviews = new ArrayList<>();
            try {

                if (AppFlags.primaryReviewSource)
                    reviews = new DataManager(true, true)
                            .getPrimaryReviews(appName);
                else
                    reviews = new DataManager(true, true)
                            .getSecondaryReviews(appName);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            System.out.println("Syncing reviews");

            // The shared list of synced reviews is reset on the worker thread before the sync is
            // posted.
            AppUtils.syncedReviews = new ArrayList<>();
            try {

                System.out.println("Rev Check : SyncReviewsWithFirebaseService : try ");
                // The catch below covers only creating the handler and posting; an exception
                // thrown inside syncReviews on the main thread does not reach it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    AppUtils.syncReviews(callback, reviews, 0);
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Rev Check : SyncReviewsWithFirebaseService : catch ");
                callback.onSyncFailed();
                // On a failed post the listener is told, and the shared syncing flag is cleared.
                AppConfig.isSyncingReviews = false;
            }
            return null;
        }
    }
}
