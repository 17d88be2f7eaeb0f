/*
 * Queues the reviews sync service for the signed-in Firebase user; LoginActivity posts this task
 * 3000 ms after queueing the Edubank sync.
 */
package com.seltavik.cg.activity;

import android.content.Intent;

import com.seltavik.cg.service.SyncReviewsWithFirebaseService;

import listener.ReviewSyncListener;

class ReviewSyncTask implements Runnable {
    final LoginActivity loginActivity;
    final Intent intent;

    ReviewSyncTask(LoginActivity loginActivity, Intent intent)
    {
        this.loginActivity = loginActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        ReviewSyncListener syncListener = new ReviewSyncCallback(this);

        Intent revServiceIntent = new Intent(this.loginActivity, SyncReviewsWithFirebaseService.class);
        // The user id comes from the firebaseUser field, which onLoginSuccess fills before it
        // posts this task.
        SyncReviewsWithFirebaseService.enqueueWork(this.loginActivity, revServiceIntent, syncListener, LoginActivity.getFirebaseUser(loginActivity).getUid());
    }
}
