package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain list of titles, one text row per item.
 */
public class TitleListAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList items;

	public TitleListAdapter(Activity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		view.setText(String.valueOf(items.get(position)));
		return view;
	}
}
