package models;

import java.util.List;

/**
 * An ingredient of a recipe: its base ingredient (whose nutrients the database holds), the
 * quantity and unit as written in the recipe, and the same quantity in grams.
 */
public class Ingredient {
	private int id;
	private String name;
	private String image;
	private String quantity;
	private String unit;
	private List nutrients;
	private int baseIngredientId;
	private float gramQuantity;

	public Ingredient(int id, String name, String image, String quantity, String unit, List nutrients,
					  int baseIngredientId, float gramQuantity) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.quantity = quantity;
		this.unit = unit;
		this.nutrients = nutrients;
		this.baseIngredientId = baseIngredientId;
		this.gramQuantity = gramQuantity;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public List getNutrients() {
		return nutrients;
	}

	public void setNutrients(List nutrients) {
		this.nutrients = nutrients;
	}

	public int getBaseIngredientId() {
		return baseIngredientId;
	}

	public float getGramQuantity() {
		return gramQuantity;
	}
}
