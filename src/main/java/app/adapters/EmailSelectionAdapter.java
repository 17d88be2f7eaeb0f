/*
 * Lists strings as rows with a radio icon and marks only the row at selectedIndex as selected.
 * Calling setSelectedIndex moves the mark and redraws every row, so the old row shows the
 * unselected icon again. Items must be CharSequence values, since getView casts each one.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

public class EmailSelectionAdapter extends BaseAdapter
{
    private ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is marked until a selection is made; an index outside the list
     * marks no row.
     */
    private int selectedIndex = 0;

    public EmailSelectionAdapter(Context ctx, ArrayList items)
    {
        this.context = ctx;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        // Redrawing all rows is needed because both the newly selected row and the previously
        // selected one change their icons.
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.items.size();
    }

    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    public long getItemId(int position)
    {
        return 1;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        // Reuses the recycled row when there is one; a new row is inflated with no parent, so the
        // layout's root params are ignored.
        if (view == null)
        {
            view = this.inflater.inflate(R.layout.email_selection_item, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.radioBtn);
        textView.setText((CharSequence) this.items.get(position));
        // The icon is set on every call, because a recycled row may still show the state of the
        // row it last displayed.
        imageView.setImageResource(position == this.selectedIndex ? R.drawable.ic_radio_btn_selected : R.drawable.ic_radio_btn_unselected);
        return view;
    }
}
