/*
 * Handles the outcome of runEmailMigration, the path taken for an already registered email. On
 * success it hides the form, shows the dialog's progress bar and asks CloudPurchaseHelper whether
 * the account was deleted. A deleted account gets the deleted-account dialog. Otherwise the drawer
 * is reset and MigrateAnonymousUserDataToPrimary moves the guest's data from oldUserId to the
 * signed-in user id, and MigrationResultCallback then runs the sync. On failure an error is set on
 * the password field.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.seltavik.cg.ufa.R;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

import listener.TaskListener;

import cloud.CloudPurchaseHelper;

class EmailSignInCallback implements TaskListener {
    final SignInClickListener listener;
    /**
     * User id read at click time, before runEmailMigration, so it names the guest account that the
     * migration copies from.
     */
    final String oldUserId;
    private void handleUserDeletedStatus(String oldUserId, Dialog dialog, ProgressBar progressBar, RelativeLayout layout,  boolean isUserDeleted) {
        if (isUserDeleted) {
            System.out.println("User Delete account get status isUserDeleted is true at time of migrate in main user, show delete user dialog");

            // The check's outcome is stored under is_user_deleted_checked in both branches.
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", true).apply();
            HomeDrawerActivity.runAccountDeletedDialog(listener.activity);

        } else {
            listener.activity.prefsEditor.putBoolean("is_user_deleted_checked", false).apply();
            System.out.println("User Delete account get status isUserDeleted is false at time of migrate in main user, call to postFirebaseLoginWork");
            System.out.println("Migration checkk : email exists : link success");
            listener.activity.setupDrawer(false);
            // Clearing launchedFromSplash lets MigrationResultCallback run runSyncAfterLogin; that
            // callback sets the flag again so the sync runs once.
            listener.activity.launchedFromSplash = false;

            System.out.println("Migration check : old user id : "+oldUserId);
            // The user id is read again after sign-in, so this is the target account while
            // oldUserId is the source.
            System.out.println("Migration check : new user Id : "+ CloudPurchaseHelper.getUserId());

            Intent service = new Intent(listener.activity, MigrateAnonymousUserDataToPrimary.class);
            MigrateAnonymousUserDataToPrimary.start(listener.activity, service, oldUserId, CloudPurchaseHelper.getUserId(), HomeDrawerActivity.isEmailRegistered(listener.activity),
                    new MigrationResultCallback(this, dialog, progressBar,  layout));
        }
        // The dialog is dismissed in both branches right after the migration is started, before it
        // reports back.
        dialog.dismiss();
    }
    @Override // listener.TaskListener
    public void onSuccess() {
        listener.layout.setVisibility(View.GONE);
        listener.dialogProgress.setVisibility(View.VISIBLE);
        // The form is swapped for the progress bar while the asynchronous deleted-account check
        // runs; handleUserDeletedStatus receives its answer.
        CloudPurchaseHelper.checkUserDeleted(isUserDeleted -> this.handleUserDeletedStatus(oldUserId, listener.dialog, listener.dialogProgress, listener.layout, isUserDeleted));
    }
    @Override // listener.TaskListener
    public void onFailure(Exception e) {
        // The exception is rethrown to dispatch by type. A weak password shows the
        // password-format message; wrong credentials and any other exception show the
        // incorrect-password message. The weak-password type is a subclass of the
        // invalid-credentials one, so it is caught first. Every failure is reported on the
        // password field.
        try {
            throw e;
        } catch (FirebaseAuthWeakPasswordException ex) {
            ex.printStackTrace();
            listener.passwordText.setError(listener.activity.getString(R.string.sign_in_password_error_msg));
        } catch (FirebaseAuthInvalidCredentialsException ex) {
            ex.printStackTrace();
            listener.passwordText.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.passwordText.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        }
    }

    EmailSignInCallback(SignInClickListener listener, String oldUserId) {
        this.listener = listener;
        this.oldUserId = oldUserId;
    }

}
