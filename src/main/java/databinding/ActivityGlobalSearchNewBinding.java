/*
 * Looks up the views of a search screen with category and sub-category spinners, two progress
 * bars, an empty view and a list with a FastScroller. Each view is found once in the constructor
 * and kept in a final field.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.utils.FastScroller;

/** Binding of layout activity_global_search_new. */
public class ActivityGlobalSearchNewBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final SearchView searchView;
    public final View categoryLayout;
    public final Spinner categorySpinner;
    public final View subCategoryLayout;
    public final Spinner subCategorySpinner;
    public final ProgressBar progressBar;
    public final ProgressBar loadMoreProgress;
    public final View emptyView;
    public final RecyclerView recyclerView;
    /**
     * The view with this id must be a FastScroller or a subclass of it, because the assignment
     * casts the lookup result.
     */
    public final FastScroller indexScroller;

    public ActivityGlobalSearchNewBinding(DataBindingComponent bindingComponent, View root) {
        // The superclass constructor must run first, so the lookups below only begin once the
        // binding is set up on root.
        super(bindingComponent, root);
        // findViewById searches root and everything under it and returns null when no view has the
        // id, so any field here is null if the layout lacks that id.
        toolbar = root.findViewById(R.id.toolbar);
        searchView = root.findViewById(R.id.searchView);
        categoryLayout = root.findViewById(R.id.categoryLayout);
        categorySpinner = root.findViewById(R.id.categorySpinner);
        subCategoryLayout = root.findViewById(R.id.subCategoryLayout);
        subCategorySpinner = root.findViewById(R.id.subCategorySpinner);
        progressBar = root.findViewById(R.id.progressBar);
        loadMoreProgress = root.findViewById(R.id.loadMoreProgress);
        emptyView = root.findViewById(R.id.emptyView);
        recyclerView = root.findViewById(R.id.recyclerView);
        indexScroller = root.findViewById(R.id.indexScroller);
    }
}
