package app.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.ufa.R;

import config.AppConfig;
import helpers.UrlConstants;
import j2.AppUtils;
import models.CategoryItem2;

import java.util.ArrayList;

/**
 * Category cards with an optional points badge. The context must be a HomeDrawerActivity, because
 * image loading casts it to one.
 */
public class EntityCardAdapter2 extends RecyclerView.Adapter {
    private EntityAdapter.ItemClickListener listener;
    private Context context;
    private int baseHeight;
    private LayoutInflater inflater;
    private ArrayList items;
    private boolean animatePending;
    private boolean showCounts;
    private int pendingDelta = 0;
    private boolean useCategoryLayout;

    /**
     * baseHeight sets every card's height to 1.2 times its value, so 200 gives 240.
     */
    public EntityCardAdapter2(ArrayList items, Context context, EntityAdapter.ItemClickListener listener, int baseHeight, boolean useCategoryLayout, boolean showCounts) {
        this.items = items;
        this.context = context;
        this.useCategoryLayout = useCategoryLayout;
        this.showCounts = showCounts;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.baseHeight = baseHeight;
    }

    /**
     * Counts the badge text from one value to the other while pulsing its width. Returns the count,
     * which a later bind of the same holder cancels.
     */
    private ValueAnimator animateCount(int fromValue, int toValue, final TextView textView) {
        // The number runs from fromValue to toValue over 1500 ms. The width pulse repeats forever
        // and stops only in onAnimationEnd, so it lasts exactly as long as the count.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.setDuration(1500);

        final ObjectAnimator shrinkAnim = ObjectAnimator.ofFloat(textView, View.SCALE_X, 1f, 0.3f, 1f);
        shrinkAnim.setDuration(1500);
        shrinkAnim.setRepeatCount(ValueAnimator.INFINITE);
        shrinkAnim.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText("+" + animation.getAnimatedValue().toString());
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows "..." until the first update writes the "+n" text.
                textView.setText("...");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shrinkAnim.end();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Uses the parent activity to handle the image loading for this card.
     *
     * @param target the view to load into
     * @param index  the position in the list of the item this is for
     */
    private void loadCategoryImage(ImageView target, int index) {
        //put image path according to the index
        String file = ((CategoryItem2) items.get(index)).getImageName();
        // The image is loaded by the activity, which gets both the bare file name and the full URL
        // (UrlConstants.BASE_URL + "category/" + name).
        String fileURL = UrlConstants.BASE_URL + "category/" + ((CategoryItem2) items.get(index)).getImageName();

        ((HomeDrawerActivity) context).loadCategoryImage(context, target, file, fileURL, false);

    }

    public void bindItem(EntityViewHolder entityViewHolder, final int index) {
        entityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onItemClick(view, index);
            }
        });
        // Only an index inside the list fills the image, name and badge. The click listener and
        // card height are set for every index.
        if (index < items.size()) {

            // A failed image load is tried once more. If the second try fails, its exception
            // leaves bindItem.
            try {
                loadCategoryImage(entityViewHolder.imageView, index);
            } catch (Exception e) {
                e.printStackTrace();
                loadCategoryImage(entityViewHolder.imageView, index);
            }
            try {
                entityViewHolder.nameView.setText(AppUtils.formatTitle(((CategoryItem2) items.get(index)).getName()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Badge rules: "New" for new items; otherwise "+points" at 10 points or more, hidden
            // below 10; always hidden when showCounts is false. Each branch sets visibility, since
            // holders are recycled, and a count still running from the holder's last item is
            // cancelled so it can't overwrite this item's badge.
            if (entityViewHolder.countAnimator != null) {
                entityViewHolder.countAnimator.cancel();
            }
            if (showCounts) {
                if (((CategoryItem2) items.get(index)).isNew()) {
                    // The collected row's bind uses up the flag from collectPoints here too.
                    animatePending = false;
                    entityViewHolder.countView.setVisibility(View.VISIBLE);
                    entityViewHolder.countView.setText("New");
                } else {
                    if (((CategoryItem2) items.get(index)).getPoints() >= 10) {
                        // The flag from collectPoints is used up by the next bind, that of the row
                        // collectPoints rebinds. With 10 or more points left that row animates
                        // once and later binds show plain text.
                        if (animatePending) {
                            animatePending = false;
                            // Starts from the total before collecting. For example, points 50 with
                            // 20 collected are stored as 30, and the badge counts from 50 down to
                            // 30.
                            int fromValue = ((CategoryItem2) items.get(index)).getPoints() + pendingDelta;
                            int toValue = ((CategoryItem2) items.get(index)).getPoints();
                            entityViewHolder.countAnimator = animateCount(fromValue, toValue, entityViewHolder.countView);
                        } else {
                            entityViewHolder.countView.setText("+" + String.valueOf(((CategoryItem2) items.get(index)).getPoints()));

                        }
                        entityViewHolder.countView.setVisibility(View.VISIBLE);
                    } else {
                        animatePending = false;
                        entityViewHolder.countView.setVisibility(View.GONE);
                    }
                }
            } else {
                entityViewHolder.countView.setVisibility(View.GONE);
            }

        }
        //set card height relative to the base height
        entityViewHolder.cardLayout.getLayoutParams().height = (int) (baseHeight * 1.2);

    }

    public EntityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Category mode uses the category or country layout, chosen by useCategoryLayout, and
        // other modes use the plain subcat layout. Every layout must contain the ids that
        // EntityViewHolder looks up.
        if(AppConfig.categoryMode) {
            if (useCategoryLayout) {
                return new EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_subcat_category, viewGroup, false));
            }
            return new EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_subcat_country, viewGroup, false));
        }else {
            return new EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_subcat, viewGroup, false));
        }
    }


    /**
     * Collect points for a category and refresh the view so the animation can be shown.
     *
     * @param selectedItem the item whose points are collected
     * @param pointValue   the points taken from the item's count
     */
    public void collectPoints(int selectedItem, int pointValue) {
        // The delta is stored before the points change so that bindItem can rebuild the starting
        // value. Nothing stops the points from going negative, and only this row is rebound.
        this.pendingDelta = pointValue;
        ((CategoryItem2) items.get(selectedItem)).setPoints(((CategoryItem2) items.get(selectedItem)).getPoints() - pointValue);
        ((CategoryItem2) items.get(selectedItem)).setPending(false);
        animatePending = true;
        notifyItemChanged(selectedItem);
    }

    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EntityViewHolder) holder, position);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, countView;
        public CardView cardLayout;
        public ImageView imageView;
        public ValueAnimator countAnimator;
        public EntityViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.entity_name);
            this.countView = (TextView) itemView.findViewById(R.id.entity_count);
            this.cardLayout = (CardView) itemView.findViewById(R.id.cardLayout);
            cardLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            this.imageView = (ImageView) itemView.findViewById(R.id.entity_image);

        }
    }
}
