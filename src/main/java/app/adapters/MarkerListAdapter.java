/*
 * Lists entities as rows with a name label and a marker icon decoded from app assets. The entity
 * whose name matches currentName gets the current-position marker; every other row gets the marker
 * file named after its type.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.models.Entity;

public class MarkerListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList items;
	private Activity activity;
	private String currentName;
	private String markerBaseUrl;

	public MarkerListAdapter(Activity activity,ArrayList items,String name,String baseUrl){
		this.items=items;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
		this.currentName=name;
		this.markerBaseUrl=baseUrl;
	}

	/**
	 * Opens the asset at fileName and decodes it; when opening fails the error is logged and
	 * decoding goes ahead with a null stream.
	 */
	private Bitmap loadMarkerBitmap(String fileName){
		InputStream is=null;
		AssetManager assets = activity.getAssets();
		try {
			is = assets.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeStream(is);
		// Closed once decoded, so a row shown while scrolling keeps no asset open.
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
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
		// A fresh row is inflated on each call, so convertView is not reused.
		View vi=inflater.inflate(R.layout.quiz_list_item, parent,false);
		TextView label=(TextView)vi.findViewById(R.id.label);
		ImageView image=(ImageView)vi.findViewById(R.id.labelImage);
		Bitmap bmp;
		try{

			// The name match ignores case, and a null currentName gives every row its type marker.
			if (currentName != null && currentName.equalsIgnoreCase(((Entity) items.get(position)).getName())) {
				bmp = loadMarkerBitmap(markerBaseUrl + "/currentMarker.png");
			} else {
				// A type of shop under base markers reads markers/shopMarker.png.
				bmp = loadMarkerBitmap(markerBaseUrl + "/" + ((Entity) items.get(position)).getType() + "Marker.png");
			}
			
			image.setImageBitmap(bmp);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		label.setText(((Entity)items.get(position)).getName());
		// Selecting the label lets it scroll when its layout uses marquee ellipsizing.
		label.setSelected(true);
		
		return vi;
	}

}
