/*
 * Supplies ViewPager pages that each hold a vertical list of outlook rows. A page's title is used
 * to fetch an OutlookInfo from DataManager, and its title, description and colour lists are passed
 * to an OutlookAdapter. Each instantiateItem builds and attaches a new page and returns the page
 * view as its key, which isViewFromObject matches by identity.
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

import models.OutlookInfo;
import j2.DataManager;

public class OutlookPagerAdapter extends PagerAdapter
{
    private ArrayList titles;
    /**
     * Holds the OutlookInfo of the most recently built page only, because each instantiateItem
     * replaces it.
     */
    private OutlookInfo outlookInfo;
    private RecyclerView recyclerView;

    public OutlookPagerAdapter(ArrayList titles)
    {
        this.titles = titles;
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
        // Inflated with no parent, then added to the pager at index 0 before being returned.
        View view = inflater.inflate(R.layout.outlook_recycler_view, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.outlook_cardList);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // The lookup runs synchronously every time a page is built, including rebuilds after the
        // pager destroys a page.
        this.outlookInfo = DataManager.getInstance().getOutlookInfo((String) this.titles.get(position));
        // The three lists come from the same OutlookInfo, which keeps them aligned as
        // OutlookAdapter requires.
        OutlookAdapter adapter = new OutlookAdapter(this.outlookInfo.getTitles(), this.outlookInfo.getDescriptions(), this.outlookInfo.getColors());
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
        // Returning null means no pager state is saved, so restored pages reload their data.
        return null;
    }
}
