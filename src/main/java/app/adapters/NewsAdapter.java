package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NewsDetailWebViewActivity;
import com.seltavik.cg.ufa.R;

import java.util.List;

import models.NewsItem;

/**
 * Binds NewsItem rows, and tapping a card opens that item's URL in NewsDetailWebViewActivity. The list must
 * hold only NewsItem objects, since bindItem casts every entry.
 */
public class NewsAdapter extends RecyclerView.Adapter
{
    private List items;
    private String title;

    public class NewsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private TextView dateView;
        private TextView detailView;
        private CardView cardView;

        NewsViewHolder(View v)
        {
            super(v);
            titleView = (TextView) v.findViewById(R.id.event_title);
            dateView = (TextView) v.findViewById(R.id.event_date);
            detailView = (TextView) v.findViewById(R.id.event_detailtext);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }
    }

    public NewsAdapter(List items, String title)
    {
        this.items = items;
        this.title = title;
    }

    public void bindItem(final NewsViewHolder holder, final int position)
    {
        NewsItem newsItem = (NewsItem) this.items.get(position);
        holder.titleView.setText(newsItem.getTitle());
        holder.dateView.setText(newsItem.getDate());
        holder.detailView.setText(newsItem.getDetail());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The article opens in NewsDetailWebViewActivity under the list's title. The URL is
                // looked up at tap time with the position captured at bind, so the list must not
                // change without rebinding the rows.
                Intent intent = new Intent(v.getContext(), NewsDetailWebViewActivity.class);
                intent.putExtra("catName", title);
                intent.putExtra("bk_news_url", ((NewsItem) NewsAdapter.this.items.get(position)).getUrl());
                v.getContext().startActivity(intent);
            }
        });
        // Odd rows get event_listcolor2 and even rows event_listcolor1. It is set on every bind
        // because holders are recycled.
        holder.cardView.setBackgroundResource(position % 2 == 1 ? R.color.event_listcolor2 : R.color.event_listcolor1);
    }

    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cardlayout, parent, false));
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((NewsViewHolder) holder, position);
    }
}
