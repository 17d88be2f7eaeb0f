/*
 * Finds the views of a sign-in layout once. These are the publisher, title and places-count texts,
 * the skip controls, the e-mail, guest and continue buttons, and a sign-in progress bar. A sync
 * area holds two rows, and each row has a text, a progress bar and a done view.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout login_activity. */
public class LoginActivityBinding extends ViewDataBinding {
    public final TextView publisherText;
    public final TextView titleText;
    public final TextView placesCountText;
    public final View skipButton;
    public final View skipInfoLayout;
    public final View emailLoginButton;
    public final View guestLoginButton;
    public final View continueButton;
    public final ProgressBar loginProgress;
    /**
     * The two rows below follow the same pattern of text, progress bar and done view, so a third
     * row would need all three fields and lookups.
     */
    public final View syncLayout;
    public final TextView edubankSyncText;
    public final ProgressBar edubankSyncProgress;
    public final View edubankSyncDoneView;
    public final TextView reviewsSyncText;
    public final ProgressBar reviewsSyncProgress;
    public final View reviewsSyncDoneView;

    public LoginActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Every lookup searches the whole root, so the order of these assignments does not matter.
        // A missing id leaves its field null and does not throw.
        publisherText = root.findViewById(R.id.publisherText);
        titleText = root.findViewById(R.id.titleText);
        placesCountText = root.findViewById(R.id.placesCountText);
        skipButton = root.findViewById(R.id.skipButton);
        skipInfoLayout = root.findViewById(R.id.skipInfoLayout);
        emailLoginButton = root.findViewById(R.id.emailLoginButton);
        guestLoginButton = root.findViewById(R.id.guestLoginButton);
        continueButton = root.findViewById(R.id.continueButton);
        loginProgress = root.findViewById(R.id.loginProgress);
        // syncLayout is found separately from the row views it may contain; hiding it does not
        // change the row fields.
        syncLayout = root.findViewById(R.id.syncLayout);
        edubankSyncText = root.findViewById(R.id.edubankSyncText);
        edubankSyncProgress = root.findViewById(R.id.edubankSyncProgress);
        edubankSyncDoneView = root.findViewById(R.id.edubankSyncDoneView);
        reviewsSyncText = root.findViewById(R.id.reviewsSyncText);
        reviewsSyncProgress = root.findViewById(R.id.reviewsSyncProgress);
        reviewsSyncDoneView = root.findViewById(R.id.reviewsSyncDoneView);
    }
}
