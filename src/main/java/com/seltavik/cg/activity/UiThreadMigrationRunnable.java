package com.seltavik.cg.activity;

/**
 * Runs the post-login sync on the UI thread. Unlike MigrationResultCallback, no launchedFromSplash
 * guard applies here.
 */
class UiThreadMigrationRunnable implements Runnable {
    final PrimaryMigrationCallback owner;

    UiThreadMigrationRunnable(PrimaryMigrationCallback primaryMigrationCallback) {
        owner = primaryMigrationCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        ReauthCompleteListener listener = owner.owner;
        HomeDrawerActivity.runSyncAfterLogin(listener.owner.listener.activity, true, true, listener.dialog, listener.progressBar, listener.layout);
    }
}
