// Stand-in for Firebase Auth's FirebaseAuth: accounts kept in memory for the process (anonymous
// users and e-mail + password accounts); every call answers at once with a completed real Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static maps hold accounts by trimmed, lower-cased e-mail and passwords by uid, all under the
 * class lock that FirebaseUser also takes. Creating and linking an account check in the same order
 * (e-mail format, then the six-character minimum, then collision), so the first failed check
 * decides the exception. Failures come back as failed tasks, but a null or empty e-mail or
 * password throws IllegalArgumentException at once.
 */
public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // e-mail (lower case) -> account, uid -> password
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Forgets every account and signs out. */
    public static void resetForTests() {
        // resetForTests is not an SDK member; it clears both maps and the signed-in user together
        // under the lock.
        synchronized (FirebaseAuth.class) {
            accounts.clear();
            passwords.clear();
            currentUser = null;
        }
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    /** Keeps a signed-in anonymous user; otherwise signs in a new anonymous user. */
    public Task<AuthResult> signInAnonymously() {
        synchronized (FirebaseAuth.class) {
            if (currentUser == null || !currentUser.anonymous) {
                currentUser = new FirebaseUser(newUid(), null, true);
            }
            return Tasks.forResult(new AuthResult(currentUser));
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        requireText(email);
        requireText(password);
        synchronized (FirebaseAuth.class) {
            Exception problem = checkNewAccount(email, password);
            if (problem != null) {
                return Tasks.forException(problem);
            }
            FirebaseUser user = new FirebaseUser(newUid(), email, false);
            accounts.put(key(email), user);
            passwords.put(user.getUid(), password);
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireText(email);
        requireText(password);
        synchronized (FirebaseAuth.class) {
            if (!EMAIL.matcher(email).matches()) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email address is badly formatted."));
            }
            FirebaseUser user = accounts.get(key(email));
            if (user == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            if (!password.equals(passwords.get(user.getUid()))) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid."));
            }
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        }
    }

    /** ["password"] for an e-mail that has an account, otherwise an empty list. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        requireText(email);
        synchronized (FirebaseAuth.class) {
            List<String> methods = new ArrayList<>();
            if (accounts.containsKey(key(email))) {
                methods.add(EmailAuthProvider.PROVIDER_ID);
            }
            return Tasks.forResult(new SignInMethodQueryResult(Collections.unmodifiableList(methods)));
        }
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            currentUser = null;
        }
    }

    static Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        requireText(credential.email);
        requireText(credential.password);
        synchronized (FirebaseAuth.class) {
            if (!user.anonymous) {
                return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                        "User has already been linked to the given provider."));
            }
            Exception problem = checkNewAccount(credential.email, credential.password);
            if (problem != null) {
                return Tasks.forException(problem);
            }
            user.email = credential.email;
            user.anonymous = false;
            accounts.put(key(credential.email), user);
            passwords.put(user.getUid(), credential.password);
            return Tasks.forResult(new AuthResult(user));
        }
    }

    private static Exception checkNewAccount(String email, String password) {
        if (!EMAIL.matcher(email).matches()) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted.");
        }
        if (password.length() < 6) {
            return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        if (accounts.containsKey(key(email))) {
            return new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        return null;
    }

    private static void requireText(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
