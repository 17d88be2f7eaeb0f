package resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads the app's drawables, vector ones included, on every API level.
 */
public class DrawableLoader {

	/** The drawable resId; Resources.NotFoundException when there is none. */
	public static Drawable getDrawable(Context context, int resId) {
		Drawable drawable = AppCompatResources.getDrawable(context, resId);
		if (drawable == null) {
			throw new Resources.NotFoundException("drawable " + resId);
		}
		return drawable;
	}
}
