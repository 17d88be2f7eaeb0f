package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.HomeScreenFlyerActivity;
import com.seltavik.cg.ufa.R;

/**
 * A page of the home screen's flyer: the flyer lines that HomeScreenFlyerActivity read from the
 * data, one under the other, or side by side in landscape ("bundle_is_landscape").
 */
public class FlyerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flyer, container, false);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.flyer_list);
		boolean landscape = getArguments() != null && getArguments().getBoolean("bundle_is_landscape", false);
		list.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (HomeScreenFlyerActivity.flyers != null) {
			for (Object line : HomeScreenFlyerActivity.flyers) {
				TextView text = (TextView) inflater.inflate(R.layout.flyer_item, list, false);
				text.setText((String) line);
				list.addView(text);
			}
		}
		return view;
	}
}
