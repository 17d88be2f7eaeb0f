// Stand-in for FirebaseUI Auth's IdpResponse: what AuthUiSignInActivity's result intent says.
package auth;

import android.content.Intent;

public class AuthResponse {
    static final String EXTRA_PROVIDER = "auth.AuthResponse.provider";

    private final String providerType;

    protected AuthResponse(String providerType) {
        this.providerType = providerType;
    }

    /** Null when the intent carries no sign-in result (e.g. the screen was left with Back). */
    public static AuthResponse fromResultIntent(Intent data) {
        String providerType = data == null ? null : data.getStringExtra(EXTRA_PROVIDER);
        return providerType == null ? null : new AuthResponse(providerType);
    }

    public String getProviderType() {
        return providerType;
    }
}
