/*
 * Shows outlook entries as rows with a title, a description and a background colour. The entries
 * come from three parallel lists read at the same position. The row count follows titles, so the
 * description and colour lists must be at least as long.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

public class OutlookAdapter extends RecyclerView.Adapter
{
    public class OutlookViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Private fields of this inner class, which the enclosing adapter can still read directly
         * in bindItem.
         */
        private TextView titleView;
        private TextView descriptionView;
        private LinearLayout layoutView;

        public OutlookViewHolder(View v)
        {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            descriptionView = (TextView) v.findViewById(R.id.description);
            layoutView = (LinearLayout) v.findViewById(R.id.mainLayout);
        }
    }

    private ArrayList titles;
    private ArrayList descriptions;
    /**
     * Each entry is a boxed colour int of the kind setBackgroundColor takes, for example
     * 0xFF2196F3 for opaque blue.
     */
    private ArrayList colors;

    public OutlookAdapter(ArrayList titleList, ArrayList descriptionList, ArrayList colorList)
    {
        this.titles = titleList;
        this.descriptions = descriptionList;
        this.colors = colorList;
    }

    /**
     * Takes the title, description and colour at the same position, so the three lists must line
     * up entry for entry.
     */
    public void bindItem(OutlookViewHolder holder, final int position)
    {
        holder.titleView.setText((CharSequence) this.titles.get(position));
        holder.descriptionView.setText((CharSequence) this.descriptions.get(position));
        holder.layoutView.setBackgroundColor(((Integer) this.colors.get(position)).intValue());
    }

    public OutlookViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself with the
        // parent's layout params.
        return new OutlookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.outlook_layout, parent, false));
    }

    public int getItemCount()
    {
        // Only titles sets the count, so shorter description or colour lists make binding fail at
        // their ends.
        return this.titles.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((OutlookViewHolder) holder, position);
    }
}
