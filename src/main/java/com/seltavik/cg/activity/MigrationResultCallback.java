package com.seltavik.cg.activity;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import j2.AppUtils;
import listener.TaskListener;

/**
 * Ends the migration path started by EmailSignInCallback.
 */
class MigrationResultCallback implements TaskListener {
    final EmailSignInCallback signInCallback;
    final Dialog dialog;
    final ProgressBar progressBar;
    final RelativeLayout layout;

    MigrationResultCallback(EmailSignInCallback emailSignInCallback, Dialog dialog, ProgressBar progressBar, RelativeLayout layout) {
        signInCallback = emailSignInCallback;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.layout = layout;
    }

    @Override // listener.TaskListener
    public void onSuccess() {
        System.out.println("user migration : done");
        HomeDrawerActivity context = signInCallback.listener.activity;
        // This guard runs runSyncAfterLogin at most once per reset of launchedFromSplash, even if
        // onSuccess fires again (onFailure ends here too).
        if (!context.launchedFromSplash) {
            context.launchedFromSplash = true;
            HomeDrawerActivity.runSyncAfterLogin(context, true, true, dialog, progressBar,  layout);
        }
    }

    @Override // listener.TaskListener
    public void onFailure(Exception e) {
        System.out.println("MigrateAnonymousUserDataToPrimary failed");
        e.printStackTrace();
        // The sign-in itself went through: the user is told that the guest's data stayed behind,
        // and the sign-in is finished as after a migration.
        AppUtils.showToast(signInCallback.listener.activity, "Your guest reviews and favourites could not be moved to this account", Toast.LENGTH_LONG);
        onSuccess();
    }
}
