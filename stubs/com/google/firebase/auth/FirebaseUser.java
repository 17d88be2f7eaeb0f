// Stand-in for Firebase Auth's FirebaseUser: one local account (anonymous or e-mail + password)
// held by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    String email;
    String displayName;
    boolean anonymous;

    FirebaseUser(String uid, String email, boolean anonymous) {
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        synchronized (FirebaseAuth.class) {
            return email;
        }
    }

    public String getDisplayName() {
        synchronized (FirebaseAuth.class) {
            return displayName;
        }
    }

    /** No account here has a photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isAnonymous() {
        synchronized (FirebaseAuth.class) {
            return anonymous;
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (FirebaseAuth.class) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
        }
        return Tasks.forResult(null);
    }

    /** Adds the e-mail + password to this user; the uid stays the same. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.link(this, credential);
    }
}
