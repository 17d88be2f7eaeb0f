package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_premium_new. */
public class ActivityPremiumNewBinding extends ViewDataBinding {
    public ActivityPremiumNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
