package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout user_activity_feedback_edit. */
public class UserActivityFeedbackEditBinding extends ViewDataBinding {
    public UserActivityFeedbackEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
