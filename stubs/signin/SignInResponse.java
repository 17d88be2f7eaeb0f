// Stand-in for FirebaseUI Auth's IdpResponse under the name NearByActivity imports (see auth.AuthResponse).
package signin;

import android.content.Intent;

import auth.AuthResponse;

public class SignInResponse extends AuthResponse {
    private SignInResponse(String providerType) {
        super(providerType);
    }

    public static SignInResponse fromResultIntent(Intent data) {
        AuthResponse response = AuthResponse.fromResultIntent(data);
        return response == null ? null : new SignInResponse(response.getProviderType());
    }
}
