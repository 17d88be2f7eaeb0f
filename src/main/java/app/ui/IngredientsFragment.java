package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.ufa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import j2.AppUtils;
import j2.EntityDatabase;
import models.Ingredient;

/**
 * The ingredients of a recipe (fragment argument recipeId); tapping one shows its nutrients.
 */
public class IngredientsFragment extends Fragment {

	private List<Ingredient> ingredients;

	public IngredientsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ingredients_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final int recipeId = getArguments().getInt("recipeId", 0);
		ingredients = EntityDatabase.getInstance(getContext()).getRecipeIngredients(recipeId);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Ingredient ingredient : ingredients) {
			Map<String, String> row = new HashMap<>();
			row.put("name", AppUtils.capitalizeWords(ingredient.getName(), " "));
			row.put("quantity", ingredient.getQuantity() + " " + ingredient.getUnit());
			rows.add(row);
		}
		ListView list = (ListView) view.findViewById(R.id.ingredients_list);
		list.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "quantity"}, new int[]{android.R.id.text1, android.R.id.text2}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Ingredient ingredient = ingredients.get(position);
				Intent intent = new Intent(getActivity(), NutrientValues.class);
				intent.putExtra("recipeId", recipeId);
				intent.putExtra("recipeName", ingredient.getName());
				intent.putExtra("recipeImage", ingredient.getImage());
				intent.putExtra("isRecipeImageClick", false);
				intent.putExtra("selected_ingredient_pos", position);
				intent.putExtra("baseingredientid", ingredient.getBaseIngredientId());
				intent.putExtra("GramEquavalentQuantity", ingredient.getGramQuantity());
				startActivity(intent);
			}
		});
	}
}
