/*
 * Binds search results, held as CategoryItem2 objects, into cards showing a formatted name, a
 * secondary line and a lock icon, and forwards row taps to the supplied click listener with the
 * row's position. Rows whose name equals the suggestion or no-data string are drawn as notices
 * rather than results. For real results, the lock depends on the item's unlocked flag, its detail
 * view type and premium flags read from the "myPref" preferences once in the constructor. A later
 * change to those preferences therefore shows only in a newly built adapter.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import config.AppConfig;
import j2.AppUtils;
import models.CategoryItem2;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter {
    private EntityAdapter.ItemClickListener listener;
    private ArrayList items;
    private Context context;
    private SharedPreferences prefs;
    private boolean premiumAll;
    private boolean premiumPlace;
    private boolean premiumRecipe;

    public SearchResultAdapter(Context context, ArrayList items, EntityAdapter.ItemClickListener itemClickListener) {
        this.context = context;
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.items = items;
        this.listener = itemClickListener;
        premiumAll = prefs.getBoolean("is_premium_all", false);
        premiumPlace = prefs.getBoolean("is_premium_place", false);
        premiumRecipe = prefs.getBoolean("is_premium_recipe", false);

    }


    private void onItemClicked(int index, View view) {
        listener.onItemClick(view, index);
    }


    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_card, parent, false);
        return new SearchViewHolder(itemView);
    }

    public void bindItem(SearchViewHolder holder, final int position) {
        // The listener captures the position at bind time, so if rows move without a rebind, a tap
        // reports the old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onItemClicked(position,view);
            }
        });
        holder.nameView.setText(AppUtils.formatText(((CategoryItem2) this.items.get(position)).getName().toString()));
        // In category mode the second line is subtitle, a dash, then description; otherwise it is
        // caption, a dash, then subtitle. For example, caption "Museum" and subtitle "Paris" give
        // "Museum - Paris".
        if (AppConfig.categoryMode.booleanValue()) {
            holder.categoryView.setText(((CategoryItem2) this.items.get(position)).getSubtitle() + " - " + ((CategoryItem2) this.items.get(position)).getDescription());
        } else {
            holder.categoryView.setText(((CategoryItem2) this.items.get(position)).getCaption() + " - " + ((CategoryItem2) this.items.get(position)).getSubtitle());
        }

        if (items.size() != 0 || items.size() > 0) {
            // Notice rows are matched by exact name against the two string resources. They get the
            // dark primary text colour, a light background, and no secondary line or lock.
            if (context.getString( R.string.suggestionString).equals(((CategoryItem2) this.items.get(position)).getName()) || context.getString( R.string.no_data_found).equals(((CategoryItem2) this.items.get(position)).getName())) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.categoryView.setVisibility(View.GONE);
                holder.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_icon_white_lightGrey));
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                // Each branch resets text colour, background and visibilities, since a recycled
                // holder may still carry styling from a notice row.
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));
                // The lock shows only if the all-access flag is off and the item's isUnlocked() is
                // false. A "map_view" row then locks unless the place flag is on, and a
                // "food_view" row locks unless the recipe flag is on. Any other view type never
                // locks.
                if (!premiumAll && !((CategoryItem2) this.items.get(position)).isUnlocked() && ("map_view".equalsIgnoreCase(((CategoryItem2) this.items.get(position)).getDetailViewType()) ? !premiumPlace : "food_view".equalsIgnoreCase(((CategoryItem2) this.items.get(position)).getDetailViewType()) && !premiumRecipe)) {
                    // For example, with all-access off and the item not unlocked, a "map_view" row
                    // shows the lock when the place flag is off, while a "food_view" row hides it
                    // when the recipe flag is on.
                    holder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * items must not be null here. An empty list gives zero rows and no binds.
     */
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, categoryView;
        private CardView cardLayout;
        private RelativeLayout searchLayout;
        private ImageView lockIcon;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.categoryView = (TextView) itemView.findViewById(R.id.category);
            this.lockIcon = (ImageView) itemView.findViewById(R.id.locked);
            this.searchLayout = (RelativeLayout) itemView.findViewById(R.id.search_layout);
            this.cardLayout = (CardView) itemView.findViewById(R.id.card_layout);
        }
    }
}
