package com.seltavik.cg.activity;

import listener.TaskListener;

class PrimaryMigrationCallback implements TaskListener {
    final ReauthCompleteListener owner;

    PrimaryMigrationCallback(ReauthCompleteListener reauthCompleteListener) {
        owner = reauthCompleteListener;
    }

    @Override // listener.TaskListener
    public void onSuccess() {
        // onSuccess may arrive off the main thread, so the sync is posted to the UI thread.
        owner.owner.listener.activity.runOnUiThread(new UiThreadMigrationRunnable(this));
    }

    @Override // listener.TaskListener
    public void onFailure(Exception e) {
        // Failure is only logged and no sync runs.
        System.out.println("MigrateAnonymousUserDataToPrimary failed");
    }
}
