/*
 * Drives a two-step email sign-in form shown in a dialog. While the activity is not account
 * linking, a click validates the email and runs runEmailCheck, whose EmailCheckCallback sets the
 * linking flag and reveals the password and name fields. Later clicks validate the email, name and
 * password. A registered email then runs runEmailMigration with EmailSignInCallback, and an
 * unregistered one runs runEmailLink with ReauthSignInCallback. Those callbacks reach the activity
 * and views through this listener's fields.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltavik.cg.ufa.R;
import com.google.android.material.textfield.TextInputLayout;

import j2.AppUtils;

import cloud.CloudPurchaseHelper;

class SignInClickListener implements View.OnClickListener {
    final HomeDrawerActivity activity;
    final Button signInButton;
    final EditText emailText;
    final ProgressBar progressBar;
    final TextInputLayout nameLayout;
    final Button actionButton;
    final TextInputLayout passwordLayout;
    final EditText nameText;
    final EditText passwordText;
    final Dialog dialog;
    final RelativeLayout layout;
    final ProgressBar dialogProgress;

    private static void enableButton(Button button) {
        button.setEnabled(true);
    }

    SignInClickListener(HomeDrawerActivity activity, Button signInButton, EditText emailText, ProgressBar progressBar, TextInputLayout nameLayout, Button actionButton, TextInputLayout passwordLayout, EditText nameText, EditText passwordText, Dialog dialog, RelativeLayout layout, ProgressBar dialogProgress) {
        this.activity = activity;
        this.signInButton = signInButton;
        this.emailText = emailText;
        this.progressBar = progressBar;
        this.nameLayout = nameLayout;
        this.actionButton = actionButton;
        this.passwordLayout = passwordLayout;
        this.nameText = nameText;
        this.passwordText = passwordText;
        this.dialog = dialog;
        this.layout = layout;
        this.dialogProgress = dialogProgress;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Repeat taps are blocked, and the timed re-enable runs whether or not the request started
        // below has answered.
        signInButton.setEnabled(false);
        // Re-enable the button after two seconds
        new Handler().postDelayed(() -> SignInClickListener.enableButton(signInButton), 2000);
        // With no network available the click does nothing further.
        if (AppUtils.isNetworkAvailable(activity, Boolean.TRUE, activity.getString(R.string.net_error_msg))) {
            if (!HomeDrawerActivity.isAccountLinking(activity)) {
                if (AppUtils.isValidEmail(emailText.getText())) {
                    System.out.println("Migration checkk : email not exists");
                    // The spinner replaces the button until EmailCheckCallback hides it and shows
                    // the button again.
                    progressBar.setVisibility(View.VISIBLE);
                    signInButton.setVisibility(View.GONE);
                    HomeDrawerActivity.runEmailCheck(activity, emailText.getText().toString(), new EmailCheckCallback(this));
                    return;
                }
                // An invalid email in the first step only shows an error; no request is made.
                emailText.setError(activity.getString(R.string.sign_in_email_error_msg));
            } else if (AppUtils.isValidEmail(emailText.getText())) {
                // A name is required only while nameLayout is visible, which EmailCheckCallback
                // allows only when isEmailRegistered is false.
                if (nameLayout.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(nameText.getText())) {
                    if (AppUtils.isValidPassword(passwordText.getText())) {
                        // Read before the sign-in call so each callback can hand the guest
                        // account's id on as oldUserId.
                        String userId = CloudPurchaseHelper.getUserId();
                        // The stored isEmailRegistered flag chooses the path: true runs
                        // runEmailMigration, false runs runEmailLink. The name is passed even when
                        // blank.
                        if (HomeDrawerActivity.isEmailRegistered(activity)) {
                            System.out.println("Migration checkk : email exists");
                            // The keyboard is hidden only on the registered-email path, before
                            // runEmailMigration.
                            View currentFocus = dialog.getCurrentFocus();
                            if (currentFocus != null) {
                                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                            HomeDrawerActivity.runEmailMigration(activity, nameText.getText().toString(), emailText.getText().toString(), passwordText.getText().toString(), new EmailSignInCallback(this, userId));
                            return;
                        }
                        HomeDrawerActivity.runEmailLink(activity, nameText.getText().toString(), emailText.getText().toString(), passwordText.getText().toString(), new ReauthSignInCallback(this, userId));
                        return;
                    }
                    // A valid email and name but an invalid password stops here with a field
                    // error.
                    passwordText.setError(activity.getString(R.string.sign_in_password_error_msg));
                    return;
                }
                // Reached only when nameLayout is visible and nameText is empty.
                nameText.setError(activity.getString(R.string.sign_in_name_error_msg));
            } else {
                // In the second step an invalid email also stops before any request.
                emailText.setError(activity.getString(R.string.sign_in_email_error_msg));
            }
        }
    }
}
