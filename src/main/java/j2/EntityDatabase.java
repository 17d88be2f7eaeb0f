package j2;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import m2.RecipeEntity;
import models.Ingredient;
import models.Nutrient;

/**
 * Reads the guide's entries from the production database: recipes with their steps,
 * ingredients and nutrients.
 */
public class EntityDatabase {

	private static EntityDatabase instance;

	public EntityDatabase() {
	}

	public static synchronized EntityDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new EntityDatabase();
		}
		return instance;
	}

	/** The recipe of that id (none or one), its method being its steps, one a line. */
	public ArrayList<RecipeEntity> getRecipesById(int id) {
		ArrayList<RecipeEntity> list = new ArrayList<>();
		try (Cursor c = DataManager.production().rawQuery("SELECT id, name, image, servings, taste, cooking_type, cooking_time,"
				+ " (SELECT group_concat(description, '\n') FROM (SELECT description FROM recipe_step WHERE recipe_id = recipe.id"
				+ " ORDER BY step_no)) FROM recipe WHERE id = ?", new String[]{String.valueOf(id)})) {
			while (c.moveToNext()) {
				list.add(new RecipeEntity(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7)));
			}
		}
		return list;
	}

	/** The recipe's ingredients; each one's id is its base ingredient's. */
	public List<Ingredient> getRecipeIngredients(int recipeId) {
		List<Ingredient> list = new ArrayList<>();
		try (Cursor c = DataManager.production().rawQuery("SELECT i.id, i.name, i.image, r.quantity, r.unit, r.gram_quantity"
				+ " FROM recipe_ingredient r JOIN ingredient i ON i.id = r.ingredient_id WHERE r.recipe_id = ? ORDER BY r.rowid",
				new String[]{String.valueOf(recipeId)})) {
			while (c.moveToNext()) {
				list.add(new Ingredient(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), null,
						c.getInt(0), c.getFloat(5)));
			}
		}
		return list;
	}

	/**
	 * The nutrients in gramQuantity grams of the ingredient (the table holds them per 100 g), each
	 * with its share of the daily reference intake. For a recipe's total (forRecipe) the nutrients
	 * of unknown amount are left out, since they cannot be added up; otherwise they show "-".
	 */
	public List<Nutrient> getNutrients(int ingredientId, float gramQuantity, boolean forRecipe) {
		List<Nutrient> list = new ArrayList<>();
		try (Cursor c = DataManager.production().rawQuery("SELECT name, value, unit, dri FROM nutrient WHERE ingredient_id = ?",
				new String[]{String.valueOf(ingredientId)})) {
			while (c.moveToNext()) {
				if (c.isNull(1)) {
					if (!forRecipe) {
						list.add(new Nutrient(c.getString(0), "-", c.getString(2), null));
					}
					continue;
				}
				double amount = c.getDouble(1) * gramQuantity / 100;
				String dri = c.isNull(3) || c.getDouble(3) == 0 ? null : Nutrient.format(amount * 100 / c.getDouble(3)) + "%";
				list.add(new Nutrient(c.getString(0), Nutrient.format(amount), c.getString(2), dri));
			}
		}
		return list;
	}

	/** Names of all base ingredients, for the contribution form's suggestions. */
	public List<String> getIngredientNames() {
		return DataManager.strings(DataManager.production(), "SELECT name FROM ingredient ORDER BY name");
	}

	/** Names of the ingredient units. */
	public List<String> getUnitNames() {
		return DataManager.strings(DataManager.production(), "SELECT name FROM unit ORDER BY id");
	}
}
