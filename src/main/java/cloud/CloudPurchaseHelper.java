package cloud;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import listener.BooleanResultListener;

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
