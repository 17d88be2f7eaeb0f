// Stand-in for Firebase Auth's AuthCredential; only e-mail + password credentials exist here.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
