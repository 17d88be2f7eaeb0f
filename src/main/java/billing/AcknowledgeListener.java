package billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * Hears whether Play acknowledged a purchase.
 */
public interface AcknowledgeListener extends AcknowledgePurchaseResponseListener {
}
