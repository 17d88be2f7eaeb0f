/*
 * Runs when the display-name update after linking completes, whether or not it succeeded. It
 * finishes the Firebase login on the activity, then starts MigrateAnonymousUserDataToPrimary from
 * oldUserId to the current user id. PrimaryMigrationCallback then runs the post-login sync on the
 * UI thread.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import cloud.CloudPurchaseHelper;

class ReauthCompleteListener implements OnCompleteListener {
    final ReauthSignInCallback signInCallback;
    final String oldUserId;
    final Dialog dialog;
    final ProgressBar progressBar;
    final RelativeLayout layout;

    ReauthCompleteListener(ReauthSignInCallback reauthSignInCallback, String oldUserId, Dialog dialog, ProgressBar progressBar, RelativeLayout layout) {
        signInCallback = reauthSignInCallback;
        this.oldUserId = oldUserId;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.layout = layout;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        signInCallback.listener.activity.finishFirebaseLogin();
        // Only the log line depends on the result, so a failed name update still goes on to the
        // migration.
        if (task.isSuccessful()) {
            System.out.println("Display name updated");
        }
        Intent service = new Intent(signInCallback.listener.activity, MigrateAnonymousUserDataToPrimary.class);
        MigrateAnonymousUserDataToPrimary.start(signInCallback.listener.activity, service, oldUserId, CloudPurchaseHelper.getUserId(), HomeDrawerActivity.isEmailRegistered(signInCallback.listener.activity), new PrimaryMigrationCallback(this));
    }
}
