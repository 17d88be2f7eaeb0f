/*
 * Receives the reviews sync result for the login screen held by its ReviewSyncTask. Completion
 * marks reviews as synced and swaps the reviews progress views for the done view; the started and
 * failed callbacks do nothing.
 */
package com.seltavik.cg.activity;

import android.view.View;

import listener.ReviewSyncListener;

class ReviewSyncCallback implements ReviewSyncListener {
    final ReviewSyncTask reviewSyncTask;

    ReviewSyncCallback(ReviewSyncTask task) {
        reviewSyncTask = task;
    }

    public void onSyncStarted() {
    }

    /**
     * A failed sync leaves reviewsSynced false, so the Edubank listener alone never ends the login
     * wait.
     */
    public void onSyncFailed() {
    }

    public void onSyncCompleted() {
        LoginActivity.setReviewsSynced(reviewSyncTask.loginActivity, true);
        LoginActivity.getBinding(reviewSyncTask.loginActivity).reviewsSyncText.setText("Reviews Synced");
        LoginActivity.getBinding(reviewSyncTask.loginActivity).reviewsSyncProgress.setVisibility(View.GONE);
        LoginActivity.getBinding(reviewSyncTask.loginActivity).reviewsSyncDoneView.setVisibility(View.VISIBLE);
        // The Edubank listener in LoginActivity makes the same check the other way round, so
        // whichever sync finishes second opens the home screen or re-enables the buttons.
        if (LoginActivity.isEdubankSynced(reviewSyncTask.loginActivity)) {
            LoginActivity.setLoginInProgress(reviewSyncTask.loginActivity, false);
            // Buttons come back only when no home intent was given; otherwise the home screen
            // opens.
            if (reviewSyncTask.intent == null) {
                LoginActivity.getBinding(reviewSyncTask.loginActivity).emailLoginButton.setClickable(true);
                LoginActivity.getBinding(reviewSyncTask.loginActivity).guestLoginButton.setClickable(true);
            } else {
                reviewSyncTask.loginActivity.startActivity(reviewSyncTask.intent);
                reviewSyncTask.loginActivity.finish();
            }
        }
    }
}
