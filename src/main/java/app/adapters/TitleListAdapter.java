package app.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Plain list of titles, one text row per item.
 */
public class TitleListAdapter extends ArrayAdapter<Object> {

	public TitleListAdapter(Activity activity, ArrayList items) {
		super(activity, android.R.layout.simple_list_item_1, items);
	}
}
