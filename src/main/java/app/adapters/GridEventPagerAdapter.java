/*
 * Supplies ViewPager pages that each hold a grid RecyclerView of cross-promotion apps. The titles
 * list gives both the page titles and the key passed to DataManager.getCrossPromoApps for that
 * page's apps. Each instantiateItem inflates a new page, builds a CrossPromoAdapter with the
 * stored Activity as its context, adds the page to the pager and returns the page view as its key.
 * isViewFromObject then matches pages by identity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;

import j2.DataManager;

public class GridEventPagerAdapter extends PagerAdapter
{
    private ArrayList titles;
    Context context;
    private Activity activity;
    /**
     * Overwritten by each instantiateItem, so it only refers to the most recently built page.
     */
    private RecyclerView recyclerView;
    private int spanCount;
    private int cardSize;

    public GridEventPagerAdapter(Activity activity, ArrayList titles, int spanCount, int cardSize)
    {
        this.titles = titles;
        this.spanCount = spanCount;
        this.activity = activity;
        this.cardSize = cardSize;
    }

    /**
     * Removes the page view from the pager.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // PagerAdapter's ViewGroup version forwards to the View version above, and that is where
        // the page is actually removed.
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
        // Inflated without a parent, then attached below at index 0, which is what the pager needs
        // before the view is returned as the page key.
        View view = inflater.inflate(R.layout.crousal_recycler_view, null);
        this.context = group.getContext();
        this.recyclerView = (RecyclerView) view.findViewById(R.id.event_cardList);
        this.recyclerView.setHasFixedSize(true);
        // The apps are loaded synchronously every time a page is created, including when the pager
        // recreates a page it destroyed earlier.
        ArrayList itemList = new DataManager(true).getCrossPromoApps(0, (String) this.titles.get(position));
        // cardSize is handed over in pixels, as CrossPromoAdapter uses it.
        CrossPromoAdapter adapter = new CrossPromoAdapter(itemList, this.activity, this.cardSize);
        // spanCount sets the number of grid columns, for example 3 cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.activity, this.spanCount);
        this.recyclerView.setLayoutManager(layoutManager);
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
        // Returning null means the pager saves no adapter state of its own.
        return null;
    }
}
