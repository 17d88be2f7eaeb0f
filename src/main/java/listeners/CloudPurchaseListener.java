package listeners;

import java.util.ArrayList;

/**
 * Gets the keys of the purchases kept in the cloud for the signed-in user.
 */
public interface CloudPurchaseListener {
	void onCloudPurchasesLoaded(ArrayList<String> list);

	void onCloudPurchasesFailed();
}
