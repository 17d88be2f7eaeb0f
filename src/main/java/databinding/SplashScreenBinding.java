/*
 * Finds a single ProgressBar once by its id in the splash layout.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout splash_screen. */
public class SplashScreenBinding extends ViewDataBinding {
    public final ProgressBar progressBar;

    public SplashScreenBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The result is null if root has no view with this id, and the assignment throws
        // ClassCastException if that view is not a ProgressBar.
        progressBar = root.findViewById(R.id.progressBar);
    }
}
