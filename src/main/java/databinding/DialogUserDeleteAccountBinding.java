/*
 * Binds no views of its own. The constructor only hands the component and root to ViewDataBinding,
 * so views must be looked up from root.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout dialog_user_delete_account. */
public class DialogUserDeleteAccountBinding extends ViewDataBinding {
    public DialogUserDeleteAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
