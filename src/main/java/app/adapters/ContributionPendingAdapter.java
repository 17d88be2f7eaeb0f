/*
 * Shows the contributions saved locally as pending, one row each with a 1-based number, the item
 * name, a send button and a delete button. The list is read once from DataManager when the adapter
 * is built. Send checks the network and then starts a ContributionUploadTask with the email stored
 * in the "myPref" preferences. Delete removes the entry through DataManager, reloads the whole
 * list from storage and calls notifyDataSetChanged so the list redraws.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import j2.AppUtils;
import j2.DataManager;
import models.EntityItem;
import tasks.ContributionUploadTask;

import java.util.ArrayList;

public class ContributionPendingAdapter extends BaseAdapter{
	/**
	 * Holds the EntityItem entries from getPendingContributions; a delete replaces the whole list
	 * rather than removing a single element.
	 */
	private ArrayList items;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private Activity activity;

	public ContributionPendingAdapter(Activity activity) {
		this.activity = activity;
		// Snapshot taken at construction; entries added elsewhere later appear only after a delete
		// triggers a reload.
		items = new DataManager(true).getPendingContributions();
		prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		try {
			// If this throws, the error is only printed and inflater stays null.
			inflater = activity.getLayoutInflater();
		} catch (Exception e) {
			e.printStackTrace();
		}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// listeners always capture the item for its own position.
		View rowView = inflater.inflate(R.layout.contribution_pending_list_item, null, false);

		final TextView rowId = (TextView) rowView.findViewById(R.id.rowId);
		final TextView rowName = (TextView) rowView.findViewById(R.id.rowname);
		final ImageView rowSend = (ImageView) rowView.findViewById(R.id.rowsend);
		final ImageView rowDelete = (ImageView) rowView.findViewById(R.id.rowdelete);	

		final EntityItem entityItem = (EntityItem) items.get(position);

		// Rows are numbered from 1, so position 0 shows "1.".
		rowId.setText("" + (position+1) + ".");
		rowName.setText(entityItem.getName());

		rowSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The upload starts only when isNetworkAvailable returns true; otherwise the tap
				// does nothing here.
				if(AppUtils.isNetworkAvailable(activity, true, null)) {
					// A fixed default is used when no email has been stored under this key.
					String userEmail = prefs.getString("userEmailId", "abcd") ;
					new ContributionUploadTask(activity, entityItem , userEmail , true, false).execute();
				}
			}
		});


		rowDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DataManager(true).deletePendingContribution(entityItem.getId());
				// Reloading from storage keeps getCount and the row positions in step with what
				// was actually deleted, and the notify renumbers the remaining rows.
				items = new DataManager(true).getPendingContributions();
				notifyDataSetChanged();
			}
		});

		return rowView;
	}
}
