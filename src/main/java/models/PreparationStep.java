package models;

/**
 * One step of a recipe's preparation.
 */
public class PreparationStep {
	private String description;
	private String image;

	public PreparationStep(String description, String image) {
		this.description = description;
		this.image = image;
	}

	public String getDescription() {
		return description;
	}
}
