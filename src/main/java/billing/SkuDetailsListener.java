package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Gets the details (price) of the products asked for.
 */
public interface SkuDetailsListener {
	void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
