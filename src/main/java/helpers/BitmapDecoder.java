package helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down to a wanted size.
 */
public class BitmapDecoder {

	public enum ScaleType {
		/** The whole image fits in the wanted size. */
		FIT
	}

	/** The image at path, sampled down so it fits width x height; null if it can't be read. */
	public static Bitmap decodeScaled(String path, int width, int height, ScaleType scaleType) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float ratioW = (float) options.outWidth / width;
		float ratioH = (float) options.outHeight / height;
		float ratio = Math.max(ratioW, ratioH);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, (int) ratio);
		return BitmapFactory.decodeFile(path, options);
	}
}
