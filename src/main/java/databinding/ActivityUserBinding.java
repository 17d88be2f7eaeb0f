package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_user. */
public class ActivityUserBinding extends ViewDataBinding {
    /**
     * Finds the views of a user layout once: a toolbar, a header, a review list, a sync progress
     * bar, an empty text and a root layout. Each view goes into a final field.
     */
    public final Toolbar toolbar;
    public final View headerView;
    public final RecyclerView reviewList;
    public final ProgressBar syncProgress;
    public final TextView emptyText;
    public final View rootLayout;

    public ActivityUserBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        headerView = root.findViewById(R.id.headerView);
        reviewList = root.findViewById(R.id.reviewList);
        syncProgress = root.findViewById(R.id.syncProgress);
        emptyText = root.findViewById(R.id.emptyText);
        // findViewById also checks root itself, so rootLayout is the root view when the root
        // carries this id.
        rootLayout = root.findViewById(R.id.rootLayout);
    }
}
