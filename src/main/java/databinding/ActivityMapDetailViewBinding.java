/*
 * Finds the views of a detail layout with a map once: a toolbar, an image, name and description
 * texts, two image buttons, a map container and an ad separator. Each view goes into a final
 * field.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_map_detail_view. */
public class ActivityMapDetailViewBinding extends ViewDataBinding {
    public final Toolbar customToolbar;
    public final ImageView termImage;
    public final TextView txtEntityName;
    public final ImageView ivFavBtn;
    public final ImageView writeReview;
    public final TextView txtDescription;
    /**
     * The view with this id must be a FrameLayout or a subclass of it; another view type makes the
     * assignment throw ClassCastException.
     */
    public final FrameLayout mapContainer;
    public final View adSeparator;

    public ActivityMapDetailViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        customToolbar = root.findViewById(R.id.custom_toolbar);
        // The snake_case ids, such as term_image, map to camelCase fields. Only the id string
        // decides which view is found.
        termImage = root.findViewById(R.id.term_image);
        txtEntityName = root.findViewById(R.id.txt_entityName);
        ivFavBtn = root.findViewById(R.id.iv_fav_btn);
        writeReview = root.findViewById(R.id.write_review);
        txtDescription = root.findViewById(R.id.txt_description);
        mapContainer = root.findViewById(R.id.mapContainer);
        adSeparator = root.findViewById(R.id.ad_separator);
    }
}
