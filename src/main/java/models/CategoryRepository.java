package models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import j2.EntityDatabase;

/**
 * The units an ingredient's quantity can be given in (one entry per unit, read from the guide's
 * database).
 */
public class CategoryRepository {
	private final Context context;
	private final String name;

	private CategoryRepository(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static CategoryRepository getInstance(Context context) {
		return new CategoryRepository(context.getApplicationContext(), null);
	}

	public List<CategoryRepository> getAll() {
		List<CategoryRepository> list = new ArrayList<>();
		for (String unit : EntityDatabase.getInstance(context).getUnitNames()) {
			list.add(new CategoryRepository(context, unit));
		}
		return list;
	}

	public String getName() {
		return name;
	}
}
