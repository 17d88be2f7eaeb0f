// Stand-in for FirebaseUI Auth's AuthUI: builds the intent of the plain local sign-in screen
// (SignInActivity, e-mail + password through the FirebaseAuth stand-in) and signs out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    /** Action that SignInActivity's intent filter in the manifest answers. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.AuthUI.SIGN_IN";
    static final String EXTRA_TOS_URL = "com.firebase.ui.auth.AuthUI.tos_url";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.AuthUI.privacy_url";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.AuthUI.logo";
    static final String EXTRA_THEME = "com.firebase.ui.auth.AuthUI.theme";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * Signs out of FirebaseAuth alone and returns an already completed task; FirebaseUI also signs
     * out of the providers and completes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider; e-mail + password is the only one here. */
    public static class IdpConfig {
        private IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent(ACTION_SIGN_IN);

        SignInIntentBuilder() {
        }

        /**
         * The providers are checked but not kept, so the screen is always the e-mail form, unlike
         * FirebaseUI, which offers one option per provider.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            if (providers == null || providers.isEmpty()) {
                throw new IllegalArgumentException("Must supply at least one provider");
            }
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra(EXTRA_TOS_URL, tosUrl);
            intent.putExtra(EXTRA_PRIVACY_URL, privacyPolicyUrl);
            return this;
        }

        /** No credential store exists here, so this changes nothing. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra(EXTRA_LOGO, logo);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
