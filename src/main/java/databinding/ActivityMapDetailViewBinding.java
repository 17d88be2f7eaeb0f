package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_map_detail_view. */
public class ActivityMapDetailViewBinding extends ViewDataBinding {
    public ActivityMapDetailViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
