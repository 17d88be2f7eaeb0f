/*
 * Backs a list of downloadable packs held as InAppPackage objects, inflating one row per item with
 * a title, a size in megabytes, a description and a check icon. Each row's title is the package
 * name with the words Pack, Offline and Get removed. Its icon is chosen from the item's downloaded
 * and selected flags. Callers change selection through setItemSelected, which writes the flag onto
 * the item itself and redraws the list, so the items list is the only store of selection state.
 * Premium flags are read from the "myPref" preferences once, at construction.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import models.InAppPackage;

import java.util.ArrayList;

public class DownloadPackAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to InAppPackage whenever they are read, so it must hold
     * only that type.
     */
    private ArrayList items;
    private final SharedPreferences prefs;
    private boolean premiumAll;
    private boolean premiumPlace;
    private boolean premiumRecipe,premiumLanguage;
    private Context context;
    private int selectedIndex = -1;

    public DownloadPackAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
        this.items = items;

        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        premiumAll = prefs.getBoolean("is_premium_all", false);
        premiumPlace = prefs.getBoolean("is_premium_place", false);
        premiumRecipe = prefs.getBoolean("is_premium_recipe", false);

        premiumLanguage = prefs.getBoolean("is_premium_language", false);
    }


    /**
     * Position must be a valid index into items. The flag is kept on the item rather than the row,
     * so it survives view recycling, and notifyDataSetChanged redraws every row with its new icon.
     */
    public void setItemSelected(int position, boolean check){

        ((InAppPackage) items.get(position)).setSelected(check);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        if (rowView == null) {
            // A null root means the layout's own root layout parameters are not applied. Recycled
            // rows skip inflation and are fully rebound below.
            rowView = inflater.inflate(R.layout.download_pack_list_item, null);
        }

        final RelativeLayout mainRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.main_parent_layout);
        final TextView titleTextView = (TextView) rowView.findViewById(R.id.title);
        final TextView sizeTextView = (TextView) rowView.findViewById(R.id.size);
        final TextView textDescription = (TextView) rowView.findViewById(R.id.description);
        final ImageView checkImageView = (ImageView) rowView.findViewById(R.id.checkImage);
        final ImageView lockItemImageView = (ImageView) rowView.findViewById(R.id.lockItem);

        // Splits on single whitespace characters, so "Get Paris Offline Pack" becomes "Paris "
        // after blanking, keeping a trailing space.
        String[] arrStrSplit = ((InAppPackage) items.get(position)).getName().split("\\s");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrStrSplit.length; i++) {
            if (arrStrSplit[i].equalsIgnoreCase("Pack") || arrStrSplit[i].equalsIgnoreCase("Offline") || arrStrSplit[i].equalsIgnoreCase("Get"))
                arrStrSplit[i] = "";
        }

        for (int i = 0; i < arrStrSplit.length; i++) {
            if (arrStrSplit[i] != "")
                sb.append(arrStrSplit[i]+ " ");
        }
        titleTextView.setText(sb.toString());

        sizeTextView.setText(((InAppPackage) items.get(position)).getSizeMb() + " MB");
        textDescription.setText(((InAppPackage) items.get(position)).getDescription());

        // A downloaded, unselected item shows a tick. A selected item shows the select icon
        // whether or not it is downloaded. An item that is neither downloaded nor selected shows
        // the deselect icon.
        if (((InAppPackage) items.get(position)).isDownloaded()) {
            if (!((InAppPackage) items.get(position)).isSelected())
                checkImageView.setImageResource(R.drawable.tick);
            else
                checkImageView.setImageResource(R.drawable.ic_select_icon);
        } else {
            if (((InAppPackage) items.get(position)).isSelected())
                checkImageView.setImageResource(R.drawable.ic_select_icon);
            else if (!((InAppPackage) items.get(position)).isSelected())
                checkImageView.setImageResource(R.drawable.ic_deselect_icon);
        }
        lockItemImageView.setVisibility(View.GONE);

        // The lock is hidden just above, so the check image is made visible on every bind.
        if (lockItemImageView.getVisibility() == View.VISIBLE) {
            checkImageView.setVisibility(View.GONE);
        } else {
            checkImageView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
