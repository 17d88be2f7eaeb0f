/*
 * Supplies ViewPager pages that each hold a vertical list of events. A page's title is the key
 * passed to DataManager.getEvents, together with the pageSize given at construction. Each
 * instantiateItem inflates a new page, fills it with an EventAdapter, adds it to the pager and
 * returns the page view as its key, which isViewFromObject matches by identity.
 */
package app.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

import j2.DataManager;

public class LinearEventPagerAdapter extends PagerAdapter
{
    private ArrayList titles;
    Context context;
    private int pageSize;
    /**
     * Replaced on every instantiateItem, so it points only at the latest page's list.
     */
    private RecyclerView recyclerView;

    public LinearEventPagerAdapter(ArrayList titles, int pageSize)
    {
        this.titles = titles;
        this.pageSize = pageSize;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount()
    {
        return this.titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return (CharSequence) this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup group, int position)
    {
        LayoutInflater inflater = (LayoutInflater) group.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attached below at index 0 before being returned as the page
        // key.
        View view = inflater.inflate(R.layout.event_recycler_view, null);
        this.context = group.getContext();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.event_cardList);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        // VERTICAL is already the LinearLayoutManager default, so this states the scroll direction
        // explicitly.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // The title is turned into the lookup key with toString, and events are fetched
        // synchronously each time a page is built or rebuilt.
        ArrayList itemList = DataManager.getInstance().getEvents(this.titles.get(position).toString(), this.pageSize);
        EventAdapter adapter = new EventAdapter(itemList);
        this.recyclerView.setAdapter(adapter);
        ((ViewPager) group).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        // No pager state is saved, so pages are rebuilt from DataManager after a restore.
        return null;
    }
}
