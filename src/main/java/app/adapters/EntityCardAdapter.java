/*
 * Binds CategoryItem cards into a RecyclerView and supplies a first-letter index for fast
 * scrolling. The constructor fixes one card height for every row: it adjusts for wide screens,
 * then scales it in phone mode, and builds the letter index from the initial list. Each bind sets
 * the click callback, an optional background colour, the height, the name, an optional flag that
 * briefly reveals the item's other name, and the main image. Images come from bundled drawables
 * for known names in layout types 1 and 3 outside phone mode. Everything else goes to
 * HomeDrawerActivity.loadCategoryImage with a URL under BASE_URL + "category/", so that path needs
 * the context to be a HomeDrawerActivity.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.ufa.R;

import config.AppConfig;
import j2.AppUtils;
import helpers.UrlConstants;
import models.CategoryItem;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Elements are cast to CategoryItem by position; the section index is built from this list
     * only once, in the constructor.
     */
    private final ArrayList items;
    private Context context;
    /**
     * Computed once in the constructor and applied to every bound card.
     */
    private int itemHeight;
    private LayoutInflater inflater;
    /**
     * Receives the clicked view and the position the holder was bound with.
     */
    private EntityAdapter.ItemClickListener clickListener;
    /**
     * Layout type codes: 2 selects the city card layout and the 1.25 height factor; 1 and 3 enable
     * the item background colour and the bundled icons.
     */
    private final int valueOne=1,valueTwo=2,valueThree=3,valueFour=4;
    private boolean showOtherNames;
    private int layoutType;
    /**
     * Section letters in first-appearance order, as returned by getSections.
     */
    private String[] sectionTitles;
    /**
     * Maps each upper-case first letter to the index of the first item that starts with it.
     */
    private LinkedHashMap sectionPositions;

    public EntityCardAdapter(Context context, ArrayList items,
                             EntityAdapter.ItemClickListener clickListener, int cardHeight, Boolean showOtherNames, int layoutType) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        SharedPreferences prefs = context.getSharedPreferences(
                "myPref", Context.MODE_PRIVATE);
        // A missing value reads as 0, which counts as a narrow screen and leaves cardHeight
        // unchanged.
        int width = prefs.getInt("screenWidth", 0);
        // On screens 600 or wider, short cards grow by 50 and tall ones shrink by 105. For
        // example, 150 becomes 200, 300 becomes 195, and 200 stays 200.
        if (width >= 600) {
            if (cardHeight < 180)
                cardHeight += 50;
            else if (cardHeight > 290)
                cardHeight -= 105;
        }
        buildSectionIndex(items);
        this.showOtherNames = showOtherNames;
        this.layoutType = layoutType;
        // In phone mode the height is scaled and truncated by the int cast: 200 becomes 250 for
        // layout 2, and 199 becomes 258 (258.7) for other layouts.
        if (AppConfig.PHONE_MODE_LAYOUT) {
            if(this.layoutType == valueTwo) {
                itemHeight = (int) (cardHeight * 1.25);
            } else {
                itemHeight = (int) (cardHeight * 1.3);
            }
        } else {
            itemHeight = cardHeight;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((EntityViewHolder) viewHolder, position);
    }

    /**
     * Public so callers can bind a holder directly; onBindViewHolder only casts and delegates
     * here.
     */
    public void bindItem(final EntityViewHolder viewHolder, final int position) {
        // The listener captures the position from this bind, so the reported index is the one the
        // holder was last bound with.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position);
            }
        });

        // Only layouts 1 and 3 take the item colour; the other layouts keep the background defined
        // in their XML.
        if(layoutType == valueOne || layoutType == valueThree) {
            viewHolder.mainLayout.setBackgroundColor(((CategoryItem) items.get(position)).getColor());
        }

        // In phone mode the holder found a CardView, and otherwise a RelativeLayout, under the
        // same id, so only the matching field is non-null.
        if (AppConfig.PHONE_MODE_LAYOUT) {
            viewHolder.cardView.getLayoutParams().height = itemHeight;
        } else {
            viewHolder.cardLayout.getLayoutParams().height = itemHeight;
        }
        // The name and images are set only for positions inside the list.
        if (position < items.size()) {
            viewHolder.nameView.setText(AppUtils.formatText(((CategoryItem) items.get(position)).getName()));
            // The flag and its tap-to-reveal behaviour apply only when other names were requested
            // at construction.
            if (this.showOtherNames) {
                viewHolder.flagImage.setVisibility(View.VISIBLE);
                try {
                    setCategoryImage(viewHolder.flagImage, ((CategoryItem) items.get(position)).getFlagImage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A tap shows the other name and hides it again 1500 ms later. The Handler posts
                // to the looper of the thread that handles the click.
                viewHolder.flagImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.otherNameView.setVisibility(View.VISIBLE);
                        viewHolder.otherNameView.setText(((CategoryItem) items.get(position)).getOtherName());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.otherNameView.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                });
            } else {
                // Both views are hidden explicitly so a recycled holder does not keep a flag or
                // other name from an earlier item.
                viewHolder.flagImage.setVisibility(View.GONE);
                viewHolder.otherNameView.setVisibility(View.GONE);
            }
            // An image failure, including a non-HomeDrawerActivity context or a null image name,
            // is printed and skipped so the rest of the bind stands.
            try {
                setCategoryImage(viewHolder.entityImage, ((CategoryItem) items.get(position)).getImage());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Uses a bundled icon where one exists; unknown names show nothing, and a missing resource falls back to loading from the server.
    private void setCategoryImage(ImageView imageView, String imageName){
        // Built before the switch but used only when the code falls through to the remote load.
        String imageURL = UrlConstants.BASE_URL + "category/" + imageName;

        // Bundled icons are tried only for layouts 1 and 3 outside phone mode. Names must match
        // exactly, including case, spaces and ".png". A null name makes the switch throw
        // NullPointerException, which bindItem catches. Each matched case returns once the
        // drawable is set. If the resource is not found, the break falls through to the remote
        // load below.
        if((layoutType == valueOne || layoutType == valueThree) && !AppConfig.PHONE_MODE_LAYOUT){
            switch(imageName) {
                case "flora.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_flora));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "fauna.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_fauna));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "nature nomads.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_nature_nomads));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "wildlife wanderings.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_wildlife_wanderings));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case "art & history aficionados.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_art_history_aficionados));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "cuisine.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_cuisine));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "geo & socio outlook.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_outlook));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "spiritual sanctuaries.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_spiritual_sanctuaries));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "cities.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_places_black));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "routes.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_routes));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "transportation hubs.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_transportation_hubs));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "educational excellence.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_educational_excellence));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "celebrities cells.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_celebrities_cells));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "historical events.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_historical_events));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "inventions & discoveries.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_inventions_discoveries));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "business boulevards.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_business_boulevards));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "lingo sense.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_lingosense));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "sports.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_sports));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "facts.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_facts));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "what's news.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_news));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "obituaries.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_obituaries));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "carnivals & festivals.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_carnivals_festivals));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "food entertainment.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_food_entertainment));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "entertainment.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_entertainment));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case "book.png" :
                    try {
                        imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_category_books));
                        return;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // A recycled holder would otherwise keep the previous item's icon.
                    imageView.setImageDrawable(null);
                    return;
            }
        }
        ((HomeDrawerActivity)context).loadCategoryImage(context, imageView, imageName, imageURL, false);
        // Re-enables the view after the load call, including for a holder reused from another
        // item.
        imageView.setEnabled(true);
    }

    /**
     * The view type argument is ignored; layoutType alone picks the row layout. Type 2 uses the
     * city card and every other value uses the category card. attachToRoot is false because the
     * RecyclerView adds the view itself.
     */
    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if(layoutType == valueTwo) {
            return new EntityViewHolder(inflater.inflate(
                    R.layout.entity_card_item_home_city, viewGroup, false));
        } else {
            return new EntityViewHolder(inflater.inflate(
                    R.layout.entity_card_item_home_cat, viewGroup, false));
        }
    }

    /**
     * Records the first index of each upper-case initial, using Locale.US so the letters do not
     * depend on the device locale. For names "apple", "Avocado", "banana" the result is A→0 and
     * B→2. Items with null names are skipped. An empty name makes substring throw
     * IndexOutOfBoundsException, which is printed and skipped. LinkedHashMap keeps
     * first-appearance order, so the sections are alphabetical only if the list is sorted.
     */
    void buildSectionIndex(ArrayList items) {
        sectionPositions = new LinkedHashMap();
        for(int i = 0; i < items.size(); i++) {
            if(((CategoryItem) items.get(i)).getName() != null) {
                try {
                    String currentLetter = (((CategoryItem) items.get(i)).getName())
                            .substring(0, 1).toUpperCase(Locale.US);
                    if(!sectionPositions.containsKey(currentLetter)) {
                        sectionPositions.put(currentLetter, i);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Key-set order matches insertion order, so sectionTitles[i] lines up with the order of
        // the positions stored in the map.
        Set sectionLetters = sectionPositions.keySet();
        ArrayList letterList = new ArrayList(sectionLetters);
        Log.d("sectionList", letterList.toString());
        sectionTitles = new String[letterList.size()];
        letterList.toArray(sectionTitles);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return (null != items ? items.size() : 0);
    }

    @Override
    public int getPositionForSection(int i) {
        // A section index at or beyond the number of sections maps to position 0. With A→0 and
        // B→2, section 1 returns 2.
        return i < sectionPositions.size() ? (Integer) sectionPositions.get(sectionTitles[i]) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end are clamped to the last item before its name is read.
        if(position >= items.size()) {
            position = items.size() - 1;
        }

        String firstLetter = "";
        if(items.size() > 0) {
            String name = ((CategoryItem) items.get(position)).getName();
            // A null or empty name, skipped by the index builder, keeps the empty letter.
            if(name != null && name.length() > 0) {
                firstLetter = name.substring(0, 1);
            }
        } else {
            // An empty list has no sections, so it maps to section 0.
            return 0;
        }

        // Linear search over the titles ignoring case, so a lower-case first letter still finds
        // its upper-case section. For example, "banana" at position 2 returns section 1. A letter
        // with no section returns 0.
        for(int i = 0; i < sectionTitles.length; i++) {
            if(sectionTitles[i].equalsIgnoreCase(firstLetter)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Resolves each row's views once so binding does not repeat findViewById calls.
     */
    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView otherNameView;
        public ImageView entityImage;
        public ImageView flagImage;
        public RelativeLayout cardLayout;
        public CardView cardView;
        public LinearLayout mainLayout;

        public EntityViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.entity_name);
            otherNameView = (TextView) v.findViewById(R.id.other_name);
            mainLayout = (LinearLayout) v.findViewById(R.id.llMainItem);
            // The same id is cast to CardView in phone mode and to RelativeLayout otherwise, so
            // the inflated layout must match AppConfig.PHONE_MODE_LAYOUT. The view is measured
            // with unspecified size constraints.
            if (AppConfig.PHONE_MODE_LAYOUT) {
                cardView = (CardView) v.findViewById(R.id.cardLayout);
                cardView.measure(0, 0);
            } else {
                cardLayout = (RelativeLayout) v.findViewById(R.id.cardLayout);
                cardLayout.measure(0, 0);
            }
            entityImage = (ImageView) v.findViewById(R.id.entity_image);
            flagImage = (ImageView) v.findViewById(R.id.countryFlag);
        }
    }
}
