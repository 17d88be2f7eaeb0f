package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_global_search_new. */
public class ActivityGlobalSearchNewBinding extends ViewDataBinding {
    public ActivityGlobalSearchNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
