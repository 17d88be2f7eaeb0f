package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import models.CrossPromoApp;
import config.AppConfig;
import j2.AppUtils;

public class CrossPromoAdapter extends RecyclerView.Adapter
{
    /**
     * Holds the name, outer layout and image views of one card, looked up once when the card is
     * inflated so that rebinding does not search the view tree again.
     */
    public class CrossPromoViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public View layoutView;
        public ImageView imageView;

        public CrossPromoViewHolder(View v)
        {
            super(v);
            nameView = (TextView) v.findViewById(R.id.crousalEntity_name);
            layoutView = v.findViewById(R.id.crousalLayout);
            // A measure spec of 0 means UNSPECIFIED with size 0, so the layout is measured at its
            // natural size before bindItem overwrites its width and height.
            layoutView.measure(0, 0);
            imageView = (ImageView) v.findViewById(R.id.crousalEntity_image);
        }
    }

    /**
     * The caller's list is kept by reference, and positions index straight into it; getItemCount
     * treats a null list as empty.
     */
    private final ArrayList apps;
    private Context context;
    private int cardSize;
    private LayoutInflater inflater;

    public CrossPromoAdapter(ArrayList items, Context ctx, int cardSize)
    {
        this.apps = items;
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.cardSize = cardSize;
    }

    /**
     * Returns the text after the last slash, or the whole string when there is no slash, because
     * lastIndexOf gives -1 and substring then starts at 0; for example "img/icons/a.png" gives
     * "a.png".
     */
    private String lastPathSegment(String path)
    {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    // Uses the locally stored image when present, otherwise loads it from its URL
    private void loadImage(ImageView view, int i)
    {
        // Only the file name of the URL is kept, so a saved copy is matched by name alone inside
        // the category folder.
        String imageName = lastPathSegment(((CrossPromoApp) this.apps.get(i)).getImageUrl());
        // storagePath is joined without adding a separator, so it must already end with one for
        // the path to point inside it.
        File file = new File(AppConfig.storagePath + "category/" + imageName);
        (file.exists() ? Picasso.get().load(file) : Picasso.get().load(((CrossPromoApp) this.apps.get(i)).getImageUrl()))
                .placeholder(R.drawable.ic_default_image_logo).error(R.drawable.ic_default_image_logo).into(view);
    }

    /**
     * Sets a fresh click listener on each bind, capturing this position, so a recycled card always
     * opens the app now shown in it.
     */
    public void bindItem(CrossPromoViewHolder holder, final int position)
    {
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + ((CrossPromoApp) CrossPromoAdapter.this.apps.get(position)).getPackageName()));
                // The event is logged before the store activity starts, under the app's display
                // name.
                AppUtils.getInstance(CrossPromoAdapter.this.context).logEvent("Cross Promotion-All Apps App Selected", ((CrossPromoApp) CrossPromoAdapter.this.apps.get(position)).getName());
                CrossPromoAdapter.this.context.startActivity(intent);
            }
        });
        // Guards the list lookups, so a position past the end leaves the text and image as they
        // were and only resizes the card.
        if (position < this.apps.size())
        {
            try
            {
                loadImage(holder.imageView, position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                loadImage(holder.imageView, position);
            }
            holder.nameView.setText(((CrossPromoApp) this.apps.get(position)).getName());
        }
        // The casts truncate; with cardSize 200 the card becomes 300 high and 190 wide.
        holder.layoutView.getLayoutParams().height = (int) (this.cardSize * 1.5d);
        holder.layoutView.getLayoutParams().width = (int) (this.cardSize * 0.95d);
    }

    public CrossPromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false, so the parent's layout params apply and RecyclerView
        // adds the view itself.
        return new CrossPromoViewHolder(this.inflater.inflate(R.layout.crousal_all_apps_card_item, parent, false));
    }

    public int getItemCount()
    {
        return this.apps != null ? this.apps.size() : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates CrossPromoViewHolder
        // instances.
        bindItem((CrossPromoViewHolder) holder, position);
    }
}
