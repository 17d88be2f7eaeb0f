/*
 * Binds no views: it only passes the component and root to ViewDataBinding, so callers look up
 * views themselves.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_recipe_detail. */
public class ActivityRecipeDetailBinding extends ViewDataBinding {
    public ActivityRecipeDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
