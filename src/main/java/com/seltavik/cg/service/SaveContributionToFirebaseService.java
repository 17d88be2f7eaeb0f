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

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each enqueueWork call queues a task holding its own inputs, and each job runs the tasks queued
 * so far, so a second call never replaces the inputs of a save still waiting to run.
 */
public class SaveContributionToFirebaseService extends JobIntentService {

    private static final Queue<ContributionSaveTask> pendingTasks = new ConcurrentLinkedQueue<>();

    public static void enqueueWork(Activity activity, long timestamp, String collectionPath, Intent intent, SaveCallback callback, ContributionModel model) {
        pendingTasks.add(new ContributionSaveTask(activity, timestamp, collectionPath, callback, model));
        enqueueWork(activity, SaveContributionToFirebaseService.class, 1102, intent);
        System.out.println("Contribute FireStore : enqueueWork");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        System.out.println("Contribute Firestore : onHandleWork");
        // doInBackground only posts the save and returns, so this job finishes about 300 ms before
        // the save starts.
        ContributionSaveTask task;
        while ((task = pendingTasks.poll()) != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Static nested class: it holds the inputs of one enqueueWork call, never the service's state.
     */
    private static class ContributionSaveTask extends AsyncTask<Void, Void, Void> {
        private final SaveCallback callback;
        private final long timestamp;
        private final Activity activity;
        private final String collectionPath;
        private final ContributionModel model;

        ContributionSaveTask(Activity activity, long timestamp, String collectionPath, SaveCallback callback, ContributionModel model) {
            this.activity = activity;
            this.timestamp = timestamp;
            this.collectionPath = collectionPath;
            this.callback = callback;
            this.model = model;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("Contribute FireStore : doInBackground");
            Handler handler;
            try {
                // The save itself runs on the main thread after a short delay
                handler = new Handler(Looper.getMainLooper());
                // The catch covers only posting. An exception thrown by saveContribution on the
                // main thread escapes it, and callback.onFailure is not called for it.
                handler.postDelayed(() -> {
                    System.out.println("Contribute FireStore : doInBackground : handler");
                    System.out.println("EduBank check : SyncEduBankWithFireBaseService");
                    AppUtils.saveContribution(
                            activity,
                            timestamp,
                            collectionPath,
                            model,
                            callback,
                            false
                    );
                }, 300);
            } catch (Exception e) {
                System.out.println("Contribute FireStore : doInBackground : catch");
                e.printStackTrace();
                callback.onFailure();
            }
            return null;
        }
    }
}
