// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (e-mail already used by another account).
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
