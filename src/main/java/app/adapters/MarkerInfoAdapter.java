/*
 * Supplies the content of Google Maps marker info windows. It fills one view, inflated once, with
 * the marker's title and snippet. A list of titles, backed by TitleListAdapter, is shown when
 * items is non-empty and hidden otherwise.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
	private ArrayList items;
	/**
	 * One view serves every marker, so each call overwrites the texts from the previous one.
	 */
	private final View contentView;
	private Activity activity;
	private EntityAdapter.ItemClickListener clickListener;
	
	public MarkerInfoAdapter(Activity activity) {
		contentView = activity.getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		this.activity = activity;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		ListView titleListView = (ListView) contentView.findViewById(R.id.titleListView);
		if (items != null && items.size() > 0) {
			TitleListAdapter adapter = new TitleListAdapter(activity, items);
			titleListView.setAdapter(adapter);
			titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					clickListener.onItemClick(view, position);
				}
			});
		} else {
			titleListView.setVisibility(View.GONE);
		}
		
		TextView tvTitle = (TextView) contentView.findViewById(R.id.title);
		tvTitle.setText(marker.getTitle());
		tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    System.out.print("");
			}
		});

		TextView tvSnippet = (TextView) contentView.findViewById(R.id.snippet);
		tvSnippet.setText(marker.getSnippet());

		return contentView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame, and the map then asks
		// getInfoContents for the inner content.
		return null;
	}

}
