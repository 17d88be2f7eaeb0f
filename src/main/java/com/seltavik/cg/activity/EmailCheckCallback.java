/*
 * Receives the result of the email lookup started by SignInClickListener and turns the form into
 * its second step. It sets the linking flag, stores whether the email is registered, and shows the
 * password field and buttons, plus the name field only for an unregistered email.
 */
package com.seltavik.cg.activity;

import android.view.View;

import com.seltavik.cg.ufa.R;

import listener.BooleanResultListener;

class EmailCheckCallback implements BooleanResultListener {
    final SignInClickListener listener;
    @Override
    public void onResult(boolean emailRegistered) {
        // With the linking flag set, the next click in SignInClickListener validates credentials
        // instead of checking the email again.
        HomeDrawerActivity.setAccountLinking(listener.activity, true);
        HomeDrawerActivity.setEmailRegistered(listener.activity, emailRegistered);
        if (!emailRegistered) {
            listener.nameLayout.setVisibility(View.VISIBLE);
        }
        listener.progressBar.setVisibility(View.GONE);
        listener.signInButton.setVisibility(View.VISIBLE);
        listener.actionButton.setVisibility(View.VISIBLE);
        listener.passwordLayout.setVisibility(View.VISIBLE);
        listener.signInButton.setText(listener.activity.getString(R.string.ok));
        System.out.println("Migration checkk : email not exists : check done");
    }
    EmailCheckCallback(SignInClickListener signInClickListener) {
        listener = signInClickListener;
    }
}
