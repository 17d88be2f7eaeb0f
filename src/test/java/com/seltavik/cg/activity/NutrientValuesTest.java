/*
 * Opens the nutrient screen in the two ways the recipe screen offers: a tap on one ingredient and
 * a tap on the whole-recipe nutrition icon. It reads the rendered rows to check names, values with
 * units and percentages. FoodTestData.prepare loads the data before each test, and run() drains
 * pending work after the screen is set up, because the values are filled in after onCreate.
 */
package com.seltavik.cg.activity;

import static com.seltavik.cg.activity.FoodTestData.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.cg.ufa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NutrientValuesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FoodTestData.prepare();
	}

	/**
	 * Drains pending work after setup so that the list and the header are filled before the test
	 * reads them.
	 */
	private NutrientValues show(Intent intent) throws Exception {
		NutrientValues screen = Robolectric.buildActivity(NutrientValues.class, intent).setup().get();
		run();
		return screen;
	}

	/**
	 * Asks the adapter for a fresh row (with a null convertView) instead of reading a child of the
	 * ListView, so it works without measuring or laying out the list.
	 */
	private static String row(NutrientValues screen, int position, int id) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void oneIngredientShowsItsValuesForItsQuantity() throws Exception {
		FoodDetailViewActivity recipe = FoodDetailViewActivityTest.open(app);
		ListView ingredients = (ListView) recipe.findViewById(R.id.ingredients_list);
		// Child 0 is the first ingredient row, which the assertions expect to be Beef. The click
		// starts the nutrient screen, and its intent is read back from the recipe activity.
		ingredients.performItemClick(ingredients.getChildAt(0), 0, 0);
		NutrientValues screen = show(shadowOf(recipe).getNextStartedActivity());

		assertEquals("Beef", ((TextView) screen.findViewById(R.id.ingredient_textview)).getText().toString());
		assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("Energy", row(screen, 2, R.id.nutrition_name));
		// Values are shown as a number followed by the unit in brackets, and the reference share
		// as a whole percent.
		assertEquals("2500 (kcal)", row(screen, 2, R.id.nutrition_value));
		assertEquals("125%", row(screen, 2, R.id.nutrition_dri));
	}

	@Test
	public void recipeShowsTheTotalsAndNamesTheIngredientsNotCounted() throws Exception {
		FoodDetailViewActivity recipe = FoodDetailViewActivityTest.open(app);
		// The nutrition icon opens the screen for the whole recipe instead of for a single
		// ingredient.
		recipe.findViewById(R.id.iv_nutritions).performClick();
		NutrientValues screen = show(shadowOf(recipe).getNextStartedActivity());

		assertEquals("Protein", row(screen, 0, R.id.nutrition_name));
		// These are totals over the counted ingredients, for example 290 g of protein and 3592
		// kcal.
		assertEquals("290 (g)", row(screen, 0, R.id.nutrition_value));
		assertEquals("Energy", row(screen, 2, R.id.nutrition_name));
		assertEquals("3592 (kcal)", row(screen, 2, R.id.nutrition_value));
		// The note is made of the two message strings around the name of each uncounted
		// ingredient, with a space on each side, so here it names only Onion.
		assertEquals(screen.getString(R.string.nutrition_not_used_msg1) + " Onion " + screen.getString(R.string.nutrition_not_used_msg2),
				((TextView) screen.findViewById(R.id.textview_dri)).getText().toString());
	}
}
