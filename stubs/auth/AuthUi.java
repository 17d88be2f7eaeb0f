// Stand-in for FirebaseUI Auth's AuthUI: builds the intent of the plain local sign-in screen
// (AuthUiSignInActivity, e-mail + password through the FirebaseAuth stand-in) and signs out.
package auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUi {
    /** Action that AuthUiSignInActivity's intent filter in the manifest answers. */
    public static final String ACTION_SIGN_IN = "auth.AuthUi.SIGN_IN";
    static final String EXTRA_TOS_URL = "auth.AuthUi.tos_url";
    static final String EXTRA_PRIVACY_URL = "auth.AuthUi.privacy_url";
    static final String EXTRA_LOGO = "auth.AuthUi.logo";
    static final String EXTRA_THEME = "auth.AuthUi.theme";

    private static final AuthUi INSTANCE = new AuthUi();

    private AuthUi() {
    }

    public static AuthUi getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public AuthUiBuilder createSignInIntentBuilder() {
        return new AuthUiBuilder();
    }

    /** A sign-in provider; e-mail + password is the only one here. */
    public static class AuthProvider {
        protected AuthProvider() {
        }

        public static class AuthProviderBuilder {
            public AuthProvider build() {
                return new AuthProvider();
            }
        }
    }

    public static class AuthUiBuilder {
        private final Intent intent = new Intent(ACTION_SIGN_IN);

        AuthUiBuilder() {
        }

        public AuthUiBuilder setAvailableProviders(List<AuthProvider> providers) {
            if (providers == null || providers.isEmpty()) {
                throw new IllegalArgumentException("Must supply at least one provider");
            }
            return this;
        }

        public AuthUiBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra(EXTRA_TOS_URL, tosUrl);
            intent.putExtra(EXTRA_PRIVACY_URL, privacyPolicyUrl);
            return this;
        }

        /** No credential store exists here, so this changes nothing. */
        public AuthUiBuilder setSmartLockEnabled(boolean enabled) {
            return this;
        }

        public AuthUiBuilder setLogo(int logo) {
            intent.putExtra(EXTRA_LOGO, logo);
            return this;
        }

        public AuthUiBuilder setTheme(int theme) {
            intent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
