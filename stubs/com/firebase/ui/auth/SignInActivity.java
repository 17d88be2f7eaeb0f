// Stand-in for FirebaseUI Auth's sign-in screens: a plain form built in code that signs in to, or
// creates, a local e-mail + password account through the FirebaseAuth stand-in. RESULT_OK on
// success, RESULT_CANCELED when left with Back.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserProfileChangeRequest;

public class SignInActivity extends Activity {
    // The views carry these tags, so a test can find them with findViewWithTag.
    public static final String TAG_EMAIL = "email";
    public static final String TAG_NAME = "name";
    public static final String TAG_PASSWORD = "password";
    public static final String TAG_SIGN_IN = "sign_in";

    private EditText emailText;
    private EditText nameText;
    private EditText passwordText;
    private Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        int logo = intent.getIntExtra(AuthUI.EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            logoView.setAdjustViewBounds(true);
            logoView.setMaxHeight(padding * 8);
            form.addView(logoView);
        }
        emailText = addField(form, TAG_EMAIL, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameText = addField(form, TAG_NAME, "First & last name (new account)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        passwordText = addField(form, TAG_PASSWORD, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        signInButton = new Button(this);
        signInButton.setTag(TAG_SIGN_IN);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(this::onSignInClicked);
        form.addView(signInButton);

        String tosUrl = intent.getStringExtra(AuthUI.EXTRA_TOS_URL);
        String privacyUrl = intent.getStringExtra(AuthUI.EXTRA_PRIVACY_URL);
        if (tosUrl != null || privacyUrl != null) {
            TextView terms = new TextView(this);
            terms.setText("By continuing you accept the Terms of Service (" + tosUrl + ") and the Privacy Policy (" + privacyUrl + ").");
            Linkify.addLinks(terms, Linkify.WEB_URLS);
            form.addView(terms);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText addField(LinearLayout form, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        // Single line first: setSingleLine after setInputType would show a password in clear.
        field.setSingleLine(true);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    /** An e-mail with an account signs in; any other e-mail gets a new account with the name given. */
    private void onSignInClicked(View view) {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (email.isEmpty()) {
            emailText.setError("Enter your email address");
            return;
        }
        if (password.isEmpty()) {
            passwordText.setError("Enter your password");
            return;
        }
        signInButton.setEnabled(false);
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
                .addOnCompleteListener(this, task -> onMethodsFetched(task, email, password));
    }

    private void onMethodsFetched(Task<SignInMethodQueryResult> task, String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (task.isSuccessful() && !task.getResult().getSignInMethods().isEmpty()) {
            auth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, this::onSignedIn);
        } else {
            auth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, this::onAccountCreated);
        }
    }

    private void onAccountCreated(Task<AuthResult> task) {
        String name = nameText.getText().toString().trim();
        // An empty name still finishes with a new account that has no display name, whereas
        // FirebaseUI's sign-up requires a name by default.
        if (!task.isSuccessful() || name.isEmpty()) {
            onSignedIn(task);
            return;
        }
        UserProfileChangeRequest request = new UserProfileChangeRequest.Builder().setDisplayName(name).build();
        task.getResult().getUser().updateProfile(request)
                .addOnCompleteListener(this, profileTask -> onSignedIn(task));
    }

    private void onSignedIn(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The result intent carries only the provider id, while FirebaseUI's also carries the
            // signed-in user's e-mail and tokens.
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PROVIDER, EmailAuthProvider.PROVIDER_ID));
            finish();
            return;
        }
        signInButton.setEnabled(true);
        Exception e = task.getException();
        String message = e == null ? "Sign-in failed" : e.getMessage();
        // Password problems are shown on the password field, all others on the e-mail field.
        if (e instanceof FirebaseAuthWeakPasswordException
                || (e instanceof FirebaseAuthInvalidCredentialsException
                && "ERROR_WRONG_PASSWORD".equals(((FirebaseAuthInvalidCredentialsException) e).getErrorCode()))) {
            passwordText.setError(message);
        } else {
            emailText.setError(message);
        }
    }
}
