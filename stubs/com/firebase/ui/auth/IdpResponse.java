// Stand-in for FirebaseUI Auth's IdpResponse: what SignInActivity's result intent says.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.IdpResponse.provider";

    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    /** Null when the intent carries no sign-in result (e.g. the screen was left with Back). */
    public static IdpResponse fromResultIntent(Intent data) {
        String providerType = data == null ? null : data.getStringExtra(EXTRA_PROVIDER);
        return providerType == null ? null : new IdpResponse(providerType);
    }

    public String getProviderType() {
        return providerType;
    }
}
