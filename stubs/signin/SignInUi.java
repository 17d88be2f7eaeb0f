// Stand-in for FirebaseUI Auth's AuthUI under the name NearByActivity imports: the same local
// sign-in screen as auth.AuthUi.
package signin;

import auth.AuthUi;

public class SignInUi {
    private static final SignInUi INSTANCE = new SignInUi();

    private SignInUi() {
    }

    public static SignInUi getInstance() {
        return INSTANCE;
    }

    public AuthUi.AuthUiBuilder createSignInIntentBuilder() {
        return AuthUi.getInstance().createSignInIntentBuilder();
    }

    public static class ProviderConfig extends AuthUi.AuthProvider {
        ProviderConfig() {
        }

        public static class ProviderBuilder {
            public ProviderConfig build() {
                return new ProviderConfig();
            }
        }
    }
}
