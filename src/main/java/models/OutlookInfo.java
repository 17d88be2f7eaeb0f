package models;

import java.util.ArrayList;

/**
 * The rows of one outlook tab, as parallel lists: titles, descriptions and background colours (ARGB Integers).
 */
public class OutlookInfo {

	private final ArrayList<String> titles = new ArrayList<>();
	private final ArrayList<String> descriptions = new ArrayList<>();
	private final ArrayList<Integer> colors = new ArrayList<>();

	public ArrayList<String> getTitles() {
		return titles;
	}

	public ArrayList<String> getDescriptions() {
		return descriptions;
	}

	public ArrayList<Integer> getColors() {
		return colors;
	}
}
