/*
 * Finds the views of a home layout once: a toolbar, a category list, two ViewPagers and a
 * LinearLayout for ads. Each view goes into a final field.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_home_new. */
public class ActivityHomeNewBinding extends ViewDataBinding {
    public final Toolbar customToolbar;
    public final RecyclerView categoryList;
    public final ViewPager eventPager;
    public final ViewPager crossPromoPager;
    public final LinearLayout adViewLayout;

    public ActivityHomeNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The lookup goes by the snake_case id custom_toolbar and not by the field name, so
        // renaming the field leaves the lookup unchanged.
        customToolbar = root.findViewById(R.id.custom_toolbar);
        categoryList = root.findViewById(R.id.categoryList);
        eventPager = root.findViewById(R.id.eventPager);
        // Both pagers have the same ViewPager type, so mixing up their ids would still compile but
        // bind the wrong pager.
        crossPromoPager = root.findViewById(R.id.crossPromoPager);
        adViewLayout = root.findViewById(R.id.adViewLayout);
    }
}
