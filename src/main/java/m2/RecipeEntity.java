/*
 * Plain data holder for one recipe. The full constructor fills every field except the ingredients,
 * which are attached afterwards through setIngredients.
 */
package m2;

import java.util.List;

/**
 * A recipe of the food section: its details, its method (the preparation steps) and its
 * ingredients.
 */
public class RecipeEntity {
	private int id;
	private String name;
	private String image;
	private int servings;
	private String taste;
	private String cookingType;
	private String cookingTime;
	private String method;
	/**
	 * Raw List with no element type, so callers must cast its elements. It stays null until
	 * setIngredients is called.
	 */
	private List ingredients;

	/**
	 * Leaves every field at its default: zero id and servings, null strings and a null ingredient
	 * list.
	 */
	public RecipeEntity() {
	}

	/**
	 * servings is a plain int count, while cookingTime is kept as text exactly as given.
	 */
	public RecipeEntity(int id, String name, String image, int servings, String taste, String cookingType,
						String cookingTime, String method) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.servings = servings;
		this.taste = taste;
		this.cookingType = cookingType;
		this.cookingTime = cookingTime;
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getServings() {
		return servings;
	}

	public String getTaste() {
		return taste;
	}

	public String getCookingType() {
		return cookingType;
	}

	public String getCookingTime() {
		return cookingTime;
	}

	public String getMethod() {
		return method;
	}

	public List getIngredients() {
		return ingredients;
	}

	public void setIngredients(List ingredients) {
		this.ingredients = ingredients;
	}
}
