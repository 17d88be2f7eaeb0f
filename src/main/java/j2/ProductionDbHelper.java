package j2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the production database at an absolute path. Its content comes from the assets.
 */
public class ProductionDbHelper extends SQLiteOpenHelper {

	public ProductionDbHelper(Context context, String path) {
		super(context, path, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
