/*
 * Finds the views of a purchase layout once: price progress and text, buy card and button, and
 * restore button, icon and text. Each view goes into a final field.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

/** Binding of layout activity_premium_new. */
public class ActivityPremiumNewBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    /**
     * Fields typed as plain View accept any view class for their id, so the layout can change
     * those widgets freely. TextView fields need a TextView or a subclass of it.
     */
    public final View contentLayout;
    public final View priceProgress;
    public final TextView priceText;
    public final View buyCard;
    public final View buyButton;
    public final View restoreButton;
    public final View restoreIcon;
    public final TextView restoreText;

    public ActivityPremiumNewBinding(DataBindingComponent bindingComponent, View root) {
        // The lookups have no order dependence; each one searches the whole root for its id and
        // stores null if the id is missing.
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        contentLayout = root.findViewById(R.id.contentLayout);
        priceProgress = root.findViewById(R.id.priceProgress);
        priceText = root.findViewById(R.id.priceText);
        buyCard = root.findViewById(R.id.buyCard);
        buyButton = root.findViewById(R.id.buyButton);
        restoreButton = root.findViewById(R.id.restoreButton);
        restoreIcon = root.findViewById(R.id.restoreIcon);
        restoreText = root.findViewById(R.id.restoreText);
    }
}
