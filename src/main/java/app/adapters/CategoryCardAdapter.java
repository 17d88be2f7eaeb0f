/*
 * Shows category cards in a RecyclerView and gives a fast-scroll section index over them. The
 * constructor loads the translated contribution label and the language's categories, adds a
 * trailing contribution card, and builds the letter sections from the items argument.
 * onBindViewHolder hands each holder to bindEntity, which sets the click, image, title and card
 * height. The section methods read sectionIndexMap and sectionTitles, built once in the
 * constructor, and getItemCount follows categoryItems.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import helpers.UrlConstants;
import j2.AppUtils;
import j2.DataManager;
import app.models.Entity;

public class CategoryCardAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Entities whose names drive the section index and whose image names feed the normal cards,
     * read at the same positions as categoryItems.
     */
    private final ArrayList items;

    /**
     * Cards actually shown: the fetched categories plus the contribution card added in the
     * constructor, so the count is one more than the fetched list.
     */
    private final ArrayList categoryItems;

    private Context context;

    private LayoutInflater inflater;

    private int cardHeight;

    private EntityAdapter.ItemClickListener clickListener;

    /**
     * Maps an upper-cased first letter to the first index in items whose name starts with it;
     * insertion order keeps letters in the order first met.
     */
    private LinkedHashMap sectionIndexMap;

    /**
     * Keys of sectionIndexMap in the same order, so one section number indexes both.
     */
    private String[] sectionTitles;

    private String language;

    ArrayList categoryNames=new ArrayList();
    private ArrayList translationKeys=new ArrayList();
    private HashMap translatedStrings=new HashMap();

    private int columns;

    /**
     * The context must be a HomeDrawerActivity, because bindEntity casts it to load card images.
     */
    public CategoryCardAdapter(ArrayList items, String language, Context context, EntityAdapter.ItemClickListener clickListener, int cardHeight,int columns) {
        translationKeys.add("msg_contribute_lang");
        translatedStrings = new DataManager(true).getMessages(translationKeys);
        categoryNames = DataManager.getInstance().getCategoryNames(language);
        this.items= items;
        this.language=language;
        categoryItems = DataManager.getInstance().getCategories(language);

        // trailing card that opens the contribution screen
        categoryItems.add(new Entity("contribute", "contribution.png"));

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.cardHeight = cardHeight;
        this.columns=columns;
        // Sections are built once from the items argument; later changes to that list do not
        // refresh them.
        buildSectionIndex(items);
    }

    public void bindEntity(final CategoryCardHolder holder, final int position) {
        // The listener reports the position captured when this holder was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position);
            }
        });


        // A position past categoryItems gets no text or image, only the height below.
        if (position < categoryItems.size()) {
            String imageKey =items.get(position) + ".png";
            if(((Entity) categoryItems.get(position)).getName().equalsIgnoreCase("contribute")){
                String imageUrl = UrlConstants.BASE_URL + "category/contribution.png";
                ((HomeDrawerActivity)context).loadCategoryImage(context,holder.imageView, imageKey , imageUrl, false);
                // After the loader call the bundled drawable is set and padded inside the card.
                holder.imageView.setImageResource(R.drawable.ic_contribution);
                holder.imageView.setPadding(22,0,22,45);

                // Shows the translated label only when a non-null text exists under
                // msg_contribute_lang; otherwise the fixed word Add is used.
                if(translatedStrings.containsValue(translatedStrings.get("msg_contribute_lang")) && translatedStrings.get("msg_contribute_lang")!=null){
                    holder.nameView.setText((CharSequence) translatedStrings.get("msg_contribute_lang"));
                }
                else{
                    holder.nameView.setText("Add");
                }
            }
            else {
                ((HomeDrawerActivity)context).loadCategoryImage(context,holder.imageView, imageKey , UrlConstants.BASE_URL + "category/" + ((Entity) items.get(position)).getImage(), false);

                // If formatTitle throws, the error is logged and the raw name is shown.
                try {
                    holder.nameView.setText(AppUtils.formatTitle(((Entity) categoryItems.get(position)).getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.nameView.setText(((Entity) categoryItems.get(position)).getName());
                }
            }


        }

        // Each bound card is 1.2 times cardHeight, truncated to int: 150 gives 180, 101 gives 121.
        holder.cardLayout.getLayoutParams().height = (int) (cardHeight* 1.2);

    }

    @Override
    public CategoryCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryCardHolder(inflater.inflate(R.layout.entity_card_item, parent, false));
    }

    /**
     * For names apple, Avocado, banana this stores A at 0 and B at 2, giving sectionTitles [A, B].
     */
    void buildSectionIndex(ArrayList items) {
        sectionIndexMap = new LinkedHashMap();
        for (int i = 0; i < items.size(); i++) {
            String section = ((Entity) items.get(i)).getName().substring(0, 1).toUpperCase(Locale.US);
            if (!sectionIndexMap.containsKey(section)) {
                sectionIndexMap.put(section, i);
            }
        }
        Set sectionList = sectionIndexMap.keySet();
        ArrayList sectionTitleList = new ArrayList(sectionList);
        Log.d("sectionList", sectionTitleList.toString());
        sectionTitles = new String[sectionTitleList.size()];
        sectionTitleList.toArray(sectionTitles);
    }

    @Override
    public int getItemCount() {
        // The count includes the contribution card.
        if (categoryItems != null) {
            return categoryItems.size();
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int i) {
        Integer position = 0;
        if (i < sectionIndexMap.size())
            position = (Integer) sectionIndexMap.get(sectionTitles[i]);
        return position;
    }

    @Override
    public int getSectionForPosition(int i) {
        if (i >= categoryItems.size())
            i = categoryItems.size() - 1;
        int sectionIndex = 0;
        if (categoryItems.size()>0) {
            String entityName = ((Entity) items.get(i)).getName().substring(0, 1);
            for (int j = 0; j < sectionTitles.length; j++) {
                if (sectionTitles[j].equalsIgnoreCase(entityName)) {
                    sectionIndex = j;
                    break;
                }
            }
        }
        return sectionIndex;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntity((CategoryCardHolder) holder, position);
    }

    /**
     * An inner class so it can read the adapter's language and context; the font is chosen once
     * per created holder.
     */
    public class CategoryCardHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CardView cardLayout;
        public ImageView imageView;


        public CategoryCardHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.entity_name);
            cardLayout = itemView.findViewById(R.id.cardLayout);

            // A spec of 0 is MeasureSpec.UNSPECIFIED, so the card is measured with no size limits.
            cardLayout.measure(0, 0);

            imageView = itemView.findViewById(R.id.entity_image);
            // Punjabi uses one bundled font, Gujarati, Telugu, Malayalam and Tamil share another,
            // and any other language keeps the layout's typeface.
            if (language.equalsIgnoreCase("punjabi")) {
                Typeface face = Typeface.createFromAsset(context.getAssets(),
                        "fonts/bulara_5.ttf");
                nameView.setTypeface(face);
            } else if (language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") ||
                    language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")) {
                Typeface face = Typeface.createFromAsset(context.getAssets(),
                        "fonts/shruti.ttf");
                nameView.setTypeface(face);
            }
        }
    }

}
