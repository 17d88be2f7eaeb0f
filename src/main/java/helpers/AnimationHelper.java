package helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.FirebaseFirestore;

import java.text.NumberFormat;
import java.util.Locale;

import cloud.CloudPurchaseHelper;
import com.seltavik.cg.ufa.R;
import listeners.PurchaseDialogListener;
import r2.PlaceCountListener;

/**
 * Small helpers of the screens: number formatting and the purchases kept in the cloud.
 */
public class AnimationHelper {

	/**
	 * Presses the view (scale 1 to 0.9 and back, 400 ms) and tells the listener when it starts and ends.
	 */
	public static void animateClick(View view, PurchaseDialogListener listener) {
		ObjectAnimator press = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f));
		press.setDuration(400);
		press.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onStarted();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onFinished();
			}
		});
		press.start();
	}

	/**
	 * Pulses the view (grows by 5% and back) without end, each beat taking duration ms.
	 */
	public static ObjectAnimator startPulseAnimation(View view, int repeatMode, int duration) {
		ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f));
		pulse.setDuration(duration);
		pulse.setRepeatCount(ValueAnimator.INFINITE);
		pulse.setRepeatMode(repeatMode);
		pulse.start();
		return pulse;
	}

	public static String formatNumber(int number) {
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Counts this app's ad-free purchase (1 or 0) in the signed-in user's cloud purchase store, which
	 * the publisher's apps share: the document that CloudPurchaseHelper.savePurchases keeps for it (purchaseKey).
	 */
	public static void checkPlaceCountPurchases(Activity activity, PlaceCountListener listener) {
		String userId = CloudPurchaseHelper.getUserId();
		if (userId == null) {
			listener.onNoResult();
			return;
		}
		FirebaseFirestore.getInstance().collection(CloudPurchaseHelper.purchasePath(userId))
				.document(CloudPurchaseHelper.purchaseKey(activity.getString(R.string.app_name), "com.seltavik.cg.premium.adfree")).get()
				.addOnCompleteListener(activity, task -> {
					if (task.isSuccessful()) {
						listener.onResult(task.getResult().exists() ? 1 : 0);
					} else {
						listener.onNoResult();
					}
				});
	}

	// ---- Permissions and picked media of the contribution form ----

	public static boolean isRuntimePermissionSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean hasCameraPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestCameraPermission(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
	}

	public static boolean hasStoragePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks for reading and writing the storage, in that order. */
	public static void requestStoragePermission(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	/** True for media that is not a JPEG, PNG, WebP or BMP image (judged by its type, else its name). */
	public static boolean isUnsupportedFormat(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		if (type == null) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		}
		return type == null || !(type.equals("image/jpeg") || type.equals("image/jpg") || type.equals("image/png")
				|| type.equals("image/webp") || type.equals("image/bmp") || type.equals("image/x-ms-bmp"));
	}
}
