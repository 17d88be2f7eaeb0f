/*
 * Shows CategoryItem2 entries as cards with a name, an image, a lock icon and an optional "New"
 * badge. It also serves as a SectionIndexer: the constructor maps each uppercase first letter to
 * the first position whose name starts with it, which feeds the fast-scroll section lookups. Image
 * loading is handed to HomeDrawerActivity, so the context must be that activity. Taps go to the
 * ItemClickListener with the bound position, and markViewed clears an item's new flag and rebinds
 * only that row.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.ufa.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import models.CategoryItem2;
import config.AppConfig;
import j2.AppUtils;

public class EntityAdapter extends RecyclerView.Adapter implements SectionIndexer
{
    /**
     * Receives the tapped card view and the position captured when that card was bound.
     */
    public interface ItemClickListener
    {
        void onItemClick(View view, int i);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder
    {
        public TextView countView;
        public ImageView imageOverlay;
        public TextView nameView;
        public ImageView lockIcon;
        public CardView cardView;
        public ImageView imageView;

        public EntityViewHolder(View view)
        {
            super(view);
            nameView = (TextView) view.findViewById(R.id.entity_name);
            countView = (TextView) view.findViewById(R.id.entity_count);
            cardView = (CardView) view.findViewById(R.id.cardLayout);
            cardView.measure(0, 0);
            lockIcon = (ImageView) view.findViewById(R.id.lockItem);
            imageView = (ImageView) view.findViewById(R.id.entity_image);
            imageOverlay = (ImageView) view.findViewById(R.id.entity_image_layer);
        }
    }

    private final ArrayList items;
    private Context context;
    private ItemClickListener listener;
    private LayoutInflater inflater;
    private int cardHeight;
    private int cardWidth;
    /**
     * sectionIndex maps a letter to its first position, while sections holds the same keys in
     * insertion order, so section number i corresponds to sections[i].
     */
    private LinkedHashMap sectionIndex;
    private String[] sections;
    private String viewType;
    private SharedPreferences prefs;
    private boolean lockEnabled;
    private boolean isPremiumPlace;
    private boolean isPremiumRecipe;
    private boolean showNewBadge;
    private boolean restricted;

    public EntityAdapter(ArrayList data, Context context, ItemClickListener listener, int cardWidth, int cardHeight, String viewType, boolean showNewBadge, boolean restricted)
    {
        this.items = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.viewType = viewType;
        // Sections are built only here, so later changes to the list do not update the fast-scroll
        // letters.
        buildSections(data);
        // The premium flags are read once from the private "myPref" preferences, so a value
        // written later is seen only by a new adapter.
        this.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.lockEnabled = Boolean.TRUE.booleanValue();
        this.isPremiumPlace = this.prefs.getBoolean("is_premium_place", false);
        this.isPremiumRecipe = this.prefs.getBoolean("is_premium_recipe", false);
        this.showNewBadge = showNewBadge;
        this.restricted = restricted;
    }

    public void bindItem(EntityViewHolder holder, final int position)
    {
        // The listener captures this position, so the index reported to the callback is the one
        // bound, not one looked up at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                EntityAdapter.this.listener.onItemClick(view, position);
            }
        });
        // Guards the list lookups; a position past the end only gets its card height set.
        if (position < this.items.size())
        {
            String imageName = ((CategoryItem2) this.items.get(position)).getImageName();
            String imagePath = AppConfig.storagePath + "category/" + imageName;
            ((HomeDrawerActivity) this.context).loadCategoryImage(this.context, holder.imageView, imageName, imagePath, false);
            System.out.println(imagePath);
            System.out.println(imageName);
            if ("route_view".equalsIgnoreCase(this.viewType))
            {
            }
            // The displayed name goes through AppUtils.formatTitle rather than being shown raw.
            holder.nameView.setText(AppUtils.formatTitle(((CategoryItem2) this.items.get(position)).getName()));
            // The lock stays hidden for unlocked items or when the premium pack for this view is owned
            if (this.lockEnabled || ((CategoryItem2) this.items.get(position)).isUnlocked() || this.restricted || ("map_view".equalsIgnoreCase(this.viewType) ? this.isPremiumPlace : "food_view".equalsIgnoreCase(this.viewType) && this.isPremiumRecipe))
            {
                // 8 is the value of View.GONE, so a hidden lock takes no space in the card.
                holder.lockIcon.setVisibility(8);
            }
            else
            {
                // 0 is the value of View.VISIBLE.
                holder.lockIcon.setVisibility(0);
            }
            // The badge appears only when the adapter was created with showNewBadge and the item
            // itself is flagged as new; otherwise the count view is removed from the layout.
            if (!this.showNewBadge || !((CategoryItem2) this.items.get(position)).isNew())
            {
                holder.countView.setVisibility(View.GONE);
            }
            else
            {
                holder.countView.setText("New");
                holder.countView.setVisibility(View.VISIBLE);
            }
        }
        // The card height follows the card width: a width of 160 gives a height of 200, with
        // truncation. The width is left to the layout.
        holder.cardView.getLayoutParams().height = (int) (this.cardWidth * 1.25d);
    }

    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_new, parent, false));
    }

    /**
     * Changes the shared item in place, then notifyItemChanged rebinds only this row, so its "New"
     * badge is hidden without redrawing the whole list.
     */
    public void markViewed(int position)
    {
        ((CategoryItem2) this.items.get(position)).setNew(false);
        notifyItemChanged(position);
    }

    /**
     * For names "Apple", "avocado", "Banana" at positions 0 to 2 this stores A→0 and B→2, giving
     * sections ["A", "B"]. Only the first occurrence of a letter is stored, so items that share a
     * letter must be next to each other for a jump to land on all of them. An empty name makes
     * substring(0, 1) throw.
     */
    void buildSections(ArrayList data)
    {
        this.sectionIndex = new LinkedHashMap();
        for (int i = 0; i < data.size(); i++)
        {
            // Uppercasing with Locale.US keeps letters such as "i" from turning into
            // locale-specific forms that would not match the lookup.
            String section = ((CategoryItem2) data.get(i)).getName().substring(0, 1).toUpperCase(Locale.US);
            if (!this.sectionIndex.containsKey(section))
            {
                this.sectionIndex.put(section, i);
            }
        }
        Set<String> sectionLetters = this.sectionIndex.keySet();
        ArrayList<String> sectionList = new ArrayList(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        this.sections = new String[sectionList.size()];
        sectionList.toArray(this.sections);
    }

    public int getItemCount()
    {
        return this.items != null ? this.items.size() : 0;
    }

    public int getPositionForSection(int sectionIndex)
    {
        Integer position = 0;
        // A section number at or past the number of sections returns position 0.
        if (sectionIndex < this.sectionIndex.size())
        {
            position = (Integer) this.sectionIndex.get(this.sections[sectionIndex]);
        }
        return position;
    }

    public int getSectionForPosition(int position)
    {
        // A position past the end is clamped to the last item; with 10 items, position 12 reads
        // item 9.
        int pos = position >= this.items.size() ? this.items.size() - 1 : position;
        int sectionNumber = 0;
        if (this.items.size() > 0)
        {
            String firstLetter = ((CategoryItem2) this.items.get(pos)).getName().substring(0, 1);
            for (int i = 0; i < this.sections.length; i++)
            {
                // equalsIgnoreCase lets a lowercase first letter match its uppercase key, so
                // "avocado" maps to section "A". No match, or an empty list, returns section 0.
                if (this.sections[i].equalsIgnoreCase(firstLetter))
                {
                    sectionNumber = i;
                    break;
                }
            }
        }
        return sectionNumber;
    }

    public Object[] getSections()
    {
        return this.sections;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((EntityViewHolder) holder, position);
    }
}
