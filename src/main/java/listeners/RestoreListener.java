package listeners;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Gets the purchases that Play holds for the user, or hears that they could not be had.
 */
public interface RestoreListener {
	void onRestoreFailed();

	void onRestoreSuccess(List<Purchase> list);
}
