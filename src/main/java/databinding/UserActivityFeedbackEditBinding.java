/*
 * Finds the views of a review-editing layout once: root and card layouts, a title, a text editor,
 * back and submit buttons, and a rating bar. Each view goes into a final field.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout user_activity_feedback_edit. */
public class UserActivityFeedbackEditBinding extends ViewDataBinding {
    public final View rootLayout;
    public final View cardLayout;
    public final TextView titleText;
    /**
     * The view with this id must be an EditText or a subclass of it, because the field type forces
     * a cast on the lookup.
     */
    public final EditText reviewEdit;
    public final TextView backButton;
    public final TextView submitButton;
    /**
     * ratingBar is assigned last, but each lookup stands alone, so the order has no effect.
     */
    public final RatingBar ratingBar;

    public UserActivityFeedbackEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        rootLayout = root.findViewById(R.id.rootLayout);
        cardLayout = root.findViewById(R.id.cardLayout);
        titleText = root.findViewById(R.id.titleText);
        reviewEdit = root.findViewById(R.id.reviewEdit);
        backButton = root.findViewById(R.id.backButton);
        submitButton = root.findViewById(R.id.submitButton);
        ratingBar = root.findViewById(R.id.ratingBar);
    }
}
