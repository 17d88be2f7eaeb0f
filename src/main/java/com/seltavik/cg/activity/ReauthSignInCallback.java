/*
 * Handles the outcome of runEmailLink. On success it checks whether the account was deleted. If
 * not, it sets the typed name as the Firebase user's display name and passes on to
 * ReauthCompleteListener, which starts the data migration. Any failure marks the password field as
 * incorrect.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.ufa.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import listener.TaskListener;

import cloud.CloudPurchaseHelper;

/**
 * Result of runEmailLink, the path taken when isEmailRegistered is false.
 */
class ReauthSignInCallback implements TaskListener {
    final SignInClickListener listener;
    final String oldUserId;

    private void handleUserDeletedStatus(EditText editText, String oldUserId, Dialog dialog, ProgressBar progressBar, RelativeLayout layout, boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");

            // The deleted-account outcome is stored under is_user_deleted_checked in both
            // branches, as in EmailSignInCallback.
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            HomeDrawerActivity.runAccountDeletedDialog(listener.activity);

        } else {
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            // On this path nameLayout is visible, so SignInClickListener has already required
            // nameText to be non-empty.
            UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder().setDisplayName(editText.getText().toString()).build();
            // The listener is registered with the activity, so the Tasks API drops it once the
            // activity stops.
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdate).addOnCompleteListener(listener.activity, new ReauthCompleteListener(this, oldUserId, dialog, progressBar, layout));
        }
        // The dialog is dismissed in both branches, before the profile update has completed.
        dialog.dismiss();
    }

    @Override // listener.TaskListener
    public void onSuccess() {
        CloudPurchaseHelper.checkUserDeleted(isUserDeleted -> this.handleUserDeletedStatus(listener.nameText, oldUserId, listener.dialog, listener.dialogProgress, listener.layout, isUserDeleted));
    }

    @Override // listener.TaskListener
    public void onFailure(Exception e) {
        try {
            // Unlike EmailSignInCallback, every exception type gets the same incorrect-password
            // message here.
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.passwordText.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        }
    }

    ReauthSignInCallback(SignInClickListener listener, String oldUserId) {
        this.listener = listener;
        this.oldUserId = oldUserId;
    }

}
