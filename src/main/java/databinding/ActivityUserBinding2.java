package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_user. */
public class ActivityUserBinding2 extends ViewDataBinding {
    public ActivityUserBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
