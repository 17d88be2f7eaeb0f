/*
 * Shows a list of HistoricalEvent items as cards, each with a title and detail text, and gives
 * alternate rows one of two background colours by position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.seltavik.cg.widgets.CircleButton;

import model.HistoricalEvent;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to HistoricalEvent on bind. It must not be null, since
     * getItemCount reads its size.
     */
    private List items;

    public EventAdapter(List items) {
        this.items = items;
    }

    public void bindItem(EventViewHolder holder, int i) {
        HistoricalEvent event = (HistoricalEvent) this.items.get(i);
        holder.titleView.setText(event.getTitle());
        holder.detailView.setText(event.getDetail());

        // Odd positions take the second colour and even ones, starting at 0, take the first. Both
        // branches set a colour because a recycled holder keeps the one from its last row.
        if(i%2 == 1){
            holder.cardView.setBackgroundResource(R.color.event_listcolor2);
        }else {
            holder.cardView.setBackgroundResource(R.color.event_listcolor1);

        }

    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the card layout parameters
        // suited to the RecyclerView without adding it to the parent here.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.historical_cardlayout, parent, false);
        return new EventViewHolder(itemView);
    }

    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EventViewHolder) holder, position);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView,detailView;
        private CircleButton dotButton;
        private CardView cardView;
        EventViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.event_title);
            this.cardView =  itemView.findViewById(R.id.card_view);
            this.dotButton  = (CircleButton) itemView.findViewById(R.id.circle_dot);
            this.detailView  = (TextView) itemView.findViewById(R.id.event_detailtext);

        }
    }
}
