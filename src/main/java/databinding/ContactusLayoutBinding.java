/*
 * Keeps no view fields; it only passes the component and root to ViewDataBinding, so views are
 * found from the root.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout contactus_layout. */
public class ContactusLayoutBinding extends ViewDataBinding {
    public ContactusLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
