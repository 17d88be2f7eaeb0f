package cloud;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.android.billingclient.api.Purchase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.BooleanResultListener;
import listeners.CloudPurchaseListener;

/**
 * The signed-in user's account in the cloud: its id, its purchases and whether it was deleted.
 */
public class CloudPurchaseHelper {

	/** Collection of the accounts that were deleted; a document per deleted user id. */
	public static final String DELETED_USERS = "deleted_users";

	public static boolean isLoginEnabled() {
		return true;
	}

	public static boolean isDeleteCheckSkipped() {
		return false;
	}

	public static String getUserId() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		return user == null ? null : user.getUid();
	}

	public static boolean isAnonymousUser() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		return user != null && user.isAnonymous();
	}

	public static String purchasePath(String userId) {
		return "user_detail/" + userId + "/purchase_collection";
	}

	/** A guest has not signed in with e-mail: no user, or an anonymous one. */
	public static boolean isGuestUser() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		return user == null || user.isAnonymous();
	}

	/** The key of the document kept for this app's purchase of the product. */
	public static String purchaseKey(String appName, String sku) {
		return "travel_" + appName + "_" + sku;
	}

	/**
	 * Answers the keys (purchaseKey) of the purchases kept for the signed-in user.
	 */
	public static void fetchPurchases(String appName, CloudPurchaseListener listener) {
		String userId = getUserId();
		if (userId == null) {
			listener.onCloudPurchasesFailed();
			return;
		}
		FirebaseFirestore.getInstance().collection(purchasePath(userId)).get().addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				listener.onCloudPurchasesFailed();
				return;
			}
			ArrayList<String> keys = new ArrayList<>();
			for (DocumentSnapshot document : task.getResult().getDocuments()) {
				keys.add(document.getId());
			}
			listener.onCloudPurchasesLoaded(keys);
		});
	}

	/**
	 * Keeps the given Play purchases for the signed-in user, one document per product, keyed by purchaseKey.
	 */
	public static void savePurchases(String appName, List<Purchase> purchases) {
		String userId = getUserId();
		if (userId == null || purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			for (String sku : purchase.getSkus()) {
				Map<String, Object> data = new HashMap<>();
				data.put("sku", sku);
				data.put("orderId", purchase.getOrderId());
				data.put("purchaseToken", purchase.getPurchaseToken());
				data.put("purchaseState", purchase.getPurchaseState());
				FirebaseFirestore.getInstance().collection(purchasePath(userId)).document(purchaseKey(appName, sku)).set(data);
			}
		}
	}

	/**
	 * Answers true when the signed-in user's account is marked as deleted in the cloud.
	 */
	public static void checkUserDeleted(BooleanResultListener listener) {
		String userId = getUserId();
		if (userId == null) {
			listener.onResult(false);
			return;
		}
		FirebaseFirestore.getInstance().collection(DELETED_USERS).document(userId).get()
				.addOnCompleteListener(task -> listener.onResult(task.isSuccessful() && task.getResult().exists()));
	}
}
