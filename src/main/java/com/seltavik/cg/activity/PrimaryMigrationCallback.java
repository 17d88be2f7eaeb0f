package com.seltavik.cg.activity;

import listener.TaskListener;

class PrimaryMigrationCallback implements TaskListener {
    final ReauthCompleteListener completeListener;

    PrimaryMigrationCallback(ReauthCompleteListener reauthCompleteListener) {
        completeListener = reauthCompleteListener;
    }

    @Override // listener.TaskListener
    public void onSuccess() {
        // onSuccess may arrive off the main thread, so the sync is posted to the UI thread.
        completeListener.signInCallback.listener.activity.runOnUiThread(new UiThreadMigrationRunnable(this));
    }

    @Override // listener.TaskListener
    public void onFailure(Exception e) {
        // The linked account keeps the guest's user id and data, so the sync runs as on success.
        System.out.println("MigrateAnonymousUserDataToPrimary failed");
        e.printStackTrace();
        onSuccess();
    }
}
