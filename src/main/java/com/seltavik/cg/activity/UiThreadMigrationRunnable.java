/*
 * Posted to the UI thread by PrimaryMigrationCallback once the migration reports. It runs
 * runSyncAfterLogin with the dialog, progress bar and layout held by ReauthCompleteListener.
 */
package com.seltavik.cg.activity;

class UiThreadMigrationRunnable implements Runnable {
    final PrimaryMigrationCallback migrationCallback;

    UiThreadMigrationRunnable(PrimaryMigrationCallback primaryMigrationCallback) {
        migrationCallback = primaryMigrationCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        ReauthCompleteListener completeListener = migrationCallback.completeListener;
        HomeDrawerActivity.runSyncAfterLogin(completeListener.signInCallback.listener.activity, true, true, completeListener.dialog, completeListener.progressBar, completeListener.layout);
    }
}
