package models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One nutrient value: the amount in its unit ("-" when unknown) and the share of the daily
 * reference intake it covers ("12.5%").
 */
public class Nutrient {
	private String name;
	private String value;
	private String unit;
	private String dri;

	public Nutrient(String name, String value, String unit, String dri) {
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.dri = dri;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	public String getDri() {
		return dri;
	}

	/**
	 * The sums of two nutrient lists: values and DRI shares of the same nutrient (by name, ignoring
	 * case) are added; a nutrient found in one list only is kept as it is.
	 */
	public static List merge(List first, List second) {
		Map<String, Nutrient> sums = new LinkedHashMap<>();
		for (List list : new List[]{first, second}) {
			if (list == null) {
				continue;
			}
			for (Object item : list) {
				Nutrient nutrient = (Nutrient) item;
				String key = String.valueOf(nutrient.getName()).toLowerCase();
				Nutrient sum = sums.get(key);
				sums.put(key, sum == null ? nutrient : new Nutrient(sum.name, add(sum.value, nutrient.value, ""),
						sum.unit, add(sum.dri, nutrient.dri, "%")));
			}
		}
		return new ArrayList<>(sums.values());
	}

	private static String add(String a, String b, String suffix) {
		Double x = parse(a, suffix);
		Double y = parse(b, suffix);
		if (x == null) {
			return b;
		}
		if (y == null) {
			return a;
		}
		return format(x + y) + suffix;
	}

	private static Double parse(String text, String suffix) {
		if (text == null) {
			return null;
		}
		try {
			return Double.parseDouble(text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Whole numbers without decimals, others with up to three ("12", "3.125"). */
	public static String format(double number) {
		double rounded = Math.round(number * 1000) / 1000.0;
		return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
	}
}
