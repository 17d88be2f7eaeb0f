package helpers;

import android.app.Activity;

import com.google.firebase.firestore.FirebaseFirestore;

import java.text.NumberFormat;
import java.util.Locale;

import cloud.CloudPurchaseHelper;
import r2.PlaceCountListener;

/**
 * Small helpers of the screens: number formatting and the purchases kept in the cloud.
 */
public class AnimationHelper {

	public static String formatNumber(int number) {
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Counts the purchases that the signed-in user has in the cloud purchase store.
	 */
	public static void checkPlaceCountPurchases(Activity activity, PlaceCountListener listener) {
		String userId = CloudPurchaseHelper.getUserId();
		if (userId == null) {
			listener.onNoResult();
			return;
		}
		FirebaseFirestore.getInstance().collection(CloudPurchaseHelper.purchasePath(userId)).get()
				.addOnCompleteListener(activity, task -> {
					if (task.isSuccessful()) {
						listener.onResult(task.getResult().size());
					} else {
						listener.onNoResult();
					}
				});
	}
}
