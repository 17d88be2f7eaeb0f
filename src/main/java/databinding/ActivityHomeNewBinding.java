package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_home_new. */
public class ActivityHomeNewBinding extends ViewDataBinding {
    public ActivityHomeNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
