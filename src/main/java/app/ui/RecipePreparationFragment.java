/*
 * Displays a recipe's preparation text taken from the fragment arguments and keeps its scroll view
 * at the top each time it resumes. For users who are not premium, it also adds one to a fact
 * counter in shared preferences on each view while the counter is below
 * HomeDrawerActivity.pendingNavCount. The fact layout is always hidden.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.HomeDrawerActivity;
import com.seltavik.cg.ufa.R;

public class RecipePreparationFragment extends Fragment{

	private String recipeMethod;
	private RelativeLayout factLayout;
	private ImageView factImage;

	int recipeId;

	private TextView methodText;
	private ScrollView scrollView;
	private boolean isPremium = false;
	private SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;

	public RecipePreparationFragment()
	{

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.recipe_preparation_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();

		isPremium = prefs.getBoolean("is_premium_ad",false);
		// getArguments() must not be null; the recipe id defaults to 0 and the method text to "".
		recipeId = getArguments().getInt("recipeId", 0);
		recipeMethod=getArguments().getString("recipeMethod", "");

		methodText = (TextView) getView().findViewById(R.id.tv_method);
		scrollView = (ScrollView) getView().findViewById(R.id.scrollView1);
		methodText.setText(""+recipeMethod);

		factLayout=(RelativeLayout) getView().findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage=(ImageView) getView().findViewById(R.id.fact_image);

		// With counter 2 and pendingNavCount 5, the counter is saved as 3; once it reaches 5 it
		// stops rising. Premium users never change it.
		if(!isPremium && prefs.getInt("sp_app_fact_counter", 0) < HomeDrawerActivity.pendingNavCount)
		{	
			System.out.println("Fact interval below");

			prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0)+1).apply();
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		// scroll back to the top once the layout is ready
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				getScrollView(RecipePreparationFragment.this).smoothScrollTo(0, 0);
			}
		});
	}

	private static ScrollView getScrollView(RecipePreparationFragment recipePreparationFragment) {
		return recipePreparationFragment.scrollView;
	}

}
